/*
 * Reports screen facts for an activity or context: pixel size, physical diagonal, orientation and
 * whether the screen is on. getDiagonalSizeInch combines the pixel getters with the display's
 * per-axis dpi from a separately fetched DisplayMetrics.
 */
package com.selsavik.androidstdlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.util.DisplayMetrics;

public class DisplayUtils {

    public static double getDiagonalSizeInch(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // compute the screen size
        float actualHeight = getHeightInPixels(activity);
        float actualWidth = getWidthInPixels(activity);
        float physicalPixelPerInchX = dm.xdpi;
        float physicalPixelPerInchY = dm.ydpi;
        // Each pixel count is divided by the dpi of its own axis; at 420 dpi, 1920 by 1080 px
        // gives about 4.57 by 2.57 inches.
        float heightInInches = actualHeight / physicalPixelPerInchY;
        float widhtInInches = actualWidth / physicalPixelPerInchX;
        // The diagonal follows by Pythagoras, here about 5.24 inches.
        return Math.sqrt(heightInInches * heightInInches + widhtInInches * widhtInInches);
    }

    public static float getHeightInPixels(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int absoluteHeightInPx = dm.heightPixels;

        // heightPixels already counts physical pixels.
        float actualHeight = (float) absoluteHeightInPx;
        return actualHeight;
    }

    public static float getWidthInPixels(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int absoluteWidthInPx = dm.widthPixels;

        // widthPixels already counts physical pixels.
        float actualWidth = (float) absoluteWidthInPx;
        return actualWidth;
    }

    public static boolean isScreenOn(Context context) {
        // Looks up the power service through the application context rather than the given one.
        PowerManager powermanager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        return powermanager.isScreenOn();
    }

    public static int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    public static boolean isLandscape(Activity activity) {
        // Any orientation other than landscape, including undefined, yields false.
        return getOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE;
    }
}
