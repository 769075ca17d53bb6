/*
 * Groups integer HTTP status constants by class in nested interfaces: informational, success,
 * client error and server error. Each group carries inclusive RANGE_START and RANGE_END bounds
 * spanning its hundred. For example, 404 falls in the client-error group because 400 <= 404 <=
 * 499. All values are compile-time constants, which lets them serve as switch case labels, as in
 * ParserUtils.
 */
package net.selsavik.android.lib.datadownloading.utils;

public interface HTTPStatus {

	interface Informational {
		/**
		 * RANGE_START and RANGE_END are bounds, not status codes; RANGE_START shares its value
		 * with the group's first named code.
		 */
		public static final int RANGE_START = 100;
		public static final int CONTINUE_100 = 100;
		public static final int SWITCHING_PROTOCOLS_101 = 101;
		public static final int PROCESSING_102 = 102;
		public static final int CONNECTION_TIMES_OUT = 118;
		public static final int RANGE_END = 199;
	}

	interface Success {
		public static final int RANGE_START = 200;
		/**
		 * OK_200 is one of the statuses on which ParserUtils parses a body.
		 */
		public static final int OK_200 = 200;
		public static final int CREATED_201 = 201;
		public static final int ACCEPTED_202 = 202;
		public static final int NON_AUTHORITATIVE_INFORMATION_203 = 203;
		public static final int NO_CONTENT_204 = 204;
		public static final int RESET_CONTENT_205 = 205;
		public static final int PARTIAL_CONTENT_206 = 206;
		public static final int MULTI_STATUS_207 = 207;
		public static final int ALREADY_REPORTETD_208 = 208;
		public static final int IM_USED_226 = 226;
		
		public static final int LOW_ON_STORAGE_SPACE_250 = 250;
		public static final int RANGE_END = 299;
	}
	
	interface ClientError {
		public static final int RANGE_START = 400;
		public static final int BAD_REQUEST_400 = 400;
		public static final int UNAUTHORIZED_401 = 401;
		public static final int PAYMENT_REQUIRED_402 = 402;
		public static final int FORBIDDEN_403 = 403;
		public static final int NOT_FOUND_404 = 404;
		public static final int METHOD_NOT_ALLOWED_405 = 405;
		/**
		 * NOT_ACCEPTABLE_406 also routes a response to the normal success parser in ParserUtils,
		 * not to the error parser.
		 */
		public static final int NOT_ACCEPTABLE_406 = 406;	
		public static final int PROXY_AUTHENTICATION_REQUIRED_407 = 407;
		public static final int FORBIDDEN_408 = 408;
		public static final int RQUEST_TIME_OUT_409 = 409;
		public static final int GONE_410 = 410;
		public static final int UNAVAILABLE_FOR_LEGAL_REASONS_451 = 451;
		public static final int RANGE_END = 499;
		
	}
	
	interface ServerError {
		public static final int RANGE_START = 500;
		public static final int INTERNAL_SERVER_ERROR_500 = 500;
		public static final int NOT_IMPLEMENTED_501 = 501;
		public static final int BAD_GATEWAY_502 = 502;
		public static final int SERVICE_UNAVAILABLE_503 = 503;
		public static final int GATEWAY_TIMEOUT_504 = 504;
		public static final int SERVICE_UNAVAILABLE_505 = 505;
		public static final int VARIANT_ALSO_NEGOTIATES_506 = 506;
		public static final int HTTP_VERSION_NOT_SUPPORTED_507 = 507;
		public static final int BANDWIDTH_LIMIT_EXCEEDED_508 = 508;
		public static final int INSUFFICIENT_STORGE_509 = 509;
		public static final int NOT_EXTENDED_510 = 510;
		public static final int RANGE_END = 599;
		
		
	}
	
}
