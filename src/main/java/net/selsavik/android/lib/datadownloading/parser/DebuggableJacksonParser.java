/*
 * Reads a downloaded body into a string, logs it as the debug level allows, and maps it with
 * Jackson into the target class or, when that is null, into a TypeReference taken from the request
 * parameters. parseData picks the level, logs status and URL, calls captureResponse and then
 * parseDataActual, and logs headers last. Every outcome is reported by changing the
 * DownloadResult's CommunicationEvent, never by a return value or a thrown parse error. Because
 * the body is buffered as text first, it can be logged before parsing, which JacksonParser cannot
 * do.
 */
package net.selsavik.android.lib.datadownloading.parser;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

import org.apache.http.Header;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * This parser is able to parse from {@link InputStream}s. It uses JacksonModels. To specify parameters to the parsing process, use the
 * methods:
 * <ul>
 * <li>{@link #parseData(DownloadResult)}</li>
 * <li>{@link #parseData(DownloadResult, Class)}</li>
 * </ul>
 */
public class DebuggableJacksonParser implements KwDataParser {

	/**
	 * parameter of debug level
	 */
	public static final String DEBUG_LEVEL_KEY = "debug level";
	/**
	 * Request parameter key for the TypeReference used when no target class is given; the value is
	 * cast without a check, so any other type there ends parsing with a ClassCastException.
	 */
	public static final String TYPE_REFERENCE = "Type reference";

	/**
	 * Shall log a connection more verbosly or not.
	 */
	public enum DebugLevel {
		/** No logging for this parser */
		NONE,
		/** Shows statuscode and url */
		MINIMAL,
		/** Minimal + content */
		MEDIUM,
		/** Medium + headers */
		FULL;
	}

	private static final String COULD_NOT_PARSE = "Could not parse";

	private ObjectMapper mapper;
	/**
	 * Defaults to the runtime class's simple name, so a subclass logs under its own name unless a
	 * tag is passed in.
	 */
	private String mLogTag = getClass().getSimpleName();
	/**
	 * FULL unless a constructor gives another level, so a parser built with no arguments logs the
	 * status, body and headers of every response.
	 */
	private DebugLevel mDebugLevel = DebugLevel.FULL;

	public DebuggableJacksonParser() {
		mapper = new ObjectMapper();
	}

	public DebuggableJacksonParser(DebugLevel defaultDebugLevel) {
		this();
		mDebugLevel = defaultDebugLevel;
	}

	public DebuggableJacksonParser(String logTag) {
		this();
		mLogTag = logTag;
	}

	/**
	 * Chains through the tag constructor to the no-argument one, so the mapper always exists
	 * before the level is set.
	 */
	public DebuggableJacksonParser(String logTag, DebugLevel defaultDebugLevel) {
		this(logTag);
		this.mDebugLevel = defaultDebugLevel;
	}

	@Override
	public void parseData(DownloadResult result) {
		// Uses the target class stored in the request parameters; when that is null,
		// parseDataActual falls back to the TYPE_REFERENCE parameter.
		parseData(result, result.getParams().getTargetClass());
	}

	@Override
	public void parseData(DownloadResult result, Class<? extends Object> targetClass) {
		// A per-request DebugLevel under DEBUG_LEVEL_KEY overrides the parser default; values of
		// any other type are ignored.
		Object requestDebugLevel = result.getParams().getParameter(DEBUG_LEVEL_KEY);
		DebugLevel debugLevelForRequest = mDebugLevel;
		// instanceof is false for null, so a missing parameter keeps the parser's default level.
		if (requestDebugLevel instanceof DebugLevel) {
			debugLevelForRequest = (DebugLevel) requestDebugLevel;
		}
		// captureResponse reads this stream to its end, so the result's stream cannot be read
		// again after parsing.
		InputStream savedData = result.getDataInputStream();

		// Enum order NONE < MINIMAL < MEDIUM < FULL makes each level include the ones below it.
		if (debugLevelForRequest.compareTo(DebugLevel.MINIMAL) >= 0) {
			// Only the HttpClient downloader sets a response; other results log their status.
			Object status = result.getResponse() != null ? result.getResponse().getStatusLine() : result.getResultEvent().getStatus();
			// Example: with a response whose status line is HTTP/1.1 200 OK, this logs that text,
			// then " | " and the request URL.
			DebugingUtils.log(mLogTag, status + " | " + result.getParams().getUrl());
		}

		// continue parsing
		String responseString = captureResponse(savedData, result.getResultEvent());
		// An empty body leaves the result event untouched; an unreadable one was already marked
		// as a client error in captureResponse.
		if (!StringUtils.isEmpty(responseString)) {
			// Example: at MEDIUM the body is logged but the headers are not; at MINIMAL neither
			// is.
			if (debugLevelForRequest.compareTo(DebugLevel.MEDIUM) >= 0) {
				DebugingUtils.log(mLogTag, responseString);
			}
			// Parsing happens only for a non-empty body, so an empty one leaves the event's result
			// unset.
			parseDataActual(result, targetClass, responseString);
		} else {
			// Logged at every level, NONE included, and also after a read failure that captured
			// nothing.
			DebugingUtils.log(mLogTag, "Empty response body");
		}

		// Headers are logged last, after the body and the parse outcome, and only when an
		// HttpClient response is present.
		if (debugLevelForRequest == DebugLevel.FULL && result.getResponse() != null) {
			debugHeaders(result.getResponse().getAllHeaders());
		}
	}

	private String captureResponse(InputStream responseStream, CommunicationEvent resultEvent) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			// Uses the platform default charset; the content encoding passed to this parser is
			// ignored.
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(responseStream));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// Every line, including the last, gets a trailing newline, so the parsed text may
				// differ from the body by line endings.
				stringBuilder.append(line + "\n");
			}
			// Closing the reader also closes the response stream it wraps.
			bufferedReader.close();
		} catch (IOException e) {
			// A read failure still returns whatever lines were read before it, or null if none; when
			// none were read, the result event is marked as a client error with the cause.
			DebugingUtils.log(mLogTag, "Empty response");
			if (stringBuilder.length() == 0) {
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
			}
		}

		// Null rather than an empty string when not a single line was read.
		String ret = null;
		if (stringBuilder.length() > 0) {
			ret = stringBuilder.toString();
		}

		return ret;
	}

	private void debugHeaders(Header[] headers) {
		for (Header h : headers) {
			// Each header becomes its own log line in the form "Name: value".
			DebugingUtils.log(mLogTag, h.getName() + ": " + h.getValue());
		}
	}

	private void parseDataActual(DownloadResult result, Class<? extends Object> targetClass, String response) {
		CommunicationEvent resultEvent = result.getResultEvent();
		// An explicit class wins; the TYPE_REFERENCE parameter is used only when targetClass is
		// null.
		if (targetClass != null) {
			try {
				// Jackson maps the buffered text rather than the stream, because captureResponse
				// has already read the stream to its end.
				Object resultObject = mapper.readValue(response, targetClass);
				// Success sets the result but leaves the status as it was, so the caller must
				// already have set a success code.
				resultEvent.setResult(resultObject);
			} catch (JsonProcessingException e) {
				// JsonProcessingException extends IOException in this Jackson version, so this
				// clause must stay before the IOException clause for the code to compile; both
				// clauses handle the error the same way.
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(mLogTag, COULD_NOT_PARSE, e);
			} catch (IOException e) {
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(mLogTag, COULD_NOT_PARSE, e);
			} catch (IllegalStateException e) {
				// IllegalStateException is unchecked and would otherwise reach the caller; here it
				// becomes a client error like the other failures.
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(mLogTag, COULD_NOT_PARSE, e);
			}
		} else {
			try {
				// Only a TypeReference value works here; a value of another type throws
				// ClassCastException, which none of the catch clauses below handle.
				@SuppressWarnings("unchecked")
				TypeReference<? extends Object> targetType = (TypeReference<? extends Object>) result.getParams().getParameter(
						TYPE_REFERENCE);
				if (targetType != null) {
					// A TypeReference lets Jackson build generic types, such as a List of a model
					// class, which a plain Class cannot describe.
					Object resultObject = mapper.readValue(response, targetType);
					result.getResultEvent().setResult(resultObject);
				} else {
					DebugingUtils.log(mLogTag, "No class and not type reference supplied");
					// No error cause is set here, so getErrorCause returns null for this failure.
					result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);
				}
			} catch (JsonProcessingException e) {
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(mLogTag, COULD_NOT_PARSE, e);
			} catch (IOException e) {
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(mLogTag, COULD_NOT_PARSE, e);
			} catch (IllegalStateException e) {
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(mLogTag, COULD_NOT_PARSE, e);
			}
		}
	}

	@Override
	public void setContentEncoding(String contentEncoding) {
		// do nothing yet
	}

}
