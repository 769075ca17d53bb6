/*
 * Multipart request body that reports upload progress while it is written and can abort the
 * upload. writeTo wraps the target stream in a CountingOutputStream. That stream adds up the
 * bytes, passes the running total to the ProgressListener and, once the listener asks to abort,
 * hands the stored request to the stored AbortDownloadListener. Both must be set through the
 * setters before writing, or an abort request is not acted on.
 */
package net.selsavik.android.lib.datadownloading.downloader;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import net.selsavik.android.lib.datadownloading.AbortDownloadListener;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class KwMultiPartEntity extends MultipartEntity {

	public static interface ProgressListener {

		boolean isAbort();

		void transferred(long transferred, long contentLength);

	}

	public static class CountingOutputStream extends FilterOutputStream {

		private static final int BIG_CHUNK = 2000000;

		private boolean aborted;

		private final ProgressListener listener;

		private long length;

		private KwMultiPartEntity entity;

		private long transferred;

		public CountingOutputStream(final OutputStream out,
				KwMultiPartEntity entity, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			transferred = 0;
			this.entity = entity;
			length = entity.getContentLength();
			// -1 means the size is unknown; BIG_CHUNK gives the listener a nonzero total, which
			// the real byte count may exceed.
			if (length == -1) {
				length = BIG_CHUNK;
			}
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			super.write(b, off, len);
			// Counts bytes written through this array overload. Example: three writes of 3000
			// bytes to a 10000-byte entity report 3000, 6000 and 9000 against 10000.
			transferred += len;
			if (listener != null) {
				listener.transferred(transferred, length);
				if (listener.isAbort() && !aborted) {
					abortConnection();
				}
			}
		}

		private void abortConnection() {
			HttpUriRequest requestToAbort = entity.getRequest();
			AbortDownloadListener abortListener = entity.getAbortListener();

			// aborted is set only when both are present, so a missing request or listener leaves
			// the abort to be tried again on each later write.
			if (requestToAbort != null && abortListener != null) {
				aborted = true;
				abortListener.abortDownload(requestToAbort);
			}
		}

	}

	private final ProgressListener listener;

	private AbortDownloadListener abortListener;

	private HttpUriRequest request;

	public KwMultiPartEntity(final HttpMultipartMode mode,
			final ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public KwMultiPartEntity(final HttpMultipartMode mode,
			final String boundary, final Charset charset,
			final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	public KwMultiPartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public AbortDownloadListener getAbortListener() {
		return abortListener;
	}

	public HttpUriRequest getRequest() {
		return request;
	}

	public void setAbortListener(AbortDownloadListener abort) {
		abortListener = abort;
	}

	public void setRequest(HttpUriRequest request) {
		this.request = request;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, this, listener));
	}

}
