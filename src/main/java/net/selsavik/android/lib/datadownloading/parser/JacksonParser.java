/*
 * Maps a response body with Jackson straight from the DownloadResult's stream into the target
 * class or, when none is given, into a TypeReference from the request parameters, and records the
 * outcome on the result's CommunicationEvent. A second parseData overload takes a bare InputStream
 * and returns a new CommunicationEvent instead of changing an existing one. The one ObjectMapper
 * is created in the constructor and shared by every call, and getMapper exposes it for
 * configuration.
 */
package net.selsavik.android.lib.datadownloading.parser;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.io.IOException;
import java.io.InputStream;

import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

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
public class JacksonParser implements KwDataParser {

	private static final String COULD_NOT_PARSE = "Could not parse";
	/**
	 * Same key text as in DebuggableJacksonParser, so request parameters built for one parser work
	 * with the other.
	 */
	public static final String TYPE_REFERENCE = "Type reference";

	/**
	 * Created once in the constructor and reused by every parseData call of this instance.
	 */
	private ObjectMapper mapper;

	public JacksonParser() {
		mapper = new ObjectMapper();
	}

	@Override
	public void parseData(DownloadResult result) {
		// Takes the target class from the request parameters; a null class makes the call fall
		// back to the TYPE_REFERENCE parameter.
		parseData(result, result.getParams().getTargetClass());
	}

	@Override
	public void parseData(DownloadResult result, Class<? extends Object> targetClass) {
		InputStream savedData = result.getDataInputStream();
		CommunicationEvent resultEvent = result.getResultEvent();
		if (targetClass != null) {
			try {
				// Parses straight from the stream without buffering, so the body cannot be logged
				// or read again afterwards.
				Object resultObject = mapper.readValue(savedData, targetClass);
				// Success leaves the status unchanged, so the result is usable only if the caller
				// set 200 or 304 before parsing.
				resultEvent.setResult(resultObject);
			} catch (JsonProcessingException e) {
				// JsonProcessingException extends IOException, so this clause has to come before
				// the IOException clause; the three clauses record the error in the same way.
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(getClass().getSimpleName(), COULD_NOT_PARSE, e);
			} catch (IOException e) {
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(getClass().getSimpleName(), COULD_NOT_PARSE, e);
			} catch (IllegalStateException e) {
				// Turns this unchecked exception into a client error instead of letting it reach
				// the caller.
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(getClass().getSimpleName(), COULD_NOT_PARSE, e);
			}
		} else {
			try {
				@SuppressWarnings("unchecked")
				TypeReference<? extends Object> targetType = (TypeReference<? extends Object>) result.getParams().getParameter(TYPE_REFERENCE);
				if (targetType != null) {
					// Reads the stream directly, so it is consumed exactly once on this path as
					// well.
					Object resultObject = mapper.readValue(savedData, targetType);
					result.getResultEvent().setResult(resultObject);
				} else {
					// Reached when the target class and the TYPE_REFERENCE parameter are both
					// missing.
					DebugingUtils.log(getClass().getSimpleName(), "No class and not type reference supplied");
					// This failure sets no error cause.
					result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);
				}
			} catch (JsonProcessingException e) {
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(getClass().getSimpleName(), COULD_NOT_PARSE, e);
			} catch (IOException e) {
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(getClass().getSimpleName(), COULD_NOT_PARSE, e);
			} catch (IllegalStateException e) {
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(getClass().getSimpleName(), COULD_NOT_PARSE, e);
			}
		}
	}

	/**
	 * Specific method for parsing an input stream.
	 */
	public CommunicationEvent parseData(InputStream savedData, Class<? extends Object> targetClass) {
		// The new event starts with status CLIENT_ERROR and a parsed result sets STATUS_OK; with a
		// null targetClass nothing is parsed at all.
		CommunicationEvent resultEvent = new CommunicationEvent();
		if (targetClass != null) {
			try {
				Object resultObject = mapper.readValue(savedData, targetClass);
				resultEvent.setResult(resultObject);
				// Set after the result, so STATUS_OK is only ever recorded together with a parsed
				// object.
				resultEvent.setStatus(CommunicationEvent.STATUS_OK);
			} catch (JsonProcessingException e) {
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(getClass().getSimpleName(), COULD_NOT_PARSE, e);
			} catch (IOException e) {
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(getClass().getSimpleName(), COULD_NOT_PARSE, e);
			} catch (IllegalStateException e) {
				resultEvent.setStatus(CommunicationEvent.CLIENT_ERROR);
				resultEvent.setErrorCause(e);
				DebugingUtils.log(getClass().getSimpleName(), COULD_NOT_PARSE, e);
			}
		}
		// Returned on every path and never null, so callers check its status instead of catching
		// an exception.
		return resultEvent;
	}
	
	/**
	 * If you need a specialized mapper
	 */
	public ObjectMapper getMapper() {
		// Returns the shared instance; configuration changes affect every later parse by this
		// parser.
		return mapper;
	}

	@Override
	public void setContentEncoding(String contentEncoding) {
		// do nothing yet
	}

}
