package de.brareza.app.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.zenleren.sdk.D360;

/**
 * Forwards every new FCM token to 360Dialog so it can keep addressing this device.
 */
public class LottoInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Logged at error level even though a refresh is normal.
        DebugingUtils.e(this, "Refreshing FCM Registration Token");

        // After you obtain the token, send it to 360Dialog client-side SDK so we can use it to push messages to this device.
        D360.push().registerPushToken(refreshedToken);
    }
}
