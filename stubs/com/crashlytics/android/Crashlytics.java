/*
 * Stand-in for the Crashlytics crash reporter (a closed service, not rebuilt): a kit that
 * Fabric.with accepts. It reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * An empty kit; unlike real Crashlytics, it installs no crash handler.
 */
public class Crashlytics extends Kit {
}
