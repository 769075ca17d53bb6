/*
 * Helpers that read the device's display density and layout to build resource name parts: a
 * density bucket string and an orientation suffix for tablets.
 */
package de.brareza.app.utilities;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils {
    public static String getDensity(Context context) {
        String density;
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // 120 and 160 both give "mdpi", and 480, 640 and every value not listed give "xxhdpi"; for
        // example 213 falls into the default.
        switch (densityDpi) {
            case 120:
                density = "mdpi";
                break;
            case 160:
                density = "mdpi";
                break;
            case 240:
                density = "hdpi";
                break;
            case 320:
                density = "xhdpi";
                break;
            case 480:
                density = "xxhdpi";
                break;
            case 640: {
                density = "xxhdpi";
                break;
            }
            default:
                density = "xxhdpi";
        }
        return density;

    }

    public static String getOrientationPostfix(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        // Portrait gives ""; in landscape an xlarge screen gives "_tablet_XL" and any other size,
        // including phones, gives "_tablet_L".
        String result = Configuration.ORIENTATION_PORTRAIT == orientation ? "" : (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ? "_tablet_XL" : "_tablet_L";
        return result;
    }
}
