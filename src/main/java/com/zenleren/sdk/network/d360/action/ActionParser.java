/*
 * Converts an action's JSON payload into an Overlay and copies the action's tracking payload onto
 * it. It returns null for a null action, a null payload or a null parse result, and passes
 * JSONException to the caller.
 */
package com.zenleren.sdk.network.d360.action;

import com.zenleren.sdk.network.d360.action.models.Action;
import com.zenleren.sdk.network.d360.overlay.models.Overlay;

import org.json.JSONException;

public class ActionParser {


  public static Overlay toOverlay (Action action) throws JSONException {
    Overlay overlay = null;

    if(action != null && action.getPayload()  != null){
      overlay = Overlay.fromJsonString(action.getPayload());
      if(overlay != null) {
        overlay.setTrackingPayload(action.getTrackingPayload());
      }
    }
    return overlay;
  }
}
