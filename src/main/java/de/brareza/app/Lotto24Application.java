/*
 * Application subclass whose onCreate starts crash reporting, stores the application context and a
 * Wi-Fi hardware address in static fields, turns off WebView cookies, configures the base URL and
 * debug logging, sets up the push helper and sends a one-time new-user event. It also counts
 * resumed activities, which callers must register and unregister in pairs, and keeps a tracking
 * opt-out flag under "OPTOUT" in the private "pref" preferences. The static getters return null
 * until onCreate has run.
 */
package de.brareza.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.multidex.MultiDexApplication;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.crashlytics.android.Crashlytics;
import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.zenleren.sdk.D360;

import de.brareza.app.push.D360Helper;
import de.brareza.app.utilities.Preferences;
import de.brareza.app.utilities.config.BaseUrlConfigurator;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class Lotto24Application extends MultiDexApplication {
    /**
     * Written once by setUpMac during onCreate and read through getMAC.
     */
    private static String MAC = null;
    /**
     * Set in onCreate, so getStaticApplicationContext returns null if it is called before the
     * application is created.
     */
    private static Context mContext = null;
    /**
     * Preferences key that is set after the new-user event goes out, so the event is sent at most
     * once.
     */
    private static final String NEW_APP_USER_EVENT_SENT = "newAppUserDisplayed";

    /**
     * Any non-zero value counts as active in hasActiveActivity, including a negative one left by
     * an unregister without a matching register.
     */
    private int activitiesInOnResumeState = 0;
    private boolean splashScreenHadBeenDisplayed = false;

    public static String getMAC() {
        return MAC;
    }

    public static Context getStaticApplicationContext() {
        return mContext;
    }

    public boolean hasActiveActivity() {
        return activitiesInOnResumeState != 0;
    }

    /**
     * The stored flag is an opt-out, so it is inverted here; a missing key reads as false, which
     * means tracking is on by default.
     */
    public boolean isTrackingEnable() {
        return !getSharedPreferences("pref", MODE_PRIVATE).getBoolean("OPTOUT", false);
    }

    public void setTrackingEnable(boolean enable) {
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Stores the negation to keep the opt-out meaning; apply writes in the background without
        // blocking.
        editor.putBoolean("OPTOUT", !enable);
        editor.apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting starts first, so failures in the later setup steps are captured.
        enableCrashlytics();
        // Must come before createInstance below, which reads this field through
        // getStaticApplicationContext.
        mContext = getApplicationContext();
        setUpMac();
        CookieSyncManager.createInstance(getStaticApplicationContext());

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(false);

        // Runs before D360Helper.init.
        BaseUrlConfigurator.configureBaseUrl();
        DebugingUtils.shouldDebug = BuildConfig.DEBUG;

        // Must run before sendFirstInstallEvent, which sends its event through this helper.
        D360Helper.init(this, getApplicationContext());
        sendFirstInstallEvent();
    }

    public void registerActiveActivity() {
        activitiesInOnResumeState++;
    }

    public void resetActiveActivities() {
        activitiesInOnResumeState = 0;
    }

    public boolean splashScreenHadBeenDisplayed(){
        return splashScreenHadBeenDisplayed;
    }

    public void unRegisterActiveActivity() {
        activitiesInOnResumeState--;
    }

    private void enableCrashlytics() {
        Fabric.with(this, new Crashlytics());
    }

    private String generateMAC(){
        WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        String macAddress = wifiInf.getMacAddress();

        return macAddress;
    }

    /**
     * A first install is detected when firstInstallTime equals lastUpdateTime, which holds only
     * until the first update; the preference flag also stops the event from being resent on later
     * launches.
     */
    private void sendFirstInstallEvent() {
        //check if it's the first start of the app
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info can't be read, the error is logged and packageInfo stays null,
            // so no event is sent.
            DebugingUtils.e(this, e.getMessage(), e);
        }
        if (packageInfo != null
                && packageInfo.firstInstallTime == packageInfo.lastUpdateTime) {
            if (!Preferences.getBoolean(NEW_APP_USER_EVENT_SENT)) {
                HashMap<String, Object> parameters = new HashMap<>(1);
                parameters.put(getString(R.string.d360_new_app_user_parameter_name), true);
                D360Helper.sendCustomEvent(getString(R.string.d360_new_app_user_event_name), parameters);
                // Flushes the queued event right away instead of waiting for the library's own
                // batching.
                D360.events().flush();
                Preferences.putBoolean(NEW_APP_USER_EVENT_SENT, true);
            }
        }
    }

    /**
     * Replaces a null result, so getMAC returns a non-null string after onCreate.
     */
    private void setUpMac(){
        MAC = generateMAC();
        if(MAC == null){
            MAC = "00:00:00:00:00:00";
        }
    }

}
