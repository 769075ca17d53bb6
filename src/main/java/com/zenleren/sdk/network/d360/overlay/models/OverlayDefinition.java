/*
 * Contract for an overlay's content description: a preload flag plus JSON and string forms.
 */
package com.zenleren.sdk.network.d360.overlay.models;

import org.json.JSONException;
import org.json.JSONObject;

public interface OverlayDefinition {

  void setPreload(boolean isPreload);

  boolean isPreload();

  @Override
  String toString();

  JSONObject toJson() throws JSONException;

}
