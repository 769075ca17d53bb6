/*
 * Turns a basket HTTP response into the item count string from the "Lotto24BasketItemsCount"
 * header, falling back to "0". Each call also starts the temporary cookie reset alarm. When the
 * user has neither a temporary session nor a cookie, it stores the response's JSESSIONID as the
 * temporary session, using LoginResponseHandler.getCookieIdFromResponse.
 */
package de.brareza.app.utilities.network;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.client.ResponseHandler;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import de.brareza.app.Lotto24Application;
import de.brareza.app.models.login.UserInfo;
import de.brareza.app.utilities.TempCookieUtils;
import de.brareza.app.utilities.log.AppLog;

import java.io.IOException;

/**
 * Handler that reads the basket item count from the response headers.
 */
public class BasketBadgeResponseHandler implements ResponseHandler<String> {
	public static final String INVALID_ITEM_COUNT = "0";

	private static final String TAG = BasketBadgeResponseHandler.class.getSimpleName();

	@Override
	public String handleResponse(HttpResponse response) throws IOException {
		int status = response.getStatusLine().getStatusCode();
		// A non-200 status is only logged, and the headers are still read.
		if (status != HttpStatus.SC_OK) {
			AppLog.d(TAG, "Http Status: " + status);
		}

		if (this.shouldRememberTemporarySession()) {
			this.rememberTemporarySession(response);
		}

		TempCookieUtils.startTemporaryCookieResetAlarm(Lotto24Application.getStaticApplicationContext());

		String basketItemsCount;
		Header header = response.getFirstHeader("Lotto24BasketItemsCount");

		if (null != header) {

			AppLog.d(TAG, "Basket Item Count Header value: " + header.getValue());

			// The body is consumed in both branches so the underlying connection is released for
			// reuse.
			EntityUtils.consume(response.getEntity());

			// Trimmed, so a header value of " 3 " is returned as "3".
			basketItemsCount = header.getValue().trim();

		} else {
			EntityUtils.consume(response.getEntity());
			basketItemsCount = BasketBadgeResponseHandler.INVALID_ITEM_COUNT;
		}

		return basketItemsCount;
	}

	private void rememberTemporarySession(HttpResponse response) {
		// Stores null when the response carries no JSESSIONID cookie.
		String tempSessionId = LoginResponseHandler.getCookieIdFromResponse(response);
		AppLog.d(TAG, "Temporary session id: " + tempSessionId);
		UserInfo.setTemporarySession(tempSessionId);
	}

	private boolean shouldRememberTemporarySession() {
		boolean noTempSession = !UserInfo.hasTemporarySession();
		String cookie = UserInfo.getInstance().getCookie();
		// Remembers only when there is both no temporary session and no stored cookie.
		boolean shouldRemember = noTempSession && cookie == null;
		AppLog.d(TAG, "No temp session: " + noTempSession + ", cookie: " + cookie + ", shouldRemember: "
				+ shouldRemember);

		return shouldRemember;
	}

}
