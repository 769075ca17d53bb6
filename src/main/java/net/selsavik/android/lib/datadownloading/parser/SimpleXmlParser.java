/*
 * Parses XML bodies into a target class with Simple XML's Persister, using AnnotationStrategy so
 * annotation-driven converters apply. The body is inflated as raw deflate data when the content
 * encoding is "deflate". In debug mode the whole body is first read into a string and logged.
 * Parsing then works from that string, because the stream has already been consumed. Parse
 * failures are recorded on the result event instead of being thrown.
 */
package net.selsavik.android.lib.datadownloading.parser;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

import org.apache.commons.io.IOUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

public class SimpleXmlParser implements KwDataParser{

	/**
	 * Only the exact value "deflate" changes behaviour. The value persists across calls on this
	 * instance until it is set again.
	 */
	protected String contentEncoding;

	@Override
	public void parseData(DownloadResult result) {
		// Uses the target class from the request parameters. Error bodies come in through the
		// two-argument overload with the error class instead.
		parseData(result, result.getParams().getTargetClass());
	}
	
	@Override
	public void setContentEncoding(String encoding) {
		this.contentEncoding = encoding;
	}

	@Override
	public void parseData(final DownloadResult result, final Class<? extends Object> targetClass) {
		final InputStream dataStream = result.getDataInputStream();
		final CommunicationEvent event = result.getResultEvent();
		String dataAsString = null;
		if (DebugingUtils.shouldDebug) {
			try {
				if ("deflate".equals(contentEncoding)) {
					// With "deflate", the logged copy is inflated as raw deflate data without a
					// zlib header; the non-debug path inflates the stream the same way before
					// parsing it.
					dataAsString = IOUtils.toString( new InflaterInputStream(dataStream, new Inflater(true)), "utf-8");
				} else {
					dataAsString = IOUtils.toString(dataStream, "utf-8");
				}
				DebugingUtils.log(getClass().getSimpleName(), dataAsString);
			} catch (IOException e) {
				// If reading fails, dataAsString stays null and parsing falls back to the stream,
				// which may already be partly read.
				DebugingUtils.e(getClass().getSimpleName(), "Can not read stream to string", e);
			}
		}

		try {
 			// A fresh serializer is built for each call, so nothing is shared between parses.
 			Serializer serializer = new Persister(new AnnotationStrategy());
 			Object parserResult;
			// Parsing the string is required in debug mode, since the stream itself was exhausted
			// by the logging read.
			if (dataAsString != null) {
 				parserResult = serializer.read(targetClass, dataAsString);
			} else if ("deflate".equals(contentEncoding)) {
	 			parserResult = serializer.read(targetClass, new InflaterInputStream(dataStream, new Inflater(true)));
			} else {
	 			parserResult = serializer.read(targetClass, dataStream);
			}
 			event.setResult(parserResult);
		} catch (Exception e2) {
			DebugingUtils.e("Downloading: ", "Exception " + e2.getMessage(),
					e2);
			event.setErrorCause(e2);
			DebugingUtils
					.e("Downloading: ",
							"Simple Xml Parser was not successful parsing");
			event.setStatus(CommunicationEvent.CLIENT_ERROR);
		}
	}

}
