/*
 * Performs HTTP requests through an HttpURLConnection opened from an OkHttpClient and passes
 * successful response bodies to the parameters' file cache. downloadFromWeb installs the platform
 * response cache, then doWebRequest configures the connection, writes any multipart body, copies
 * the response headers and sorts the status into success, redirect or error. On 200 and 304 the
 * connection stays on the result, so downloadFromWeb can read and store the stream and then
 * disconnect. A redirect repeats doWebRequest against the location header, and error paths parse
 * the error stream into the result. One OkHttpClient is created lazily per downloader and reused.
 */
package net.selsavik.android.lib.datadownloading.downloader;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;
import net.selsavik.android.lib.datadownloading.parser.KwDataParser;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;

public class UrlConnectionDownloader implements Downloader {

	private static final String COULD_NOT_SAVE_DATA_FOR = "Could not save data for ";
	private static final String COULD_NOT_DOWNLOAD = "Could not download ";
	/**
	 * Byte limit of the platform HTTP response cache installed in enableHttpResponseCache.
	 */
	private static final int CACHE_SIZE = 10 * 1024 * 1024; // 10 MiB
	/**
	 * Milliseconds, applied to both the connect and the read timeout.
	 */
	private static final int CONNECTION_TIMEOUT = 30 * 1000;

	public static class Builder implements DownloaderFactory.DownloaderBuilder {

		private UrlConnectionDownloader downloader;

		@Override
		public Downloader createDownloader() {
			// Created once per builder, so every caller of this builder shares one downloader and
			// therefore one OkHttpClient.
			if (downloader == null) {
				downloader = new UrlConnectionDownloader();
			}
			return downloader;
		}

		/** UrlConnectionDownloader is used when no progress listener and no POST is needed */
		@Override
		public boolean shouldBeUsed(DownloadParameters downloadTask) {
			KwMultiPartEntity.ProgressListener progressListener = downloadTask
					.getProgressListener();
			// A null HTTP method counts as not POST, so it also selects this downloader.
			return (progressListener == null)
					&& (!"POST".equals(downloadTask.getHttpMethod()));
		}
	}

	private OkHttpClient client;

	/**
	 * Copies the content of the entity built by the parameters into the request stream, then
	 * closes both streams, so nothing more can be written to the body after this call.
	 */
	static void writePostBody(DownloadParameters params, OutputStream body)
			throws IOException {
		HttpEntity entity = params.createPostEntity(null, null);
		InputStream stream = entity.getContent();
		IOUtils.copy(stream, body);
		IOUtils.closeQuietly(stream);
		IOUtils.closeQuietly(body);
	}

	private static void setHeaders(HttpURLConnection conn,
			Map<String, String> headers) {
		// setRequestProperty replaces any earlier value for the same name, so each key ends up
		// with exactly one value.
		for (String key : headers.keySet()) {
			String value = headers.get(key);
			conn.setRequestProperty(key, value);
		}
	}

	private static void writeErrorMessage(DownloadResult result,
			HttpURLConnection conn) {
		// Only when the server sent an error body is it set on the result for the parser, then
		// closed and the connection dropped; otherwise the result is left unchanged.
		if (conn != null) {
			InputStream es = conn.getErrorStream();
			if (es != null) {
				result.setDataInputStream(es);
				KwDataParser.ParserUtils.parseErrorObjectFromStream(result);
				IOUtils.closeQuietly(es);
				conn.disconnect();
			}
		}
	}

	@Override
	public DownloadResult downloadData(final DownloadParameters params) {
		// Null parameters give a null result rather than an error result.
		return (params == null) ? null : downloadFromWeb(params);
	}

	private DownloadResult doWebRequest(DownloadParameters params)
			throws MalformedURLException {
		DownloadResult result = new DownloadResult(params);
		OkHttpClient client = getClient();
		HttpURLConnection conn = null;
		// A malformed URL is thrown out of this method before any connection exists;
		// downloadFromWeb turns it into a CLIENT_ERROR result.
		URL url = new URL(params.getUrl());
		try {
			DebugingUtils.d(getClass().getSimpleName(), "url.openConnection: ");
			conn = new OkUrlFactory(client).open(url);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestMethod(params.getHttpMethodName());
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(CONNECTION_TIMEOUT);
			Map<String, String> headers = params.getHeaders();
			if (headers != null) {
				setHeaders(conn, headers);
			}

			// Lets the response cache installed by enableHttpResponseCache serve this connection.
			conn.setUseCaches(true);

			// Write the multipart form data as request body, if present.
			Map<String, Object> multiPartFormData = params.getMultiPartFormData();
			if (multiPartFormData != null) {
				// Output must be enabled before getOutputStream, and the body must be written
				// before connect and getResponseCode send the request.
				conn.setDoOutput(true);
				OutputStream outStream = conn.getOutputStream();
				writePostBody(params, outStream);
			}

			conn.connect();
			int statusCode = conn.getResponseCode();
			CommunicationEvent resultEvent = result.getResultEvent();
			// The headers come from the connection, as no HttpResponse is set on this path. A
			// repeated header keeps its last value.
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
				// The status line sits in this map under a null key and is skipped; for values [a,
				// b] the header stores b.
				if (header.getKey() != null && !header.getValue().isEmpty()) {
					resultEvent.getResponseHeaders().put(header.getKey(),
							header.getValue().get(header.getValue().size() - 1));
				}
			}
			// getResponseCode returns -1 when the response is not valid HTTP, and this case is
			// treated as 200.
			if (statusCode == -1) {
				statusCode = handleNoStatusCode(params, resultEvent);
			}
			resultEvent.setStatus(statusCode);
			if (statusCode == CommunicationEvent.HTTP_REDIRECT) {
				result = handleHttpRedirect(params, conn);
			} else if (statusCode == HttpURLConnection.HTTP_OK
					|| statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
				// Only here does the result carry the connection, which tells downloadFromWeb to
				// read it; the connection stays open until that method disconnects it.
				result.setConnection(conn);
			} else {
				// The returned result has no connection, so downloadFromWeb reads nothing and
				// keeps the error set by handleError.
				result = handleBadStatusCode(params, result, conn, statusCode);
			}

		} catch (IOException e) {
			DebugingUtils.e(getClass().getSimpleName(),
					"error while doWebRequest, exception: " + e.getCause()
							+ ", e " + e.getClass().getSimpleName());
			// e becomes the error cause; conn is still null if opening the connection failed.
			handleError(result, conn, e);
		}
		return result;
	}

	/**
	 * Downloads data from web
	 * 
	 * @param params
	 *            the download parameters
	 * @return the download result
	 */
	private DownloadResult downloadFromWeb(DownloadParameters params) {
		// Runs on every download; if installing the cache fails, the download continues without
		// it.
		enableHttpResponseCache(params);
		HttpURLConnection conn = null;
		InputStream is = null;
		boolean readStream = false;
		DownloadResult result = null;
		try {
			result = doWebRequest(params);
			// conn is null on every error path, so only 200 and 304 reach the branch below.
			conn = result.getConnection();
			if (conn != null) {
				int statusCode = result.getResultEvent().getStatus();
				// On 304 nothing is written to the file cache.
				if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
					DebugingUtils.d(this.getClass().getSimpleName(),
							"Should load cached result");
				} else if (statusCode == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
					readStream = true;
					params.getFileCache().writeResponseStream(result, is);
				}
			}
			return result;
		} catch (MalformedURLException e) {
			DebugingUtils.e(this.getClass().getSimpleName(),
					COULD_NOT_DOWNLOAD + params.getUrl(), e);
			// Each catch discards the result of doWebRequest, including the copied headers, and
			// builds a fresh one with status CLIENT_ERROR and the exception as its cause.
			result = new DownloadResult(params);
			result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);
			result.getResultEvent().setErrorCause(e);
		} catch (IOException e) {
			DebugingUtils.e(this.getClass().getSimpleName(),
					COULD_NOT_SAVE_DATA_FOR + params.getUrl(), e);
			result = new DownloadResult(params);
			result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);
			result.getResultEvent().setErrorCause(e);
		} catch (IllegalStateException e) {
			DebugingUtils.debug(this.getClass().getSimpleName(),
					COULD_NOT_SAVE_DATA_FOR + params.getUrl(), e);
			result = new DownloadResult(params);
			result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);
			result.getResultEvent().setErrorCause(e);
		} finally {
			// This also runs after the return in the try, so the connection is dropped and the
			// stream closed once the file cache has consumed it.
			if (conn != null) {
				conn.disconnect();
			}
			if (readStream) {
				IOUtils.closeQuietly(is);
			}
		}
		return result;
	}

	private void enableHttpResponseCache(DownloadParameters task) {
		try {
			long httpCacheSize = CACHE_SIZE;
			File httpCacheDir = new File(task.getContext().getCacheDir(),
					"http");
			// Looked up by reflection, so a missing class only logs. The cache lives in an http
			// folder under the context's cache directory.
			Class.forName("android.net.http.HttpResponseCache")
					.getMethod("install", File.class, long.class)
					.invoke(null, httpCacheDir, httpCacheSize);
		} catch (Exception httpResponseCacheNotAvailable) {
			DebugingUtils.log(this.getClass().getSimpleName(),
					"No cache available");
		}
	}

	private OkHttpClient getClient() {
		// Built on first use and kept for the life of this downloader.
		if (client == null) {
			client = new OkHttpClient();
			SSLContext sslContext = null;
			try {
				sslContext = SSLContext.getInstance("TLS");
				// Null arguments make the context use the default key and trust managers; if TLS
				// cannot be set up, the client keeps its own socket factory.
				sslContext.init(null, null, null);
			} catch (GeneralSecurityException e) {
				DebugingUtils.e(getClass().getSimpleName(),
						"The system has no TLS. Just give up.", e);
			}
			if (sslContext != null) {
				client.setSslSocketFactory(sslContext.getSocketFactory());
			}
		}
		return client;
	}

	private DownloadResult handleBadStatusCode(DownloadParameters params,
			DownloadResult result, HttpURLConnection conn, int statusCode) {
		DebugingUtils.log(this.getClass().getSimpleName(), "Bad status code "
				+ statusCode + " for " + params.getUrl());
		// No exception is passed here, so the error cause becomes null and the logged message ends
		// empty; the status already set by doWebRequest marks the failure.
		handleError(result, conn, null);
		conn.disconnect();
		return result;
	}

	private void handleError(DownloadResult result, HttpURLConnection conn,
			IOException e) {
		String msg = "";
		if (e != null) {
			msg = e.getMessage();
		}
		DebugingUtils
				.log(this.getClass().getSimpleName(),
						COULD_NOT_DOWNLOAD + result.getParams().getUrl()
								+ " because of " + msg, e);
		if (conn != null) {
			// The Content-Type is stored on the parameters object shared with the caller, not on
			// the result itself.
			String contentType = conn.getHeaderField("Content-Type");
			if (StringUtils.isNotEmpty(contentType)) {
				result.getParams().addParameter("Content-Type", contentType);
			}
		}
		writeErrorMessage(result, conn);
		result.getResultEvent().setErrorCause(e);
	}

	private DownloadResult handleHttpRedirect(DownloadParameters params,
			HttpURLConnection conn) throws MalformedURLException {
		DownloadResult result;
		String newUrl = conn.getHeaderField("location");
		DebugingUtils.d(this.getClass().getSimpleName(), "HTTP redirect to "
				+ newUrl);
		String oldUrl = params.getUrl();
		// The URL is swapped only for the nested request and then restored, so the parameters keep
		// their original URL while the returned result comes from the nested request.
		params.setUrl(newUrl);
		result = doWebRequest(params);
		params.setUrl(oldUrl);
		return result;
	}

	private int handleNoStatusCode(DownloadParameters params,
			CommunicationEvent resultEvent) {
		int statusCode;
		DebugingUtils.log(this.getClass().getSimpleName(),
				"No status code for " + params.getUrl());
		// The status is set on the event as well as returned; doWebRequest then sets the same
		// value again.
		statusCode = HttpURLConnection.HTTP_OK;
		resultEvent.setStatus(statusCode);
		return statusCode;
	}

}
