/*
 * Declares one accessor for objects that can supply a Bitmap.
 */
package com.selsavik.androidstdlib.view.imagezoom.graphics;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
	public Bitmap getBitmap();
}
