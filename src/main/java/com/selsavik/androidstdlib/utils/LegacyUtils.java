package com.selsavik.androidstdlib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class LegacyUtils {

	/**
	 * Ensures repeat tile mode on the given drawable for repeating
	 * backgrounds before Honeycomb.
	 * 
	 * @param dr
	 */
	@SuppressWarnings("deprecation")
	public static void ensureTileMode(Drawable dr) {
		// From Honeycomb on, nothing is done; a null drawable is also ignored.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && dr != null) {
			// mutate the drawable so that a shared instance is not changed
			dr.mutate();

			if (dr instanceof BitmapDrawable) {
				BitmapDrawable bmp = (BitmapDrawable) dr;
				bmp.mutate();
				// Forces repeating tiles in both directions on the bitmap drawable.
				bmp.setTileModeXY(Shader.TileMode.REPEAT,
						Shader.TileMode.REPEAT);
			}
		}
	}

	/**
	 * Sets a tiled background using the given resource id pre Honeycomb
	 * or post Honeycomb.
	 * 
	 * @param javaContext
	 * @param viewToBackground
	 * @param imageResourceIdPreHoneycomb
	 * @param imageResourceIdPostHoneycomb
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void setTiledBackground(Context javaContext,
			View viewToBackground, int imageResourceIdPreHoneycomb,
			int imageResourceIdPostHoneycomb) {
		// Newer devices use the resource as is; older ones build a tiled bitmap drawable by hand.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			viewToBackground.setBackgroundResource(imageResourceIdPostHoneycomb);
		} else {
			Bitmap bmp = BitmapFactory.decodeResource(
					javaContext.getResources(), imageResourceIdPreHoneycomb);
			BitmapDrawable bmpActionBar = new BitmapDrawable(
					javaContext.getResources(), bmp);
			bmpActionBar.setTileModeXY(Shader.TileMode.REPEAT,
					Shader.TileMode.REPEAT);
			// setBackground exists only from Jelly Bean; older versions need the deprecated
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				viewToBackground.setBackground(bmpActionBar);
			}else{
				viewToBackground.setBackgroundDrawable(bmpActionBar);
			}

		}
	}
}
