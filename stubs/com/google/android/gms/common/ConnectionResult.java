/*
 * Stand-in for Google Play services' ConnectionResult (a device service, not rebuilt): the
 * result codes the app compares.
 */
package com.google.android.gms.common;

/**
 * Only SUCCESS; the real class has many more codes.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
}
