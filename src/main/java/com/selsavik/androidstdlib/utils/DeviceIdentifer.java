/*
 * Reads display density and device facts from Android system services and Build to convert dp
 * values, name density buckets and compose an identifier string. Density comes from the default
 * display's metrics in getDensity and getDPI, but from the context's resources in
 * getDensityIndependentPixel. The isHDPI, isMDPI and isXHDPI checks compare the exact float, so a
 * density between buckets matches none of them.
 */
package com.selsavik.androidstdlib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

@SuppressLint("DefaultLocale")
public class DeviceIdentifer {

    public static final float MDPI = (float) 1.0;
    public static final float HDPI = (float) 1.5;
    public static final float TVDPI = 1.33f;
    public static final float XHDPI = (float) 2.0;
    public static final float XXHDPI = (float) 3.0;
    public static final float XXXHDPI = (float) 4.0;
    public static final String RESOLUTION = "{resolution}";

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest integer instead of
     * truncating them.
     */
    private static final float ROUNDING_PROBLEM_MINIMIZER = 0.5f;

    public static float getDensity(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    /**
     * converts the given mdpi pixel value to pixels for the device density
     */
    public static int getDensityIndependentPixel(float mdpiPixel, Context context) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float pixelDensityFactor = metrics.density;

        // For example, 7 dp at density 1.5 gives 10.5 + 0.5 = 11.0, cast to 11, where plain
        // truncation would give 10.
        return (int) (mdpiPixel * pixelDensityFactor + ROUNDING_PROBLEM_MINIMIZER);
    }

    public static String getDPI(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Each density maps to the highest bucket not above it, so 2.625 reports "xhdpi";
        // only values strictly between 1.0 and 1.5 give "tvdpi".
        return metrics.density >= HDPI && metrics.density < XHDPI ? "hdpi"
                : metrics.density > MDPI && metrics.density < HDPI ? "tvdpi"
                        : metrics.density >= XHDPI && metrics.density < XXHDPI ? "xhdpi"
                                : metrics.density >= XXHDPI && metrics.density < XXXHDPI ? "xxhdpi"
                                        : metrics.density >= XXXHDPI ? "xxxhdpi"
                                        : "mdpi";
    }

    public static boolean isHDPI(Context context) {
        return getDensity(context) == HDPI;
    }

    public static boolean isMDPI(Context context) {
        return getDensity(context) == MDPI;
    }

    public static boolean isXHDPI(Context context) {
        return getDensity(context) == XHDPI;
    }

    public static String getDeviceModel() {
        String model = Build.MODEL;

        // Spaces become underscores so the model stays one segment of the slash-separated
        // identifier.
        if (model.contains(" ")) {
            model = model.replace(" ", "_");
        }

        return model;
    }

    public static int getDeviceSDK() {
        return Build.VERSION.SDK_INT;
    }

    public static String buildIdentifider(String appName, String appVersion) {
        // Segments are the prefix, app name, version and model in default-locale lower case, then
        // the SDK level, then language_country of the default locale; app "News", version "1.2",
        // model "ABC 1", SDK 30 and an English US locale give KW/android/news/1.2/abc_1/30/en_US.
        // A null appName or appVersion throws.
        return "KW/android/" + appName.toLowerCase() + "/" + appVersion.toLowerCase() + "/" + getDeviceModel().toLowerCase() + "/" + getDeviceSDK() + "/"
                + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    }

}
