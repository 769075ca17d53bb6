package com.zenleren.sdk.network.d360.http;

import android.content.Context;

import com.zenleren.sdk.utils.ConnectionInfo;
import com.zenleren.sdk.utils.D360Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

/**
 * Holds one connection per instance. execute() returns null when no request could be made.
 */
public class HttpExecutor {
	private final static String LOG_PREFIX = "HttpExecutor";
	private HttpURLConnection mHttpUrlConnection = null;
	private final Context mContext;

	public HttpExecutor(Context aContext) {
		mContext = aContext;
	}

	public HttpURLConnection getHttpUrlConnection() {
		return mHttpUrlConnection;
	}

	public HttpExecutor setHttpUrlConnection(HttpURLConnection httpUrlConnection) {
		mHttpUrlConnection = httpUrlConnection;
		return this;
	}

	public Response execute(Request request) {
		final String logPrefix = "[" + LOG_PREFIX + "#execute()] ";
		Response response = null;

		// When offline this returns null, not a Response, so callers must handle null.
		if (!ConnectionInfo.isConnected(mContext)) {
			D360Logger.d(logPrefix + "There is no active connection. Aborting the request");
			return null;
		}

		HttpURLConnection connection = getConnection(request);
		if (connection == null) {
			return null;
		}

		InputStream inputStream = null;

		// If the method is rejected, the request still goes out with the connection's current
		// method.
		if (request.getMethod() != null) {
			try {
				connection.setRequestMethod(request.getMethod());
			} catch (ProtocolException e) {
				D360Logger.e(logPrefix + "Can't use selected HTTP method: " + request.getMethod() + ". Message: " + e.getMessage());
			}
		}

		// Adding the headers
		if (!request.getHeaders().isEmpty()) {
			for (Map.Entry<String, String> pair: request.getHeaders().entrySet()) {
				connection.setRequestProperty(pair.getKey(), pair.getValue());
			}
		}
		if (request.getPayload() != null) {
			sendRequestContents(connection, request);
		}

		// Create an input stream with the response data
		try {
			// HttpURLConnection throws here for error statuses such as 4xx and 5xx. Those
			// responses keep their status code but have null content.
			inputStream = new BufferedInputStream(connection.getInputStream());
		} catch (IOException e) {
			D360Logger.e(logPrefix + "Can't create InputStream. Message: " + e.getMessage());
		}

		response = new Response();
		response.setContentType(connection.getContentType());
		response.setHeaders(connection.getHeaderFields());

		try {
			// If no code can be read, the status stays at -1 from the Response constructor.
			response.setStatusCode(connection.getResponseCode());
		} catch (IOException e) {
			D360Logger.e(logPrefix + "Can't obtain the HTTP response code. Message: " + e.getMessage());
			e.printStackTrace();
		}

		// Read the response contents from the input stream
		if (inputStream != null) {
			response.setContent(getResponseContents(inputStream));
			// Close the input stream
			try {
				inputStream.close();
			} catch (IOException e) {
				D360Logger.e(logPrefix + "Unable to close the connection. Message: " + e.getMessage());
			}
		}
		return response;
	}

	/**
	 * Get the connection which refers to this object
	 * @param request Request to get the URL connections from
	 * @return HTTP url connection which relies this request
	 */
	private HttpURLConnection getConnection(Request request) {
		// A connection is created only when none is held. A held one is returned whatever the
		// request.
		if (getHttpUrlConnection() == null) {
			setHttpUrlConnection(createConnection(request));
		}
		return getHttpUrlConnection();
	}

	/**
	 * Creates connection which relies on the HTTP request
	 * @param request REQUEST to create the connection from
	 * @return HTTP url connection for the request
	 */
	private HttpURLConnection createConnection(Request request) {
		final String logPrefix = "[" + LOG_PREFIX + "#" + "getConnection()] ";
		URL url = null;
		HttpURLConnection connection = null;

		try {
			url = new URL(request.getUrl());
		} catch (MalformedURLException e) {
			D360Logger.e(logPrefix + "Incorrect URL given. Can't continue with the request. Message: " + e.getMessage());
		}

		if (url != null) {
			try {
				connection = (HttpURLConnection) url.openConnection();
			} catch (IOException e) {
				D360Logger.e(logPrefix + "Unable to open URL connection. Message: " + e.getMessage());
			}
		}

		if (connection != null) {
			// Only the connect timeout comes from the request. HttpURLConnection reads 0 as no
			// limit.
			connection.setConnectTimeout(request.getTimeoutMilliseconds());
		}
		return connection;
	}

	/**
	 * Compiles the request to a byte array and sends the content through output stream
	 * @param connection requires to send the payload
	 * @param request for sending the payload
	 */
	private void sendRequestContents(HttpURLConnection connection, Request request) {
		final String logPrefix = "[" + LOG_PREFIX + "#" + "sendRequestContents()] ";
		if (request.getPayload() != null) {
			connection.setDoOutput(true);
			// The fixed length is the encoded byte count, not the string length. The stream
			// rejects any other total.
			byte[] payloadByte = request.getPayload().getBytes();
			int length = payloadByte.length;
			// Must be set before getOutputStream() connects.
			connection.setFixedLengthStreamingMode(length);

			OutputStream outputStream = null;
			try {
				outputStream = new BufferedOutputStream(connection.getOutputStream());
			} catch (Exception e) {
				D360Logger.e(logPrefix + "Failed to open output stream. Message: " + e.getMessage());
				e.printStackTrace();
			}

			byte data[] = new byte[4096];
			InputStream inputStream = new ByteArrayInputStream(payloadByte);
			int bytesRead;
			// Copies 4096 bytes at a time, so 10000 bytes go out as 4096, 4096 and 1808. A write
			// error stops the loop without closing the stream.
			while (outputStream != null) {
				try {
					if ((bytesRead = inputStream.read(data)) != -1) {
						outputStream.write(data, 0, bytesRead);
					} else {
						outputStream.flush();
						outputStream.close();
						return;
					}
				} catch (IOException e) {
					D360Logger.e(logPrefix + "Can't write to the output stream. Message: " + e.getMessage());
					break;
				}
			}
		}
	}

	/**
	 * Given the inputStream parse it to response contents
	 * @param inputStream - Stream to parse the contents from
	 * @return Response contents
	 */
	private byte[] getResponseContents(final InputStream inputStream) {
		final String logPrefix = "[" + LOG_PREFIX + "#getResponseContents()] ";
		byte[] content = null;

		try {
			byte[] buffer = new byte[4096];
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			int len;

			// read() returns -1 at end of stream, which ends the loop.
			while ((len = inputStream.read(buffer)) > 0) {
				byteStream.write(buffer, 0, len);
			}

			content = byteStream.toByteArray();
		} catch (IOException e) {
			D360Logger.e(logPrefix + "IOException caught while converting the HTTP response. Message: " + e.getMessage());
		}
		// Null when reading fails. execute() stores it as the content either way.
		return content;
	}
}
