/*
 * Collects a snapshot of the current device's locale, time zone, hardware, OS, network,
 * advertising id, notification, battery, screen and carrier state, and serializes it to a
 * JSONObject. Instances can only be created through the nested Builder. Its build method reads
 * each value once from the platform and the SDK utility classes and stores it through chained
 * private setters. toJson then reads the fields back through private getters and writes them under
 * fixed snake_case keys. The snapshot is never refreshed after build, so current values need a new
 * build call.
 */
package com.zenleren.sdk.network.d360.event.model;

import android.content.Context;
import android.os.Build;

import com.zenleren.sdk.storage.KeyValueStorage;
import com.zenleren.sdk.utils.AdidInfo;
import com.zenleren.sdk.utils.BatteryUtil;
import com.zenleren.sdk.utils.CarrierUtil;
import com.zenleren.sdk.utils.ConnectionInfo;
import com.zenleren.sdk.utils.DisplayUtil;
import com.zenleren.sdk.utils.NotificationsUtil;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Device {

  /**
   * JSON key names. The screen size goes under the single-letter keys w and h rather than a nested
   * object.
   */
  private static final String JSON_LOCALE = "locale";
  private static final String JSON_TIME_ZONE = "time_zone";
  private static final String JSON_MANUFACTURER = "manufacturer";
  private static final String JSON_PHONE_MODEL = "phone_model";
  private static final String JSON_OS_VERSION = "os_version";
  private static final String JSON_OS_NAME = "os_name";
  private static final String JSON_NETWORK_CONNECTION_TYPE = "network_connection_type";
  private static final String JSON_IFA = "ifa";
  private static final String JSON_IFA_TRACKING_ENABLED = "ifa_tracking_enabled";
  private static final String JSON_NOTIFICATION_TYPES = "notification_types";
  private static final String JSON_NOTIFICATION_REGISTERED = "notification_registered";
  private static final String JSON_BATTERY_LEVEL = "battery_level";
  private static final String JSON_BATTERY_CHARGING = "battery_charging";
  private static final String JSON_WH_WIDTH = "w";
  private static final String JSON_WH_HEIGHT = "h";
  private static final String JSON_CARRIER_COUNTRY = "carrier_country";
  private static final String JSON_CARRIER_NAME = "carrier_name";

  private String mLocale;
  private String mTimeZone;
  private String mManufacturer;
  private String mPhoneModel;
  private String mOsVersion;
  private String mOsName;
  private String mNetworkConnectionType;
  private String mAdId;
  /**
   * Boxed so it can stay null. toJson then leaves the tracking flag out, because org.json's put
   * removes a key whose value is null.
   */
  private Boolean mAdIdTrackingEnabled;
  private String mBatteryLevel;
  private int mIsBatteryCharging;
  private byte mNotificationTypes;
  /**
   * Stays false unless the Builder was given a KeyValueStorage that holds a push token.
   */
  private boolean mNotificationRegistered;
  private int mScreenHeight;
  private int mScreenWidth;
  private String mCarrierCountry;
  private String mCarrierName;

  /**
   * Private so that every Device comes from Builder.build, which fills all fields in one pass.
   */
  private Device() {
  }

  private String getLocale() {
    return mLocale;
  }

  private String getTimeZone() {
    return mTimeZone;
  }

  private String getManufacturer() {
    return mManufacturer;
  }

  private String getPhoneModel() {
    return mPhoneModel;
  }

  private String getOsVersion() {
    return mOsVersion;
  }

  private String getOsName() {
    return mOsName;
  }

  private String getNetworkConnectionType() {
    return mNetworkConnectionType;
  }

  private String getAdId() {
    return mAdId;
  }

  private Boolean getAdIdTrackingEnabled() {
    return mAdIdTrackingEnabled;
  }

  private Device setLocale(String locale) {
    mLocale = locale;
    return this;
  }

  private Device setTimeZone(String timeZone) {
    mTimeZone = timeZone;
    return this;
  }

  private Device setManufacturer(String manufacturer) {
    mManufacturer = manufacturer;
    return this;
  }

  private Device setPhoneModel(String phoneModel) {
    mPhoneModel = phoneModel;
    return this;
  }

  private Device setOsVersion(String osVersion) {
    mOsVersion = osVersion;
    return this;
  }

  private Device setOsName(String osName) {
    mOsName = osName;
    return this;
  }

  private Device setNetworkConnectionType(String networkConnectionType) {
    mNetworkConnectionType = networkConnectionType;
    return this;
  }

  private Device setAdId(String adId) {
    mAdId = adId;
    return this;
  }

  private Device setAdIdTrackingEnabled(Boolean adIdTrackingEnabled) {
    mAdIdTrackingEnabled = adIdTrackingEnabled;
    return this;
  }

  private byte getNotificationTypes() {
    return mNotificationTypes;
  }

  private Device setNotificationTypes(byte notificationTypes) {
    mNotificationTypes = notificationTypes;
    return this;
  }

  private boolean isNotificationRegistered() {
    return mNotificationRegistered;
  }

  private Device setNotificationRegistered(boolean notificationRegistered) {
    mNotificationRegistered = notificationRegistered;
    return this;
  }

  private String getBatteryLevel() {
    return mBatteryLevel;
  }

  private Device setBatteryLevel(String batteryLevel) {
    mBatteryLevel = batteryLevel;
    return this;
  }

  private int getIsBatteryCharging() {
    return mIsBatteryCharging;
  }

  private Device setIsBatteryCharging(int isBatteryCharging) {
    mIsBatteryCharging = isBatteryCharging;
    return this;
  }

  private int getScreenHeight() {
    return mScreenHeight;
  }

  private Device setScreenHeight(int screenHeight) {
    mScreenHeight = screenHeight;
    return this;
  }

  private int getScreenWidth() {
    return mScreenWidth;
  }

  private Device setScreenWidth(int screenWidth) {
    mScreenWidth = screenWidth;
    return this;
  }

  private String getCarrierCountry() {
    return mCarrierCountry;
  }

  private Device setCarrierCountry(String carrierCountry) {
    mCarrierCountry = carrierCountry;
    return this;
  }

  private String getCarrierName() {
    return mCarrierName;
  }

  private Device setCarrierName(String carrierName) {
    mCarrierName = carrierName;
    return this;
  }

  /**
   * Writes every field under its key constant. String and Boolean fields that are null are dropped
   * by put, so those keys are absent rather than JSON null. Empty strings are still written,
   * except for the two carrier fields below. Primitive fields are always present, with 0 or false
   * when never set.
   */
  public JSONObject toJson() throws JSONException {
    JSONObject deviceJson = new JSONObject();
    deviceJson.put(JSON_LOCALE, getLocale());
    deviceJson.put(JSON_TIME_ZONE, getTimeZone());
    deviceJson.put(JSON_MANUFACTURER, getManufacturer());
    deviceJson.put(JSON_PHONE_MODEL, getPhoneModel());
    deviceJson.put(JSON_OS_VERSION, getOsVersion());
    deviceJson.put(JSON_OS_NAME, getOsName());
    deviceJson.put(JSON_NETWORK_CONNECTION_TYPE, getNetworkConnectionType());
    deviceJson.put(JSON_IFA, getAdId());
    deviceJson.put(JSON_IFA_TRACKING_ENABLED, getAdIdTrackingEnabled());
    deviceJson.put(JSON_NOTIFICATION_TYPES, getNotificationTypes());
    deviceJson.put(JSON_NOTIFICATION_REGISTERED, isNotificationRegistered());
    deviceJson.put(JSON_BATTERY_CHARGING, getIsBatteryCharging());
    deviceJson.put(JSON_BATTERY_LEVEL, getBatteryLevel());
    deviceJson.put(JSON_WH_WIDTH, getScreenWidth());
    deviceJson.put(JSON_WH_HEIGHT, getScreenHeight());
    // Carrier country and name are written only when non-null and non-empty, so a device with no
    // carrier info yields no carrier keys at all.
    if (getCarrierCountry() != null && !getCarrierCountry().isEmpty()) {
      deviceJson.put(JSON_CARRIER_COUNTRY, getCarrierCountry());
    }
    if (getCarrierName() != null && !getCarrierName().isEmpty()) {
      deviceJson.put(JSON_CARRIER_NAME, getCarrierName());
    }
    return deviceJson;
  }

  /**
   * Builds a Device from live system state. Each build call queries the platform again, so two
   * builds can differ if, for example, the battery or connection changed in between.
   */
  public static class Builder {

    private final Context mContext;
    private KeyValueStorage mKeyValueStorage;

    /**
     * Package-private. A Builder made this way has no storage, so build leaves
     * notification_registered false.
     */
    Builder(Context context) {
      mContext = context;
    }

    public Builder(Context context, KeyValueStorage keyValueStorage) {
      this(context);
      mKeyValueStorage = keyValueStorage;
    }

    @SuppressWarnings("deprecation")
    public Device build() {
      // Joins language and country with an underscore. A default locale of English/United States
      // gives "en_US", and a locale without a country gives "en_" with a trailing underscore.
      String locale = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
      BatteryUtil batteryUtil = new BatteryUtil(mContext);
      DisplayUtil displayUtil = new DisplayUtil(mContext);
      CarrierUtil carrierUtil = new CarrierUtil(mContext);

      // Each setter returns the same Device, so the chain fills all fields on one object. The
      // helper objects created above are used only within this call.
      Device device = new Device()
              .setLocale(locale)
              .setTimeZone(TimeZone.getDefault().getID())
              .setManufacturer(Build.MANUFACTURER)
              .setNetworkConnectionType(ConnectionInfo.getCurrentStatus(mContext).toLowerCase())
              .setOsName("Android")
              .setOsVersion(Build.VERSION.RELEASE)
              .setPhoneModel(Build.MODEL)
              .setAdId(AdidInfo.getId(mContext))
              .setAdIdTrackingEnabled(AdidInfo.isTrackingEnabled(mContext))
              .setNotificationTypes(NotificationsUtil.areNotificationsEnabled(mContext))
              .setBatteryLevel(batteryUtil.getBatteryLevel())
              .setIsBatteryCharging(batteryUtil.isCharging())
              .setScreenWidth(displayUtil.getWidth())
              .setScreenHeight(displayUtil.getHeight())
              .setCarrierCountry(carrierUtil.getCountry())
              .setCarrierName(carrierUtil.getName());
      // The push-registration flag is derived, not stored: any non-null value under the
      // "PushToken" key, even an empty string, counts as registered.
      if (mKeyValueStorage != null) {
        device.setNotificationRegistered(mKeyValueStorage.getString("PushToken") != null);
      }
      return device;
    }
  }
}
