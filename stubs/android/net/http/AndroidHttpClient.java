/*
 * Stand-in for android.net.http.AndroidHttpClient, which current Android no longer carries (it
 * went with the platform's Apache HttpClient in API 23): a small replacement that hands every
 * request on to the served Apache HttpClient (httpclient 4.5.x). Its connections are pooled, so one
 * instance serves the parallel downloads of the datadownloading library.
 */
package android.net.http;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {

	private static final int TIMEOUT = 60 * 1000;

	private final DefaultHttpClient delegate;

	private AndroidHttpClient(DefaultHttpClient delegate) {
		this.delegate = delegate;
	}

	/**
	 * A client that sends the given user agent and times out after a minute. The context is not
	 * needed by this replacement.
	 */
	public static AndroidHttpClient newInstance(String userAgent, Context context) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setUserAgent(params, userAgent);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		// Unlike the platform's AndroidHttpClient, which turns redirect following off, this
		// DefaultHttpClient keeps its default of following redirects.
		return new AndroidHttpClient(new DefaultHttpClient(new PoolingClientConnectionManager(), params));
	}

	public HttpParams getParams() {
		return delegate.getParams();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	public ClientConnectionManager getConnectionManager() {
		return delegate.getConnectionManager();
	}

	/**
	 * Releases the connections; the client is not used afterwards.
	 */
	public void close() {
		delegate.getConnectionManager().shutdown();
	}
}
