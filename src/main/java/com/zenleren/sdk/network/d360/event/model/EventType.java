/*
 * Enumerates three event categories: SDK registration, SDK regular and custom.
 */
package com.zenleren.sdk.network.d360.event.model;

public enum EventType {

  SDK_REGISTRATION,
  SDK_REGULAR,
  CUSTOM
}
