/*
 * Wraps a context's Resources for dimension and drawable lookups that tolerate a null context or a
 * negative id.
 */
package com.selsavik.androidstdlib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourceManager {

	private Context mContext;
	private Resources mResources;

	public ResourceManager(Context mContext) {
		this.mContext = mContext;
		if (this.mContext != null)
			this.mResources = this.mContext.getResources();
	}

	public float getDimension(int resId) {
		// Falls back to 1 when there are no resources or the id is negative.
		return (this.mResources != null && resId >= 0) ? this.mResources.getDimension(resId) : 1;
	}

	public Drawable getDrawable(int resId) {

		// Returns null in the same cases.
		return (this.mResources != null && resId >= 0) ? this.mResources.getDrawable(resId) : null;
	}

}
