/*
 * Holds the definition of an HTML overlay, which is a URL and a preload flag. fromJsonString reads
 * these and toJson writes them under the keys u and preload, and Overlay.fromJsonString calls this
 * parser for HTML-type overlays.
 */
package com.zenleren.sdk.network.d360.overlay.models;

import org.json.JSONException;
import org.json.JSONObject;

public class OverlayDefinitionHtml implements OverlayDefinition {

  private String mUrl;
  private boolean mIsPreload;
  private static final String URL = "u";
  private static final String IS_PRELOAD = "preload";

  public OverlayDefinitionHtml setUrl(String url) {
    this.mUrl = url;
    return this;
  }

  public String getUrl() {
    return mUrl;
  }

  @Override
  public void setPreload(boolean isPreload) {
    this.mIsPreload = isPreload;
  }

  @Override
  public boolean isPreload() {
    return mIsPreload;
  }

  @Override
  public String toString() {
    // Falls back to the default Object.toString text if toJson throws.
    String overlayDefinitionStr = super.toString();

    try {
      overlayDefinitionStr = toJson().toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return overlayDefinitionStr;
  }

  @Override
  public JSONObject toJson() throws JSONException {
    JSONObject overlayJson = new JSONObject();
    overlayJson.put(URL, mUrl);
    overlayJson.put(IS_PRELOAD, mIsPreload);

    return overlayJson;
  }

  public static OverlayDefinitionHtml fromJsonString(String jsonString) throws JSONException {
    OverlayDefinitionHtml definition = null;
    // Null or empty input and an empty object yield null, not an instance.
    if (jsonString == null || jsonString.isEmpty()) return definition;

    JSONObject jsonObject = new JSONObject(jsonString);
    if (jsonObject.length() == 0) return definition;

    // A missing u gives an empty URL rather than null.
    String url = jsonObject.optString(URL);
    // Preload defaults to true when the key is absent; a present value that cannot be read as a
    // boolean makes getBoolean throw JSONException to the caller.
    boolean isPreload = true;
    if (jsonObject.has(IS_PRELOAD)) {
      isPreload = jsonObject.getBoolean(IS_PRELOAD);
    }

    definition = new OverlayDefinitionHtml();
    definition.setUrl(url).setPreload(isPreload);

    return definition;
  }

}
