/*
 * Describes the host app and SDK for an outgoing payload: the package name, configured app id, app
 * instance id, app version name and code, and the SDK version. The nested Builder gathers these
 * from the Context, the tracking options and the instance-id helper, and toJson writes them under
 * fixed keys. Unlike Device, the setters are public, so callers may also fill or override fields
 * directly.
 */
package com.zenleren.sdk.network.d360.event.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zenleren.sdk.network.TrackingAdapterOptions;
import com.zenleren.sdk.network.d360.AppInstanceIdHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Environment {

  private static final String JSON_SDK_VERSION = "sdk_version";
  private static final String JSON_APP_VERSION = "app_version";
  private static final String JSON_APP_BUILD = "app_build";
  private static final String JSON_APP_STORE_ID = "app_store_id";
  private static final String JSON_APP_ID = "app_id";
  private static final String JSON_APP_INSTANCE_ID = "app_instance_id";

  private String mSdkVersion;
  private String mAppVersion;
  private int mAppBuild;
  private String mAppStoreId;
  private String mAppInstanceId;
  private String mAppId;

  public String getSdkVersion() {
    return mSdkVersion;
  }

  public String getAppVersion() {
    return mAppVersion;
  }

  public int getAppBuild() {
    return mAppBuild;
  }

  public String getAppStoreId() {
    return mAppStoreId;
  }

  public String getAppInstanceId() {
    return mAppInstanceId;
  }

  public String getAppId() {
    return mAppId;
  }

  public Environment setAppId(String appId) {
    mAppId = appId;
    return this;
  }

  public Environment setSdkVersion(String sdkVersion) {
    mSdkVersion = sdkVersion;
    return this;
  }

  public Environment setAppVersion(String appVersion) {
    mAppVersion = appVersion;
    return this;
  }

  public Environment setAppBuild(int appBuild) {
    mAppBuild = appBuild;
    return this;
  }

  public Environment setAppStoreId(String appStoreId) {
    mAppStoreId = appStoreId;
    return this;
  }

  public Environment setAppInstanceId(String appInstanceId) {
    mAppInstanceId = appInstanceId;
    return this;
  }

  /**
   * Null string fields are omitted by put, so a missing app id leaves no app_id key. app_build is
   * always present, and is 0 when the package lookup failed.
   */
  public JSONObject toJson() throws JSONException {
    JSONObject environmentJson = new JSONObject();
    environmentJson.put(JSON_SDK_VERSION, getSdkVersion());
    environmentJson.put(JSON_APP_VERSION, getAppVersion());
    environmentJson.put(JSON_APP_BUILD, getAppBuild());
    environmentJson.put(JSON_APP_STORE_ID, getAppStoreId());
    environmentJson.put(JSON_APP_ID, getAppId());
    environmentJson.put(JSON_APP_INSTANCE_ID, getAppInstanceId());
    return environmentJson;
  }

  public static class Builder {

    private Context mContext;
    private TrackingAdapterOptions mTrackingAdapterOptions;
    private AppInstanceIdHelper mAppInstanceIdHelper;

    public Builder(Context context, TrackingAdapterOptions trackingAdapterOptions, AppInstanceIdHelper appInstanceIdHelper) {
      mContext = context;
      mTrackingAdapterOptions = trackingAdapterOptions;
      mAppInstanceIdHelper = appInstanceIdHelper;
    }

    /**
     * Requires a non-null Context and AppInstanceIdHelper. Only the tracking options are
     * null-checked.
     */
    public Environment build() {
      Environment environment = new Environment();
      String appId = null;
      // Walks the options chain step by step. If the options, their SDK options or the app id is
      // null, appId stays null.
      if (mTrackingAdapterOptions != null
              && mTrackingAdapterOptions.getSdkOptions() != null
              && mTrackingAdapterOptions.getSdkOptions().getAppId() != null) {
        appId = mTrackingAdapterOptions.getSdkOptions().getAppId();
      }
      environment
              .setAppStoreId(mContext.getPackageName())
              .setAppId(appId)
              .setAppInstanceId(mAppInstanceIdHelper.getAppInstanceId())
              .setAppVersion(obtainAppVersion(mContext))
              .setAppBuild(obtainAppBuild(mContext))
              .setSdkVersion(obtainSdkVersion());

      return environment;
    }

    /**
     * Returns the package versionName, or an empty string when the lookup fails. The lookup runs
     * twice, once for the check and once for the read.
     */
    private String obtainAppVersion(Context context) {
      String appVersion = "";
      if (getPackageInfo(context) != null) {
        appVersion = getPackageInfo(context).versionName;
      }
      return appVersion;
    }

    /**
     * Same pattern as obtainAppVersion, falling back to 0 so app_build stays numeric.
     */
    private int obtainAppBuild(Context context) {
      int appBuild = 0;
      if (getPackageInfo(context) != null) {
        appBuild = getPackageInfo(context).versionCode;
      }
      return appBuild;
    }

    private String obtainSdkVersion() {
      return "3.1.3";
    }

    /**
     * Asks the PackageManager for this app's own package with no extra flags. A
     * NameNotFoundException is printed and turned into a null result, which the callers check.
     */
    private PackageInfo getPackageInfo(Context context) {
      PackageInfo pi = null;
      try {
        pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      return pi;
    }
  }

}
