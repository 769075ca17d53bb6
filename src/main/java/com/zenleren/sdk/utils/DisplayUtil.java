/*
 * Measures the default display once, in the constructor, and reports its size in portrait terms.
 * Width and height are swapped whenever the current configuration is landscape, and the
 * orientation is read again on each call while the metrics stay fixed.
 */
package com.zenleren.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtil {

    private DisplayMetrics mDisplayMetrics;
    private Context mContext;

    public DisplayUtil(Context context) {
        this.mContext = context;
        this.mDisplayMetrics = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // From API 17, getRealMetrics includes areas taken by system decorations; older devices
        // fall back to getMetrics, which excludes them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealMetrics(mDisplayMetrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        }
    }

    public int getWidth() {
        int width = mDisplayMetrics.widthPixels;

        // Landscape metrics of 1920x1080 give a width of 1080 and a height of 1920, matching the
        // portrait values.
        if (isOrientationLandscape()) {
            width = mDisplayMetrics.heightPixels;
        }
        return width;
    }

    public int getHeight() {
        int height = mDisplayMetrics.heightPixels;

        if (isOrientationLandscape()) {
            height = mDisplayMetrics.widthPixels;
        }
        return height;
    }

    private boolean isOrientationLandscape(){
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


}
