/*
 * Stand-in for Fabric's kit type (a closed service, not rebuilt).
 */
package io.fabric.sdk.android;

/**
 * Fabric's Kit is generic and has abstract methods, but this one has none.
 */
public abstract class Kit {
}
