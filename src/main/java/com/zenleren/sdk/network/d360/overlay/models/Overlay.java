/*
 * Models one overlay message with an id, a tracking payload, a type, a type-specific definition
 * and a fullscreen flag, built through chained setters that each return this. fromJsonString reads
 * server JSON, generates an id when none is given and rejects anything but an HTML overlay with a
 * definition. toJson and toString write the object back with the same short keys, and hand the
 * definition part to OverlayDefinition.toJson.
 */
package com.zenleren.sdk.network.d360.overlay.models;

import com.zenleren.sdk.network.d360.overlay.OverlayController;
import com.zenleren.sdk.utils.D360Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Overlay {

  private String id;
  private JSONObject trackingPayload;
  private Type type;
  private OverlayDefinition definition;
  private boolean isFullscreen;
  private static final String FIELD_OVERLAY_ID = "overlayId";
  private static final String FIELD_OVERLAY_TRACKING_PAYLOAD = "tr";
  private static final String FIELD_OVERLAY_TYPE = "t";
  private static final String FIELD_OVERLAY_DEFINITION = "d";
  private static final String FIELD_OVERLAY_IS_FULLSCREEN = "isOverlayFullscreen";

  public String getId() {
    return id;
  }

  public Overlay setId(String id) {
    this.id = id;
    return this;
  }

  public JSONObject getTrackingPayload() {
    return trackingPayload;
  }

  public Overlay setTrackingPayload(JSONObject trackingPayload) {
    this.trackingPayload = trackingPayload;
    return this;
  }

  public Type getType() {
    return type;
  }

  public Overlay setType(Type type) {
    this.type = type;
    return this;
  }

  public OverlayDefinition getDefinition() {
    return definition;
  }

  public Overlay setDefinition(OverlayDefinition definition) {
    this.definition = definition;
    return this;
  }

  public boolean isFullscreen() {
    return isFullscreen;
  }

  public Overlay setFullscreen(boolean fullscreen) {
    isFullscreen = fullscreen;
    return this;
  }

  public JSONObject toJson() throws JSONException {
    JSONObject overlayJson = new JSONObject();

    overlayJson.put(FIELD_OVERLAY_ID, id);
    overlayJson.put(FIELD_OVERLAY_TRACKING_PAYLOAD, trackingPayload);
    overlayJson.put(FIELD_OVERLAY_TYPE, type);
    // definition is used without a null check, so it must be set before serializing;
    // fromJsonString leaves it null when the nested definition text is empty or an empty object.
    overlayJson.put(FIELD_OVERLAY_DEFINITION, definition.toJson());
    overlayJson.put(FIELD_OVERLAY_IS_FULLSCREEN, isFullscreen);

    return overlayJson;
  }

  @Override
  public String toString() {
    String overlayStr = super.toString();

    // If serialization throws JSONException, the default Object.toString text is returned instead.
    try {
      overlayStr = toJson().toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return overlayStr;
  }

  /**
   * Returns null rather than throwing for an empty string, an empty object, an unknown type or an
   * HTML overlay without a d key; malformed JSON still throws JSONException.
   */
  public static Overlay fromJsonString(String jsonString) throws JSONException {
    Overlay overlay = null;
    if (jsonString == null || jsonString.isEmpty()) return overlay;

    JSONObject jsonObject = new JSONObject(jsonString);
    if (jsonObject.length() == 0) return overlay;

    String id = jsonObject.optString(FIELD_OVERLAY_ID);
    JSONObject trackingPayload = jsonObject.optJSONObject(FIELD_OVERLAY_TRACKING_PAYLOAD);

    // optString returns an empty string for a missing key, so an absent overlayId reaches this
    // branch and gets a generated id.
    if (id == null || id.isEmpty()) {
      id = OverlayController.generateId();
      D360Logger.i("[Overlay#fromJsonString()] Overlay.id generated: " + id);
    }

    Type type = parseType(jsonObject.optString(FIELD_OVERLAY_TYPE));
    if (type == Type.UNKNOWN) {
      return overlay;
    }

    OverlayDefinition definition = null;
    if (type == Type.HTML) {
      if (jsonObject.has(FIELD_OVERLAY_DEFINITION)) {
        // optString turns a nested object into its JSON text, which is parsed again, so d may be
        // an object or a string holding JSON.
        definition = OverlayDefinitionHtml.fromJsonString(jsonObject.optString(FIELD_OVERLAY_DEFINITION));
      } else {
        return overlay;
      }
    }

    // A missing isOverlayFullscreen defaults to fullscreen.
    boolean isFullscreen = jsonObject.optBoolean(FIELD_OVERLAY_IS_FULLSCREEN, true);

    return new Overlay()
            .setId(id)
            .setTrackingPayload(trackingPayload)
            .setType(type)
            .setDefinition(definition)
            .setFullscreen(isFullscreen);
  }

  private static Type parseType(String t) {
    Type type;

    // Only the exact spellings html and HTML match; for example Html becomes UNKNOWN and the whole
    // overlay is dropped.
    if ("html".contentEquals(t) || "HTML".contentEquals(t)) {
      type = Type.HTML;
    } else {
      type = Type.UNKNOWN;
    }

    return type;
  }

  public enum Type {
    HTML,
    UNKNOWN
  }

}
