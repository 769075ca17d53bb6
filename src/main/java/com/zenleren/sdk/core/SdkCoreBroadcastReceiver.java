package com.zenleren.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SdkCoreBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction() can be null, which would throw here. The receiver is registered only for the
        // shutdown action.
        if (intent.getAction().equals(SdkCore.BROADCAST_ACTION_SHUTDOWN)) {
            // hard shutdown of the SDK
            // at this point, the SDK works, but after this moment, it won't.
            // which also means, that try not to use it.
            SdkCore.getInstance().sdkShutdown();
        }
    }
}
