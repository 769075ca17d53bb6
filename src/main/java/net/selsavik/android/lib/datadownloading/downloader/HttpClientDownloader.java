/*
 * Runs a download over a reused AndroidHttpClient and records the outcome on a DownloadResult.
 * loadDataFromWeb builds a JSON body request, a multipart POST or the params' own request, adds
 * the headers and executes it; transport failures become CLIENT_ERROR on the result's
 * CommunicationEvent. handleWebResponse then treats 200, 304 and 406 as success and writes the
 * body to the file cache except on 304. Every other status goes to handleError, which parses an
 * error object from the body. The client field is shared: abortDownload closes and nulls it, and
 * the next download creates a fresh one.
 */
package net.selsavik.android.lib.datadownloading.downloader;

import android.net.http.AndroidHttpClient;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import net.selsavik.android.lib.datadownloading.AbortDownloadListener;
import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;
import net.selsavik.android.lib.datadownloading.parser.KwDataParser;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpClientDownloader implements Downloader, AbortDownloadListener {

	/**
	 * Chooses this downloader for tasks that report upload progress or use POST, and hands out one
	 * instance per Builder.
	 */
	public static class Builder implements DownloaderFactory.DownloaderBuilder {

		private HttpClientDownloader httpClientDownloader;

		@Override
		public Downloader createDownloader() {
			if (httpClientDownloader == null) {
				httpClientDownloader = new HttpClientDownloader();
			}
			return httpClientDownloader;
		}

		@Override
		public boolean shouldBeUsed(DownloadParameters downloadTask) {
			KwMultiPartEntity.ProgressListener listener = downloadTask.getProgressListener();
			return listener != null || "POST".equals(downloadTask.getHttpMethod());
		}

	}

	private static final String CONTENT_APPLICATION_JSON = "application/json";

	/**
	 * The three catch helpers log the exception, mark the event CLIENT_ERROR and keep the
	 * exception as its cause.
	 */
	private static void catchClientProtocol(CommunicationEvent resultEvent, ClientProtocolException e) {
		DebugingUtils.log("Downloading: ", e.getClass().getSimpleName() + " " + e.getMessage(), e);
		resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
		resultEvent.setErrorCause(e);
	}

	private static void catchIO(CommunicationEvent resultEvent, IOException e) {
		DebugingUtils.log("Downloading: ", e.getClass().getSimpleName() + " " + e.getMessage(), e);
		resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
		resultEvent.setErrorCause(e);
	}

	private static void catchIllegalState(CommunicationEvent resultEvent, IllegalStateException e) {
		DebugingUtils.log("Downloading: ", e.getClass().getSimpleName() + " " + e.getMessage(), e);
		resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
		resultEvent.setErrorCause(e);
	}

	/**
	 * Reached for any status other than 200, 304 or 406. The event status becomes the HTTP code,
	 * and a body, if present, is parsed as an error object. Read failures are only logged, so the
	 * HTTP code stays the status.
	 */
	private static void handleError(DownloadResult result) {
		HttpResponse response = result.getResponse();
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();

		result.getResultEvent().setStatus(statusCode);

		DebugingUtils.log(HttpClientDownloader.class.getSimpleName(),
				"Status Code is: " + statusCode + " reason is " + statusLine.getReasonPhrase() + " "
						+ result.getParams().getUrl());

		if (response.getEntity() != null) {
			InputStream content = null;
			try {
				BufferedHttpEntity httpEntity = new BufferedHttpEntity(response.getEntity());
				content = httpEntity.getContent();

				result.setDataInputStream(content);

				// The response Content-Type is copied into the params, which travel with the
				// result into the error parser.
				Header contentTypeHeader = response.getFirstHeader("Content-Type");
				if (contentTypeHeader != null) {
					result.getParams().addParameter("Content-Type", contentTypeHeader.getValue());
				}

				KwDataParser.ParserUtils.parseErrorObjectFromStream(result);
			} catch (IOException e) {
				DebugingUtils.log("Downloading: ", e.getClass().getSimpleName() + " " + e.getMessage(), e);
			} catch (IllegalStateException e) {
				DebugingUtils.log("Downloading: ", e.getClass().getSimpleName() + " " + e.getMessage(), e);
			} finally {
				IOUtils.closeQuietly(content);
			}
		}
	}

	private static void handleWebResponse(DownloadResult result) {
		HttpResponse response = result.getResponse();
		// A null response means execute threw, and the catch helpers have already set
		// CLIENT_ERROR, so nothing more is done.
		if (response != null) {
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();

			// 406 is grouped with the successes, so its body is stored like a 200 body instead of
			// being parsed as an error.
			if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_NOT_MODIFIED
					|| statusCode == HttpStatus.SC_NOT_ACCEPTABLE) {
				DownloadParameters params = result.getParams();
				String saveIdentifier = params.getUniqueIdentifier();
				CommunicationEvent resultEvent = result.getResultEvent();

				// The log treats the unique identifier as the save file path; when it is empty the
				// event fails with CLIENT_ERROR before any body is read.
				if (StringUtils.isNotEmpty(saveIdentifier)) {
					obtainResponse(result, response, statusCode, params, resultEvent);
				} else {
					DebugingUtils.e("Downloading: ", "Unique identifier filepath empty");
					resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				}
			} else {
				handleError(result);
			}
		}
	}

	private static void obtainResponse(DownloadResult result, HttpResponse response, int statusCode,
			DownloadParameters params, CommunicationEvent resultEvent) {
		// The HTTP code is set first, and a write failure below overwrites it with CLIENT_ERROR.
		// On 304 no body is read and nothing is written.
		resultEvent.setStatus(statusCode);
		if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
			// Not modified, therefore statusCode says that the data has been loaded from cache.
			DebugingUtils.d("Downloading: ",
					"Should load cached data " + statusCode + " " + params.getOriginalUrl());
		} else {
			InputStream content = null;
			try {
				String url = result.getParams().getUrl();
				
				DebugingUtils.log(HttpClientDownloader.class.getSimpleName(), url);
				
				BufferedHttpEntity httpEntity = new BufferedHttpEntity(response.getEntity());
				content = httpEntity.getContent();
				params.getFileCache().writeResponseStream(result, content);
			} catch (FileNotFoundException e) {
				writeError(resultEvent, e);
			} catch (IOException e) {
				writeError(resultEvent, e);
			} catch (IllegalStateException e) {
				writeError(resultEvent, e);
			} finally {
				if (content != null) {
					IOUtils.closeQuietly(content);
				}
			}
		}
	}

	private static void writeError(CommunicationEvent resultEvent, Exception e) {
		DebugingUtils.log("Downloading: ", e.getClass().getSimpleName() + " " + e.getMessage(), e);
		resultEvent.setErrorCause(e);
		resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
	}

	private AndroidHttpClient client;

	/**
	 * Aborts the in-flight request, then shuts down and closes the whole client. The client is
	 * nulled in every case, so the next loadDataFromWeb builds a new one.
	 */
	public void abortDownload(HttpUriRequest request) {
		if (client != null) {
			request.abort();
			client.getConnectionManager().shutdown();
			client.close();
		}
		client = null;
	}

	public DownloadResult downloadData(DownloadParameters task) {
		DownloadResult result = loadDataFromWeb(task);

		if (result != null) {
			handleWebResponse(result);
		}

		return result;
	}

	/**
	 * The user agent given here can be replaced through an "http.useragent" header; http.keepAlive
	 * is a process-wide system property, not limited to this client.
	 */
	private void createHttpClient(DownloadParameters downloadParams) {
		client = AndroidHttpClient.newInstance("Not set yet", downloadParams.getContext());
		System.setProperty("http.keepAlive", "false");
	}

	/**
	 * Returns null for methods other than POST and PUT. Accept and Content-type are written into
	 * the params' header map, which loadDataFromWeb copies onto the request afterwards, so this
	 * must run before that copy loop.
	 */
	private HttpUriRequest generateJSONBodyRequest(DownloadParameters downloadParameters) {
		HttpEntityEnclosingRequestBase request = null;
		if ("POST".equals(downloadParameters.getHttpMethodName())) {
			request = new HttpPost(downloadParameters.getUrl());
		} else if ("PUT".equals(downloadParameters.getHttpMethodName())) {
			request = new HttpPut(downloadParameters.getUrl());
		} else {
			return null;
		}

		// UTF-8 is a charset every Java platform must support, so the catch only logs; if it ever
		// ran, the request would have no entity.
		try {
			// UTF-8, the charset of JSON
			request.setEntity(new ByteArrayEntity(downloadParameters.getJSONBody().getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			DebugingUtils.e(getClass().getSimpleName(), e.getMessage(), e);
		}

		downloadParameters.getHeaders().put("Accept", CONTENT_APPLICATION_JSON);
		downloadParameters.getHeaders().put("Content-type",
				CONTENT_APPLICATION_JSON);

		return request;
	}

	private HttpUriRequest generateMultiPart(DownloadParameters downloadParameters) {
		HttpPost request = new HttpPost(downloadParameters.getUrl());
		// Passes this downloader, which implements AbortDownloadListener, together with the
		// request to createPostEntity.
		HttpEntity entity = downloadParameters.createPostEntity(this, request);

		request.setEntity(entity);
		return request;
	}

	private DownloadResult loadDataFromWeb(DownloadParameters downloadParams) {
		DownloadResult result = new DownloadResult(downloadParams);

		if (client == null) {
			createHttpClient(downloadParams);
		}

		HttpClientParams.setRedirecting(client.getParams(), true);

		Map<String, Object> formData = downloadParams.getMultiPartFormData();

		// A JSON body takes precedence over multipart form data; only when both are null is the
		// params' prepared request used.
		HttpUriRequest request;
		if (downloadParams.getJSONBody() != null) {
			request = generateJSONBodyRequest(downloadParams);
		} else if (formData != null) {
			request = generateMultiPart(downloadParams);
		} else {
			request = downloadParams.getRequest();
		}

		Map<String, String> headers = downloadParams.getHeaders();
		if (headers != null) {
			for (String headerKey : headers.keySet()) {
				// This header also sets the client-wide user agent parameter, which then stays for
				// later requests on the shared client; it is still sent as a normal header too.
				if ("http.useragent".equals(headerKey)) {
					client.getParams().setParameter(headerKey, headers.get(headerKey));
				}
				request.addHeader(headerKey, headers.get(headerKey));
			}
		}

		CommunicationEvent resultEvent = result.getResultEvent();
		// Only execute is guarded; the result is always returned, with no response set when
		// execute failed.
		try {
			HttpResponse response = client.execute(request);
			result.setResponse(response);
			resultEvent.setResponseHeaders(response.getAllHeaders());
		} catch (ClientProtocolException e) {
			catchClientProtocol(resultEvent, e);
		} catch (IOException e) {
			catchIO(resultEvent, e);
		} catch (IllegalStateException e) {
			catchIllegalState(resultEvent, e);
		}

		result.setResultEvent(resultEvent);

		return result;
	}

}
