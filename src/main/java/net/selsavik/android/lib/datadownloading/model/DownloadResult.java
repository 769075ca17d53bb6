/*
 * Holds the state of one download: the parameters it was made with, the connection or HTTP
 * response, the data stream, the content encoding, the retry backoff and the CommunicationEvent
 * reported to callers. A parser such as ImageParser reads the stream from here and writes the
 * status and parsed result into the result event.
 */
package net.selsavik.android.lib.datadownloading.model;

import java.io.InputStream;
import java.net.HttpURLConnection;

import net.selsavik.android.lib.datadownloading.DownloadParameters;

import org.apache.http.HttpResponse;

/**
 * Value object. Mainly used internally.
 */
public class DownloadResult {

	/**
	 * Two minutes in milliseconds: 2 * 60 * 1000 = 120000.
	 */
	private static final int BACKOFF_DEFAULT = 2 * 60 * 1000;

	private String contentEncoding;

	private DownloadParameters params;

	private InputStream dataInputStream;

	/**
	 * The global time of the earliest retry in millis.
	 */
	private long earliestRetry;
	private HttpResponse response;
	private HttpURLConnection connection;
	/**
	 * earliestRetry is not derived from this default; it stays 0 until setBackOff is called.
	 */
	private long backOff = BACKOFF_DEFAULT;
	private CommunicationEvent resultEvent = new CommunicationEvent();	// default to prevent NPE

	public DownloadResult(DownloadParameters downloadParams) {
		this.params = downloadParams;
	}

	/**
	 * Copies every field except contentEncoding; only params gets its own copy, while response and
	 * resultEvent are shared, so a status set on the copy's event also shows on the original.
	 */
	public DownloadResult(DownloadResult original) {
		// can clobber this fields
		backOff = original.backOff;
		connection = original.connection;
		dataInputStream = original.dataInputStream;
		earliestRetry = original.earliestRetry;
		params = new DownloadParameters(original.params);

		// re-use without cloning...
		response = original.response;
		resultEvent = original.resultEvent;
	}

	public long getBackOff() {
		return backOff;
	}

	public HttpURLConnection getConnection() {
		return connection;
	}

	public InputStream getDataInputStream() {
		return dataInputStream;
	}

	/**
	 * The global time of the earliest retry in millis.
	 */
	public long getEarliestRetry() {
		return earliestRetry;
	}

	public DownloadParameters getParams() {
		return params;
	}

	public HttpResponse getResponse() {
		return response;
	}

	public CommunicationEvent getResultEvent() {
		return resultEvent;
	}

	public void setBackOff(long backOff) {
		// The retry time is derived here, so the backoff must be changed through this setter; a
		// backOff of 120000 set at time T gives T + 120000.
		earliestRetry = System.currentTimeMillis() + backOff;
		this.backOff = backOff;
	}

	public void setConnection(HttpURLConnection connection) {
		this.connection = connection;
	}

	public void setDataInputStream(InputStream dataInputStream) {
		this.dataInputStream = dataInputStream;
	}

	public void setParams(DownloadParameters params) {
		this.params = params;
	}

	public void setResponse(HttpResponse response) {
		this.response = response;
	}

	public void setResultEvent(CommunicationEvent resultEvent) {
		this.resultEvent = resultEvent;
	}

	public void setContentEncoding(String contentEncoding) {
		this.contentEncoding = contentEncoding;
	}

	public String getContentEncoding() {
		return contentEncoding;
	}
}
