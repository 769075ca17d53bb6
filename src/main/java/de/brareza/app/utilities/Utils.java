/*
 * Static helpers for screen size and density, the soft keyboard, API level checks and two numeric
 * and date conversions, keeping no state between calls. setScreenOrientation builds on isTablet,
 * and setHardwareAcceleration uses the excluding hasApiLevel overload, which falls back to the
 * plain one.
 */
package de.brareza.app.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.brareza.app.R;
import de.brareza.app.utilities.log.AppLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Utils {
	private Utils() {
		// private constructor
	}

	public static float dp2px(Context context, int dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Divides horizontal physical dpi by the 160 baseline, so at xdpi 320 a value of 10 dp
		// gives 20.0 px; px2dp divides by the same ratio.
		float px = dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
		return px;
	}

	public static float px2dp(Context context, int px) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float dp = px / (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
		return dp;
	}

	public static Date getDateWithDeviceTimeZone(Date date) {
		Calendar currentLocalTime = Calendar.getInstance(TimeZone.getDefault());
		// Adds the default zone's offset at that instant to the epoch millis, which moves the
		// instant itself: with an offset of +1 h, 12:00 UTC comes back as 13:00 UTC.
		long timeWithTimeZoneOffset = date.getTime()
				+ TimeZone.getDefault().getOffset(date.getTime());
		currentLocalTime.setTimeInMillis(timeWithTimeZoneOffset);

		return currentLocalTime.getTime();

	}

	public static Double getFormattedValue(Double value) {
		Double formatedValue = 0.0;
		if (null != value) {
			DecimalFormat decimFormat = new DecimalFormat();
			decimFormat.setMinimumFractionDigits(2);
			decimFormat.setMaximumFractionDigits(2);
			// A null input gives 0.0. Grouping off and a fixed '.' separator keep the text
			// parseable in any default locale, so 1234.567 becomes "1234.57" and then 1234.57.
			decimFormat.setGroupingUsed(false);
			DecimalFormatSymbols custom = new DecimalFormatSymbols();
			custom.setDecimalSeparator('.');
			decimFormat.setDecimalFormatSymbols(custom);
			formatedValue = Double.parseDouble(decimFormat.format(value));
		}

		return formatedValue;
	}

	public static boolean hasApiLevel(int api) {
		AppLog.d("hasApiLevel", "Current api: " + Build.VERSION.SDK_INT
				+ ",checked api:" + api);
		return Build.VERSION.SDK_INT >= api;
	}

	/**
	 * Returns false when the SDK equals any excluded level, and otherwise the plain check, so on
	 * level 14 hasApiLevel(11, 14, 15) is false.
	 */
	public static boolean hasApiLevel(int api, int... excludeApi) {
		boolean result = false;
		for (int excluded : excludeApi) {
			if (excluded == Build.VERSION.SDK_INT) {
				return result;
			}
		}
		result = hasApiLevel(api);
		return result;
	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		View focus = activity.getCurrentFocus();
		// Hiding needs a window token, so nothing is done when no view has focus.
		if (focus == null) {
			return;
		}
		inputManager.hideSoftInputFromWindow(focus
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static boolean isLargeLayout(Context context) {
		// Only the large and xlarge size bits count, so small and normal layouts give false.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

		return xlarge || large;
	}

	public static boolean isTablet(Context context) {
		boolean result = false;
		if (null == context) {
			AppLog.e("Utils", "isTablet has null activity");
		} else {
			// The flag resolves through resource qualifiers. A null context is logged and treated
			// as a phone.
			boolean value = context.getResources().getBoolean(R.bool.is_phone);
			result = !value;
		}
		return result;
	}

	public static void setHardwareAcceleration(View view) {
		String devName = Build.MODEL;
		// Listed models return early. Other devices get a hardware layer on Honeycomb or later,
		// except on exactly Ice Cream Sandwich and its MR1 release.
		if (devName != null) {
			switch (devName.trim()) {
				case "HTC One V":
				case "XT910":
					return;
				default:
					break;
			}
		}

		if (hasApiLevel(Build.VERSION_CODES.HONEYCOMB, Build.VERSION_CODES.ICE_CREAM_SANDWICH,
			Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
			view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	public static void setScreenOrientation(Activity activity) {
		if (Utils.isTablet(activity)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public static void showSoftKeyboard(Activity activity, View v) {
		InputMethodManager inputManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		inputManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}
}
