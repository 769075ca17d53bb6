package net.selsavik.android.lib.datadownloading.model;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * Value object. The status contains the status code.<br/>
 * <br/>
 * For errors: if there is an exception, it is available via {@link #getErrorCause}.
 * <br/>
 * To check wheter a communication event can be used without parsing for errors first, use
 * <ul>
 * <li>{@link #isUsable(CommunicationEvent)}</li>
 * <li>{@link #isUsable(CommunicationEvent, Class)}</li>
 * </ul>
 */
public class CommunicationEvent {

	/**
	 * Status code for generic cases.
	 */
	public static final int STATUS_OK = 200;
	public static final int HTTP_REDIRECT = 307;
	public static final int CACHED = 304;
	public static final int CLIENT_NOT_ACCEPTABLE = 406;

	/**
	 * Signals client error, for example network error
	 */
	public static final int CLIENT_ERROR = 499;

	private Throwable errorCause;
	private Object result;
	/**
	 * Starts as CLIENT_ERROR, so an event nobody sets a status on counts as failed and isUsable
	 * rejects it.
	 */
	private int status = CLIENT_ERROR;
	private HashMap<String, String> responseHeaders = new HashMap<String, String>();	// default to prevent NPE

	public static CommunicationEvent createEmptyCachedResult() {
		CommunicationEvent communicationEvent = new CommunicationEvent();
		// 304 is CACHED; such an event has a null result, so isUsable still returns false for it.
		communicationEvent.setStatus(CACHED);
		return communicationEvent;
	}

	public static CommunicationEvent createErrorEvent() {
		CommunicationEvent event = new CommunicationEvent();
		event.result = null;
		event.status = CLIENT_ERROR;
		return event;
	}

	/**
	 * A communication event might result in the wrong result being contained in the result object (this means: not of the type expected by
	 * the user). This method is a recommended check before using the result object.
	 */
	public static boolean isUsable(CommunicationEvent event) {
		boolean usable = false;
		if (event != null) {
			int resultStatus = event.getStatus();
			// don't use event result of wrong status codes!
			if (resultStatus == STATUS_OK || resultStatus == CACHED) {
				Object resultToTest = event.getResult();
				// A KwModel result that fails its own sanitize check is treated as missing, so the
				// event is unusable even with status 200.
				if (resultToTest instanceof KwModel) {
					resultToTest = KwModel.sanitize(resultToTest);
				}
				// Any non-null non-KwModel result with status 200 or 304 is usable without further
				// checks.
				if (resultToTest != null) {
					usable = true;
				}
			}
		}
		return usable;
	}

	public static boolean isUsable(CommunicationEvent event, Class<? extends Object> targetClass) {
		// Throws NullPointerException if targetClass is null and the event passed the first check.
		return isUsable(event) && targetClass.isInstance(event.getResult());
	}

	public Throwable getErrorCause() {
		return errorCause;
	}

	public Object getResult() {
		return result;
	}

	public int getStatus() {
		return status;
	}

	public void setErrorCause(Throwable errorCause) {
		this.errorCause = errorCause;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public HashMap<String, String> getResponseHeaders() {
		return responseHeaders;
	}

	public void setResponseHeaders(HashMap<String, String> responseHeaders) {
		// Replacing the map with null makes the Header[] overload and callers of
		// getResponseHeaders fail.
		this.responseHeaders = responseHeaders;
	}

	public void setResponseHeaders(Header[] responseHeaders) {
		if (responseHeaders != null) {
			for (Header header : responseHeaders) {
				// A header name seen twice keeps only its last value, and headers are added to
				// whatever the map already holds.
				this.responseHeaders.put(header.getName(), header.getValue());
			}
		}
	}

}
