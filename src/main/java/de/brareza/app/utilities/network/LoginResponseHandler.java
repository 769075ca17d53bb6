/*
 * Handles a login response by logging every header and then reading the Location header. A
 * redirect containing "loginFailed.htm" yields null, and any other redirect yields the JSESSIONID
 * from the first Set-Cookie header. A response without Location, or a null response, also yields
 * null. getCookieIdFromResponse is static so the basket handler can reuse it.
 */
package de.brareza.app.utilities.network;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.ResponseHandler;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import de.brareza.app.utilities.log.AppLog;

import java.io.IOException;

public class LoginResponseHandler implements ResponseHandler<String> {

	private static final String TAG = LoginResponseHandler.class.getSimpleName();

	public static String getCookieIdFromResponse(HttpResponse httpResponse) {
		String result = null;
		Header cookie = httpResponse.getFirstHeader("Set-Cookie");
		if (null != cookie) {
			String cookieStr = cookie.toString();
			// Only the first Set-Cookie header is checked, and only if it mentions JSESSIONID;
			// otherwise the result is null.
			if (cookieStr.contains("JSESSIONID")) {
				result = extractCookieId(cookieStr);

			}
		}

		return result;
	}

	public static void printResponseHeader(Header[] responseHeader) {

		StringBuilder sb = new StringBuilder(String.format("%n********************************%n"));
		for (Header header : responseHeader) {
			sb.append(String.format("%s%n", header.toString()));
		}
		sb.append(String.format("********************************%n"));
		AppLog.d("RESPONSE HEADERS", sb.toString());
	}

	private static String extractCookieId(String cookieHeaderString) {

		// Starts right after "JSESSIONID=" and stops at the first ';' in the whole string, so
		// "Set-Cookie: JSESSIONID=abc; Path=/" gives "abc". Without a ';', indexOf returns -1 and
		// substring throws.
		final int startPosition = cookieHeaderString.indexOf("JSESSIONID=") + "JSESSIONID".length() + 1;
		final int endPosition = cookieHeaderString.indexOf(";");
		String cookie = cookieHeaderString.substring(startPosition, endPosition);

		AppLog.d(TAG, "From: " + cookieHeaderString + " is:" + cookie);

		return cookie;

	}

	@Override
	public String handleResponse(HttpResponse httpResponse) throws IOException {
		String cookieId = null;

		if (httpResponse != null) {
			printResponseHeader(httpResponse.getAllHeaders());
			Header location = httpResponse.getFirstHeader("Location");
			if (location != null) {
				if (location.getValue().contains("loginFailed.htm")) {
					AppLog.d(TAG, String.format("Login failed:%n%s", location.getValue()));
					EntityUtils.consume(httpResponse.getEntity());
				} else {
					cookieId = getCookieIdFromResponse(httpResponse);
					EntityUtils.consume(httpResponse.getEntity());

				}
			}

		}

		return cookieId;
	}

}
