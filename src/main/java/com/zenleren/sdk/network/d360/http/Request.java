/*
 * Mutable description of an HTTP request with chained setters. The headers map is created empty,
 * so it is never null, and getHeaders returns the stored map itself, so edits to it change the
 * request.
 */
package com.zenleren.sdk.network.d360.http;

import java.util.HashMap;

public class Request {
	private String mUrl;
	private String mMethod;
	private String mPayload;
	/**
	 * This stays 0 unless set. HttpExecutor passes it to setConnectTimeout, where 0 means no
	 * connect timeout.
	 */
	private int mTimeoutMilliseconds;
	private HashMap<String, String> mHeaders = new HashMap<String, String>();

	public String getUrl() {
		return mUrl;
	}

	public Request setUrl(String url) {
		this.mUrl = url;
		return this;
	}

	public String getMethod() {
		return mMethod;
	}

	public Request setMethod(String method) {
		this.mMethod = method;
		return this;
	}

	public String getPayload() {
		return mPayload;
	}

	public Request setPayload(String payload) {
		this.mPayload = payload;
		return this;
	}

	public int getTimeoutMilliseconds() {
		return mTimeoutMilliseconds;
	}

	public Request setTimeoutMilliseconds(int timeoutMilliseconds) {
		this.mTimeoutMilliseconds = timeoutMilliseconds;
		return this;
	}

	public Request addHeader(String name, String value) {
		mHeaders.put(name, value);
		return this;
	}

	public HashMap<String, String> getHeaders() {
		return mHeaders;
	}
}
