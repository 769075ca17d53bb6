package com.zenleren.sdk.network.d360.push;

import com.zenleren.sdk.core.SdkCore;
import com.zenleren.sdk.network.NetworkController;
import com.zenleren.sdk.network.d360.D360TrackingNetwork;
import com.zenleren.sdk.services.appactivity.AppStateCallback;

public class PushAppActivityCallback implements AppStateCallback {

  @Override
  public void onAppOpened() {
    // This assumes the network controller is registered and has a "360 Tracking" network;
    // otherwise the cast or the call fails.
    D360TrackingNetwork trackingNetwork =
        (D360TrackingNetwork)
            ((NetworkController) SdkCore.getInstance().getService("NetworkController"))
                .getNetwork("360 Tracking");

    // Once the push token has been logged, the stored token is logged again on every app open.
    if (trackingNetwork.getPushController().hasBeenLogged()) {
      String token = trackingNetwork.getPushController().getPushToken();
      if (token != null && !token.isEmpty())
        trackingNetwork.getPushController().logEventPushTokenUpdate(token);
    }
  }

  @Override
  public void onAppClosed() {
    // There is no need to indicate anything if the application is closed
  }

}
