/*
 * Runs a blocking HTTP GET on the AsyncTask worker thread and delivers the outcome on the main
 * thread. doInBackground builds the URL from the first parameter map and returns a Consumer only
 * for a 200 answer whose body parses as a JSON object; in every other case it returns null.
 * onPostExecute turns null into onFailure and anything else into onSuccess.
 */
package net.selsavik.android.lib.gcm.tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.selsavik.android.lib.gcm.GCMConstants;
import net.selsavik.android.lib.gcm.models.Consumer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AsyncTask that reads the consumer record from tsuchi: a GET of the consumer.json that
 * TsuchiCall writes to, with the given params as its query. A 200 answer is parsed into a Consumer
 * and handed to onSuccess; anything else reports onFailure.
 *
 */
public class GetConsumerCall extends AsyncTask<HashMap<String, String>, Integer, Consumer> implements GCMConstants {

	private GetConsumerCallback mCallback;

	/**
	 * A HTTP GET executed in a different thread.
	 *
	 * @param callback The callback told of the consumer read or of the failure
	 */
	public GetConsumerCall(GetConsumerCallback callback) {
		this.mCallback = callback;
	}

	@Override
	protected Consumer doInBackground(HashMap<String, String>... params) {
		Uri.Builder uri = Uri.parse("http://tsuchi.example/api/v1/consumer.json").buildUpon();
		// Only the first map is used, so execute must be given at least one or params[0] throws;
		// appendQueryParameter encodes each key and value, so a space in a value is sent escaped.
		for (Map.Entry<String, String> param : params[0].entrySet()) {
			uri.appendQueryParameter(param.getKey(), param.getValue());
		}
		HttpGet get = new HttpGet(uri.build().toString());
		get.setHeader(ACCEPT, CONTENT_TYPE_JSON);

		try {
			// A new client is built for each call, and the request blocks the worker thread until
			// it returns or fails.
			HttpResponse response = new DefaultHttpClient().execute(get);
			if (response.getStatusLine().getStatusCode() != HTTP_STATUS_200) {
				return null;
			}
			// UTF-8 is used only when the response declares no charset of its own.
			return new Consumer(new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8")));
		} catch (IOException e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
		} catch (JSONException e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
		}
		// Reached only after a logged exception, so onFailure cannot tell a failed request apart
		// from a non-200 answer.
		return null;
	}

	@Override
	protected void onPostExecute(Consumer consumer) {
		// Runs on the main thread, so the callback can update views directly.
		if (consumer == null) {
			this.mCallback.onFailure();
		} else {
			this.mCallback.onSuccess(consumer);
		}
	}
}
