package com.zenleren.sdk.network.d360;

import com.zenleren.sdk.network.models.Event;
import com.zenleren.sdk.services.events.EventsController;
import com.zenleren.sdk.storage.KeyValueStorage;

import java.util.HashMap;

/**
 * This class wraps handling of SDK registration data and provides an internal event for the current registration status.
 */
public class RegistrationManager {

  // API token received during registration.
  private final static String API_TOKEN_KEY = "ApiToken";

  // device id of this installation.
  private final static String DEVICE_ID_KEY = "DeviceId";

  // installId used in SDK v2. Sent along with the registration event.
  private final static String V2_APP_INSTANCE_ID_KEY = "installId";

  private EventsController mEventsController;

  private KeyValueStorage mKeyValueStorage;

  // holds the data from SDK v2. The v2 installId is read from there.
  private KeyValueStorage mV2SharedPreferences;

  public RegistrationManager(EventsController eventsController, KeyValueStorage keyValueStorage, KeyValueStorage v2SharedPreferences) {
    mEventsController = eventsController;
    mKeyValueStorage = keyValueStorage;
    mV2SharedPreferences = v2SharedPreferences;
  }

  /**
   * Builds the d360_register event, adding the v2 install id only when v2 storage exists and the
   * id is non-empty.
   */
  public Event createRegistrationEvent() {
    HashMap<String, Object> eventData = new HashMap<>();

    String v2AppInstanceId = mV2SharedPreferences != null ? mV2SharedPreferences.getString(V2_APP_INSTANCE_ID_KEY) : null;

    if (mV2SharedPreferences != null && v2AppInstanceId != null && !v2AppInstanceId.isEmpty()) {
      eventData.put("v2_app_instance_id", v2AppInstanceId);
    }

    return mEventsController.buildInternalEvent("d360_register", eventData);
  }

  /**
   * Registered means both the API token and the device id are stored; having only one of them
   * counts as unregistered.
   */
  public boolean isRegistered() {
    return hasApiToken() && hasDeviceId();
  }

  public String getApiToken() {
    return mKeyValueStorage.getString(API_TOKEN_KEY);
  }

  /**
   * Token and device id live in the main storage, while the v2 id lives in separate v2 storage.
   */
  public void setApiToken(String apiToken) {
    mKeyValueStorage.setString(API_TOKEN_KEY, apiToken);
  }

  public void resetApiToken() {
    mKeyValueStorage.remove(API_TOKEN_KEY);
  }

  public String getDeviceId() {
    return mKeyValueStorage.getString(DEVICE_ID_KEY);
  }

  public void setDeviceId(String deviceId) {
    mKeyValueStorage.setString(DEVICE_ID_KEY, deviceId);
  }

  public void resetDeviceId() {
    mKeyValueStorage.remove(DEVICE_ID_KEY);
  }

  /**
   * Unlike createRegistrationEvent, this has no null check, so it throws when no v2 storage was
   * supplied.
   */
  public void removeV2Data() {
    mV2SharedPreferences.remove(V2_APP_INSTANCE_ID_KEY);
  }

  /**
   * Only null counts as missing; an empty stored string counts as present.
   */
  private boolean hasApiToken() {
    return mKeyValueStorage.getString(API_TOKEN_KEY) != null;
  }

  private boolean hasDeviceId() {
    return mKeyValueStorage.getString(DEVICE_ID_KEY) != null;
  }
}
