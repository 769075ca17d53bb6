/*
 * Sends a consumer record as an HTTP POST, PUT or DELETE on a background thread and reports the
 * outcome through a TsuchiCallback. The constructor picks the request by method name and stores it
 * in one of two fields. doInBackground builds and executes that request from the first JSONObject
 * passed to execute, and onPostExecute maps the response to onRegister, onUpdate, onUnregister or
 * onFailure.
 */
package net.selsavik.android.lib.gcm.tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Iterator;

import net.selsavik.android.lib.gcm.GCMConstants;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * An AsyncTask for performing HTTP requests. It registers, updates and deregisters a
 * registrationId for push notifications. A "POST" <code>method</code> param performs a POST,
 * "PUT" performs a PUT and "DELETE" performs a DELETE request. Any other value is logged as an error.
 * The result is reported to the given TsuchiCallback.
 *
 */
public class TsuchiCall extends AsyncTask<JSONObject, Integer, HttpResponse> implements GCMConstants {

	/**
	 * Exactly one of mRequest and mDelete is set by the POST, PUT and DELETE cases; a null
	 * mRequest is what routes doInBackground to the delete path.
	 */
	private TsuchiCallback mCallback;
	private HttpEntityEnclosingRequestBase mRequest;
	private HttpDelete mDelete;

	/**
	 * A HTTP request executed in a different thread. 
	 *
	 * @param method The HTTP method (POST, PUT or DELETE)
	 * @param callback The Activity which implements a TsuchiCallback
	 */
	public TsuchiCall(String method, TsuchiCallback callback) {
		this.mCallback 	= callback;
		// The match is exact and case-sensitive, so "post" takes the default branch and leaves
		// both request fields null.
		switch(method) {
        
			case "POST":
				this.mRequest = new HttpPost("http://tsuchi.example/api/v1/consumer.json");
				break;
			case "PUT":
				this.mRequest = new HttpPut("http://tsuchi.example/api/v1/consumer.json");
				break;
            
			case "DELETE":
				this.mDelete = new HttpDelete("http://tsuchi.example/api/v1/consumer.json");
				break;

			default:
				Log.e(this.getClass().getSimpleName(), "Switch fall through");
				break;
		}
	}

	@Override
	protected HttpResponse doInBackground(JSONObject... params) {
		if (mRequest == null) {
			// delete request; its params go into the query, as a DELETE carries no body
			Uri.Builder uri = Uri.parse(this.mDelete.getURI().toString()).buildUpon();
			// Every key of the JSON becomes a query parameter, with optString turning the value to
			// text; for example {"id":"7"} yields the query id=7.
			Iterator<String> keys = params[0].keys();
			while (keys.hasNext()) {
				String key = keys.next();
				uri.appendQueryParameter(key, params[0].optString(key));
			}
			// The rebuilt URI replaces the original one, so the parameters travel with the
			// request.
			this.mDelete.setURI(URI.create(uri.build().toString()));
			this.mDelete.setHeader("Accept", "application/json");
			this.mDelete.setHeader("Content-type", "application/json");
			try {
				return new DefaultHttpClient().execute(mDelete);
			} catch (ClientProtocolException e) {
				Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
			} catch (IOException e) {
				Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
			}
			// A null result is how a transport failure reaches onPostExecute, which turns it into
			// onFailure.
			return null;
		}
		// For POST and PUT the JSON goes in the request body instead of the query.
		this.mRequest.setEntity(createEntity(params[0]));
		this.mRequest.setHeader("Accept", "application/json");
		this.mRequest.setHeader("Content-type", "application/json");

		try {
			return new DefaultHttpClient().execute(mRequest);
		} catch (ClientProtocolException e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
		} catch (IOException e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
		}

		return null;
	}

	@Override
	protected void onPostExecute(HttpResponse result) {
		// onPostExecute runs on the UI thread, so every callback is invoked there.
		if (result == null) {
			this.mCallback.onFailure();
			return;
		}

		int resultStatus = result.getStatusLine().getStatusCode();
		// Only status 200 counts as success; a 201 or 204 response is reported through onFailure.
		if (resultStatus != HttpStatus.SC_OK) {
			this.mCallback.onFailure();
			return;
		}

		// mDelete is tested first because mRequest is null for a delete, and calling getMethod on
		// it would throw.
		if (mDelete != null) {
			this.mCallback.onUnregister();
		} else if ("POST".equals(mRequest.getMethod())) {
			this.mCallback.onRegister();
		} else if ("PUT".equals(mRequest.getMethod())) {
			this.mCallback.onUpdate();
		}
	}

	private HttpEntity createEntity(JSONObject content) {
		HttpEntity entity = null;
		try {
			String contentString = content.toString();
			contentString = contentString.replaceAll("\\]|\\[", "");
			// UTF-8, the charset of JSON
			entity = new ByteArrayEntity(contentString.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
		}
		return entity;
	}
}
