package net.selsavik.android.lib.datadownloading.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.io.InputStream;

import net.selsavik.android.lib.datadownloading.core.KwNetworkApp;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

import org.apache.commons.io.IOUtils;

/**
 * This parser parses to images.
 */
public class ImageParser implements KwDataParser {

	/**
	 * Longest side, in pixels, allowed when texture limiting applies.
	 */
	private static final int MAX_TEXTURE_SIZE = 1024;

	/**
	 * @param context
	 *            otpional, tries to reduce memory if given
	 */
	public static Bitmap decodeBitmap(InputStream inputStream, Context context) {
		Bitmap bitmap;
		try {
			// A null stream yields a null bitmap, which parseData reports as CLIENT_ERROR.
			bitmap = inputStream == null ? null : BitmapFactory.decodeStream(inputStream, null, null);
		} catch (OutOfMemoryError e) {
			if (context == null) {
				bitmap = null;
			} else {
				((KwNetworkApp) context.getApplicationContext()).reduceMemory();
				DebugingUtils.e(ImageParser.class.getSimpleName(), "Out of memory while creating image.", e);
				bitmap = null;
			}
		}
		return bitmap;
	}

	@Override
	public void setContentEncoding(String contentEncoding) {
	}

	/**
	 * Whether the bitmap shall be limited to the maximum texture size: only if requested by the parameters, no target size is given and the
	 * source bitmap exceeds the limit.
	 */
	private static boolean determineLimitToTextureSize(DownloadResult result, Bitmap tempBitmap, Integer width, Integer height) {
		boolean limitToTextureSize = false;
		// A non-Boolean value under this key throws ClassCastException.
		Boolean limitToTextureSizeObj = (Boolean) result.getParams().getParameter("limit image size for use in textures");
		if (limitToTextureSizeObj != null) {
			limitToTextureSize = limitToTextureSizeObj;
		}

		// An explicit target width or height always takes precedence over texture limiting.
		if (width != null || height != null) {
			limitToTextureSize = false;
		}

		// Limit only if source bitmap too big
		int originalWidth = tempBitmap.getWidth();
		int originalHeight = tempBitmap.getHeight();
		int maxTextureSize = MAX_TEXTURE_SIZE;
		// Both sides must be within the limit to skip it, e.g. 1024x1024 passes and 1025x10 is
		// limited.
		if (originalHeight <= maxTextureSize && originalWidth <= maxTextureSize) {
			limitToTextureSize = false;
		}
		return limitToTextureSize;
	}

	/**
	 * Scales the bitmap to the target width and/or height. A missing dimension is derived proportionally. Skipped if both target dimensions
	 * exceed the source dimensions. A scaled bitmap is written to the file cache.
	 * 
	 * @return the scaled bitmap, or the source bitmap if no resizing occurred
	 */
	private static Bitmap resizeBitmap(DownloadResult result, Bitmap tempBitmap) {
		if (result != null && tempBitmap != null) {
			// Resize image
			Integer width = (Integer) result.getParams().getParameter("target width");

			Integer height = (Integer) result.getParams().getParameter("target height");

			int originalWidth = tempBitmap.getWidth();
			int originalHeight = tempBitmap.getHeight();
			// Limit to texture size?
			if (determineLimitToTextureSize(result, tempBitmap, width, height)) {
				// Only the longer side is fixed to 1024; the other is derived from the aspect
				// ratio below, e.g. 2048x1536 becomes 1024x768.
				if (originalHeight > originalWidth) {
					height = MAX_TEXTURE_SIZE;
					width = null;
				} else {
					width = MAX_TEXTURE_SIZE;
					height = null;
				}
			}

			if (width != null || height != null) {
				/*
				 * At least one of the dimensions set
				 */
				if (width != null && width > originalWidth) {
					// Upscaling is skipped only when both targets are set and both exceed the
					// source; one larger target alone still rescales.
					if (height != null && height > originalHeight) {
						/*
						 * Both of the source dimensions are smaller than the specified target dimensions. Skipping procedure.
						 */
						return tempBitmap;
					}
				}

				if (width == null) {
					float aspectRatio = originalWidth / (float) originalHeight;
					// Truncates toward zero, e.g. target height 100 on a 300x200 source gives
					// width 150.
					width = (int) (height * aspectRatio);
				} else if (height == null) {
					float aspectRatio = originalHeight / (float) originalWidth;
					height = (int) (width * aspectRatio);
				}

				// Scaling happens when either dimension changes.
				if (width != null && height != null && (tempBitmap.getWidth() != width || tempBitmap.getHeight() != height)) {
					Bitmap bitmap = Bitmap.createScaledBitmap(tempBitmap, width, height, false);
					// Only scaled bitmaps are written to the file cache here.
					result.getParams().getFileCache().writeBitmap(result, bitmap);
					return bitmap;
				}
			}
		}
		// no resize needed
		return tempBitmap;
	}

	@Override
	public void parseData(DownloadResult result) {
		parseData(result, null);
	}

	@Override
	public void parseData(DownloadResult result, Class<? extends Object> targetClass) {
		InputStream inputStream = result.getDataInputStream();

		/*
		 * Decode the stream into an image
		 */
		Bitmap bitmap = null;
		try {
			bitmap = decodeBitmap(inputStream, result.getParams().getContext());
		} catch (OutOfMemoryError e) {
			DebugingUtils.log(getClass().getSimpleName(), "Out of memory");
		}

		/*
		 * Close the stream
		 */
		IOUtils.closeQuietly(inputStream);

		/*
		 * Notify clients
		 */
		if (bitmap == null) {
			// No error cause is set, so a decode failure and an out-of-memory case look the same
			// to callers.
			result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);
		} else {
			bitmap = resizeBitmap(result, bitmap);

			result.getResultEvent().setResult(bitmap);
			// Unlike the JSON parsers, a successful image decode sets STATUS_OK itself.
			result.getResultEvent().setStatus(CommunicationEvent.STATUS_OK);
		}
	}

}
