/*
 * Tagless logging entry points that take only a message. All five methods have empty bodies, and
 * CURRENT_STATE is fixed at ALL.
 */
package de.brareza.app.utilities.log;

public class L {
	enum LogState {
		INFO, ERROR, ALL
	}

	public static final LogState CURRENT_STATE = LogState.ALL;

	public static void vv(String msg) {
	}

	public static void d(String msg) {
	}

	public static void i(String msg) {
	}

	public static void w(String msg) {
	}

	public static void e(String msg) {
	}
}
