/*
 * Lists the two channels passed to dispatcher validation, push and overlay.
 */
package com.zenleren.sdk.network.d360.action.models;

public enum ActionChannel {
    PUSH,
    OVERLAY
}
