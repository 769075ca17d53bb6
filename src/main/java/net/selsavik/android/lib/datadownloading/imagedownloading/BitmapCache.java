/*
 * An LruCache of bitmaps keyed by string that counts each entry by its bitmap's bytes, so maxSize
 * is a byte budget.
 */
package net.selsavik.android.lib.datadownloading.imagedownloading;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

public class BitmapCache extends LruCache<String, Bitmap> {
	public BitmapCache(int maxSize) {
		super(maxSize);
	}

	/**
	 * For example, 100 rows of 400 bytes count as 40000.
	 */
	@SuppressLint("NewApi")
	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Entries are measured in bytes of bitmap memory
		return (Build.VERSION.SDK_INT > 11 ? value.getByteCount() : value
				.getRowBytes() * value.getHeight());
	}
}
