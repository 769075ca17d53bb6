/*
 * Persisted by ordinal (ANY 0, NORMAL 1, HIGH 2), so constant order matters.
 */
package com.zenleren.sdk.network.models;

public enum EventPriority {
    ANY,
    NORMAL,
    HIGH
}
