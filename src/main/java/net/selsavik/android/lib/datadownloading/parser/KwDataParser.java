/*
 * Declares the parser contract that turns a DownloadResult's data stream into an object stored on
 * its result event, plus static helpers that choose and drive a parser. A parser is looked up in
 * the request parameters' parser map, first by the Content-Type parameter and then by the file
 * extension of the unique identifier. Success bodies are parsed into the target class, and error
 * bodies into the error class. When the result carries no stream, the body is read from the file
 * cache instead. Each helper closes the streams it opened or consumed and reports failure by
 * setting CLIENT_ERROR on the result event.
 */
package net.selsavik.android.lib.datadownloading.parser;

import com.jakewharton.DiskLruCache;
import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;

import java.io.InputStream;
import java.util.HashMap;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.ApiAnswer;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;
import net.selsavik.android.lib.datadownloading.utils.HTTPStatus;
import net.selsavik.android.lib.datadownloading.utils.file.FilenameUtils;

import org.apache.commons.io.IOUtils;

public interface KwDataParser {
	public void parseData(DownloadResult result);
	public void parseData(DownloadResult result, Class<? extends Object> targetClass);
	public void setContentEncoding(String encoding);

	public static class ParserUtils {
		/**
		 * Key under which the content type is read from the request parameters; its value, not the
		 * parameter name, is the parser map key.
		 */
		public static final String CONTENT_TYPE = "Content-Type";
		private static final String COULD_NOT_FIND_PARSER = "Could not find parser for ";

		/**
		 * Only status 200, CACHED and 406 reach a parser; for any other status the result is
		 * returned unchanged and its stream is left open. A 406 is parsed with the normal target
		 * class, not the error class.
		 */
		public static DownloadResult parseObjectFromStream(DownloadResult result) {
			DownloadParameters params = result.getParams();
			int status = result.getResultEvent().getStatus();
			switch (status) {
			case HTTPStatus.Success.OK_200:
			case CommunicationEvent.CACHED:
			case HTTPStatus.ClientError.NOT_ACCEPTABLE_406:
				
				KwDataParser parser = ParserUtils.getParser(params);
				if (parser==null) {
					ParserUtils.noParserFound(result, params);
				} else {
					ParserUtils.handleParsing(result, params, parser);
				}
				IOUtils.closeQuietly(result.getDataInputStream());
				break;
			}
			return result;
		}
		
		/**
		 * Unlike the success path, this parses whatever the status is, using the parameters' error
		 * class. If no error class is set, nothing is parsed, but the stream is still closed.
		 */
		public static DownloadResult parseErrorObjectFromStream(DownloadResult result) {
			DownloadParameters params = result.getParams();
			KwDataParser parser = ParserUtils.getParser(params);
			if (parser==null) {
				ParserUtils.noParserFound(result, params);
			} else {
				Class<? extends Object> targetClass = params.getErrorClass();
				if (targetClass != null) {
					
					// The status and cause are saved because a failing parseData sets CLIENT_ERROR
					// and its own exception; restoring them keeps the request's original failure
					// visible to the caller.
					int status  = result.getResultEvent().getStatus();
					Throwable cause = result.getResultEvent().getErrorCause();
					parser.parseData(result, targetClass);
					result.getResultEvent().setStatus(status);
					result.getResultEvent().setErrorCause(cause);
					Object tempResult = result.getResultEvent().getResult();
					if (tempResult != null && tempResult instanceof ApiAnswer) {
						DebugingUtils.log(KwDataParser.class.getSimpleName(), "Error is "+((ApiAnswer)tempResult).getMessage());
					}
					
				}
			}
			IOUtils.closeQuietly(result.getDataInputStream());
			return result;
		}

		/**
		 * The stream already on the result takes precedence; the cache is read only when there is
		 * none. A cache stream is attached to the result before parsing and closed here
		 * afterwards.
		 */
		private static void handleParsing(DownloadResult result,
				DownloadParameters params, KwDataParser parser) {
			InputStream inputStream = null;
			DiskLruCache.Snapshot snapshotFromCache = null;
			if (result.getDataInputStream() == null) {
				snapshotFromCache = params.getFileCache().getCachedFileStream(params);
				if (snapshotFromCache == null) {
					inputStream = null;
				} else {					
					// Index 0 is the first value of the cache entry, which holds the stored body.
					inputStream = snapshotFromCache.getInputStream(0);
				}
				if (inputStream == null) {
					// With neither a result stream nor a cached copy, the parser is never called
					// and the request fails as a client error.
					result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);
					DebugingUtils.e("Downloading: ", "No input stream to parse data from");
				} else {
					result.setDataInputStream(inputStream);
				}
			}
			if (result.getDataInputStream() != null) {
				parser.parseData(result);
			}
			
			// Any CLIENT_ERROR, including one set by the parser on malformed data, removes the
			// cache entry for these parameters.
			if (result.getResultEvent().getStatus() == CommunicationEvent.CLIENT_ERROR) {
				params.getFileCache().remove(params);
			}
			IOUtils.closeQuietly(snapshotFromCache);
			// inputStream is non-null only when it came from the cache, so a stream the caller
			// supplied is not closed here.
			IOUtils.closeQuietly(inputStream);

		}

		/**
		 * The exception is built only to carry a stack trace into the debug log; it is never
		 * thrown.
		 */
		private static void noParserFound(DownloadResult result, DownloadParameters params) {
			result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);
			String errorMessage = ParserUtils.COULD_NOT_FIND_PARSER+params.getUrl();
			IllegalStateException ex = new IllegalStateException(errorMessage);
			DebugingUtils.debug("Downloading: ", errorMessage, ex);
		}

		/**
		 * Returns null when the map is absent or neither key matches. A Content-Type parameter
		 * must be a String, or the cast throws ClassCastException. A non-empty content type with
		 * no map entry still falls through to the extension lookup.
		 */
		private static KwDataParser getParser(DownloadParameters params) {
			KwDataParser kwDataParser = null;
			HashMap<String, KwDataParser> parserMap = params.getParserMap();
			if (parserMap != null) {
				Object object = params.getParameter(ParserUtils.CONTENT_TYPE);
				if (object != null && StringUtils.isNotEmpty( (String) object)) {
					kwDataParser = parserMap.get( (String) object);
					
				}
				if (kwDataParser == null){
					String fileEnding = FilenameUtils.getFileExtension(params.getUniqueIdentifier());
					kwDataParser = parserMap.get (fileEnding);
				}
			}
			return kwDataParser;
		}
	}
	
}
