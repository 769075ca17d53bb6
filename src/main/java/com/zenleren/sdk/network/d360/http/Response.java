/*
 * Holds a received HTTP response: raw body bytes, content type, header map and status code, filled
 * in by HttpExecutor. The parsers read the status code and body to decide an event's fate, and
 * toString renders all four fields as JSON for logging.
 */
package com.zenleren.sdk.network.d360.http;

import com.zenleren.sdk.utils.D360Logger;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
	private byte[] mContent;
	private String mContentType;
	private Map<String, List<String>> mHeaders;
	private int mStatusCode;

	public Response() {
		// -1 marks that no status code was obtained. HttpExecutor leaves it when reading the code
		// fails, and DefaultEventParser treats it like a client error.
		mStatusCode = -1;
	}

	public byte[] getContent() {
		return mContent;
	}

	public void setContent(byte[] content) {
		this.mContent = content;
	}

	public String getContentType() {
		return mContentType;
	}

	public void setContentType(String contentType) {
		this.mContentType = contentType;
	}

	public Map<String, List<String>> getHeaders() {
		return mHeaders;
	}

	public void setHeaders(Map<String, List<String>> headers) {
		this.mHeaders = headers;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public void setStatusCode(int statusCode) {
		this.mStatusCode = statusCode;
	}

	@Override
	public String toString() {
		JSONObject response = new JSONObject();
		String result = null;
		String content = null;
		try {
			if (getContent() != null) {
				content = new String(getContent());
			}
			response.put("headers", getHeaders());
			response.put("content-type", getContentType());
			response.put("status-code", getStatusCode());
			response.put("content", content);
		} catch (JSONException e) {
			D360Logger.e("[Response#toString()] Invalid response " + "received. Can't create correct JSON object for presentation. Message: " + e.getMessage());
			e.printStackTrace();
		}

		if (response.length() > 0) {
			result = response.toString();
		}
		return result;
	}
}
