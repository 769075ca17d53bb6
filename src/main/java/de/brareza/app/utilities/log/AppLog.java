/*
 * Logging facade taking a tag, a message and an optional throwable at debug, error and info level.
 * Every public body is empty, so calls produce no output.
 */
package de.brareza.app.utilities.log;

public class AppLog {

    public static void d(final String TAG, final String message) {
    }

    public static void d(final String TAG, final String message, final Throwable t) {
    }

    public static void e(final String TAG, final String message) {
    }

    public static void e(final String TAG, final String message, final Throwable t) {
    }

    public static void i(final String TAG, final String message) {
    }

    public static void i(final String TAG, final String message, final Throwable t) {
    }

    /**
     * Turns a null message into the text "null".
     */
    private static String makeSafeMessage(final String message) {
        return (message == null) ? "null" : message;
    }

}
