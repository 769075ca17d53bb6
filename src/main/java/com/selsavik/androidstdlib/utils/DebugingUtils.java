/*
 * Routes log output through android.util.Log under the static shouldDebug switch, which is read on
 * every call. Generic overloads derive a tag from the sender's class simple name and delegate to
 * the String versions. The debug methods invert the switch: with it on they throw, and with it off
 * they log an error.
 */
package com.selsavik.androidstdlib.utils;

import android.util.Log;

public class DebugingUtils {

	private final static String SENDER_DEBUG = "Debug";
	/**
	 * Public and mutable so callers can toggle it globally; it starts false, which silences every
	 * method except debug.
	 */
	public static boolean shouldDebug = false;

	public static void d(String message){
		d(SENDER_DEBUG, message);
	}

	public static void d(String sender, String message){
		// Prefixing with "" turns a null tag or message into the text "null".
		if (shouldDebug)
			Log.d("" + sender, "" + message);
	}

	/**
	 * sender must be non-null, because getClass is called on it.
	 */
	public static <T> void d(T sender, String message){
		d(sender.getClass().getSimpleName(), message);
	}

	public static <T> void debug(T sender, String message, RuntimeException exception){
		debug(sender.getClass().getSimpleName(), message, exception);
	}

	public static <T> void debug(T sender, String message, Throwable t){
		debug(sender.getClass().getSimpleName(), message, t);
	}

	public static void debug(String sender, String message , RuntimeException exception){
		if(shouldDebug){
			throw exception;
		} else {
			Log.e("" + sender, "" + message, exception);
		}
	}
	public static void debug(String sender, String message , Throwable t){
		if(shouldDebug){
			// Wraps the throwable so that a checked one can be thrown without a throws clause.
			throw new IllegalStateException(t);
		} else {
			Log.e("" + sender, "" + message, t);
		}
	}

	public static void e(String sender, String message){

		if (shouldDebug) 
			Log.e("" + sender, "" + message);
	}

	public static void e(String tag, String msg, Throwable tr){

		if (shouldDebug) 
			Log.e("" + tag, "" + msg, tr);
	}
	
	public static <T> void e(T sender, String message){
		e(sender.getClass().getSimpleName(), message);
	}

	public static <T> void e(T tag, String msg, Throwable tr) {
		e(tag.getClass().getSimpleName(), msg, tr);
	}
	

	public static void i(String sender, String message){
		if (shouldDebug)
			Log.i("" + sender, "" + message);
	}

	public static <T> void i(T sender, String message){
		i(sender.getClass().getSimpleName(), message);
	}

	public static void log(String sender, String message){

		d(sender, message);
	}

	public static void log(String sender, String message, Throwable t){
		if (shouldDebug)
			Log.d("" + sender, "" + message, t);
	}

	public static <T> void switchFallthrough(T sender){
		e(sender, "Switch fallthrough");
	}

	public static void v(String sender, String message){
		// Tag and message go through as given here, without the "" prefix.
		if (shouldDebug)
			Log.v(sender, message);
	}

	public static <T> void v(T sender, String message){
		v(sender.getClass().getSimpleName(), message);
	}

	public static void w(String sender, String message){
		if (shouldDebug)
			Log.w("" + sender, "" + message);
	}
	
	public static <T> void w(T sender, String message){
		w(sender.getClass().getSimpleName(), message);
	}
}
