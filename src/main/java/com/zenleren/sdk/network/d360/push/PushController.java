/*
 * Receives push data payloads and routes them by format. A v3 payload has a d360 object whose tr
 * object holds a usable pid. If it carries a non-empty notification and arrives from the message
 * listener while the app is not in the foreground, it is shown as a system notification. Otherwise
 * it is processed once per pid: a received event is logged, a tapped event too when it came from
 * the activity intent, and its action goes to ActionController. A v2 payload, with a true d360
 * flag and a senderId, is only reported as an incompatible-payload event, once per senderId. The
 * push token is stored in key-value storage and logged as an event.
 */
package com.zenleren.sdk.network.d360.push;

import android.content.Context;

import com.zenleren.sdk.network.d360.action.ActionController;
import com.zenleren.sdk.network.d360.action.context.ContextObserver;
import com.zenleren.sdk.network.d360.action.models.ActionChannel;
import com.zenleren.sdk.network.d360.action.models.ApplicationContext;
import com.zenleren.sdk.network.d360.push.models.PushNotification;
import com.zenleren.sdk.network.models.Event;
import com.zenleren.sdk.services.events.EventsController;
import com.zenleren.sdk.storage.KeyValueStorage;
import com.zenleren.sdk.utils.D360Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushController {

  private final String LOG_PREFIX = "PushController";
  /**
   * pid values of v3 messages already handled; kept only in memory, so duplicates are suppressed
   * for this instance's lifetime and the list grows with each new pid.
   */
  private final ArrayList<String> mExecutedV3Messages;
  /**
   * senderId values of v2 payloads already reported, with the same in-memory lifetime.
   */
  private final ArrayList<String> mExecutedV2Messages;
  private final NotificationService mNotificationService;
  private final EventsController mEventsController;
  private final ActionController mActionController;
  private final KeyValueStorage mKeyValueStorage;
  /**
   * Starts false and becomes true once this instance logs a token update event; it is not
   * persisted.
   */
  private boolean mHasBeenLogged;

  private static final String FIELD_PAYLOAD_D360 = "d360";
  private static final String FIELD_PAYLOAD_SENDER_ID = "senderId";
  private static final String FIELD_PAYLOAD_PUSH_ID = "pid";
  private static final String FIELD_PAYLOAD_TRACKING = "tr";
  private static final String FIELD_PAYLOAD_ACTION = "a";
  private static final String FIELD_PAYLOAD_NOTIFICATION = "notification";

  /**
   * Storage key for the token, followed by the two origin strings callers pass to
   * onMessageReceived; origin decides whether a notification is shown, whether a tap is logged and
   * how an openURL action is tagged.
   */
  public static final String PUSH_TOKEN_KEY = "PushToken";
  public static final String PUSH_ORIGIN_MESSAGE_LISTENER = "PushProvider.onMessageReceived";
  public static final String PUSH_ORIGIN_ACTIVITY_INTENT = "Activity.getIntent";

  public PushController(
      Context context,
      EventsController eventsController,
      ActionController actionController,
      KeyValueStorage keyValueStorage) {
    this.mExecutedV3Messages = new ArrayList<>();
    this.mExecutedV2Messages = new ArrayList<>();
    this.mNotificationService = new NotificationService(context);
    this.mEventsController = eventsController;
    this.mActionController = actionController;
    this.mKeyValueStorage = keyValueStorage;
  }

  /**
   * Stores the token before logging it, so getPushToken can return it when PushAppActivityCallback
   * re-logs it on app open.
   */
  public void registerPushToken(String token) {
    D360Logger.i("[PushController#registerPushToken()] The token to be registered: " + token);
    mKeyValueStorage.setString(PUSH_TOKEN_KEY, token);
    logEventPushTokenUpdate(token);
  }

  public String getPushToken() {
    return mKeyValueStorage.getString(PUSH_TOKEN_KEY);
  }

  public boolean hasBeenLogged() {
    return mHasBeenLogged;
  }

  /**
   * The payload must be non-null, since both checks call has on it. v3 is tried first, and the two
   * formats cannot both match: v3 needs d360 to be an object and v2 needs it to be a boolean.
   */
  public boolean isDialogPushMessage(JSONObject dataPayload) {
    String platformVersion = "unknown";
    boolean isDialogMessage;
    isDialogMessage = isV3Message(dataPayload);
    if (isDialogMessage) {
      platformVersion = "v3";
    } else {
      isDialogMessage = isV2Message(dataPayload);
      if (isDialogMessage) {
        platformVersion = "v2";
      }
    }
    D360Logger.d(
        "[PushController#isDialogPushMessage()] The push message was checked. "
            + "\nThe push was sent by 360dialog platform: "
            + String.valueOf(isDialogMessage)
            + "\nThe push message belongs to the platform: "
            + platformVersion);
    return isDialogMessage;
  }

  /**
   * Null payloads and payloads in neither format are ignored without a log; JSON errors in the v3
   * branch are logged, not thrown.
   */
  public void onMessageReceived(JSONObject dataPayload, String origin) {
    if (dataPayload == null) {
      return;
    }
    if (isV3Message(dataPayload)) {
      try {
        JSONObject pushPayload = dataPayload.getJSONObject(FIELD_PAYLOAD_D360);
        String logMessage =
            "The push message was received from: "
                + origin
                + "\nPush payload received: "
                + pushPayload.toString();
        boolean isPushNotification = isPushNotification(pushPayload);
        if (isPushNotification) {
          handlePushNotification(pushPayload, origin);
        } else {
          logMessage = logMessage + "\nSilent push.";
          handleV3Message(pushPayload, origin);
        }
        D360Logger.d("[PushController#onMessageReceived()] " + logMessage);
      } catch (JSONException e) {
        D360Logger.e("[PushController#onMessageReceived()] JSONException message: " + e.getMessage());
      }
    } else if (this.isV2Message(dataPayload)) {
      handleV2Message(dataPayload);
    }
  }


  /**
   * True only when notification is present as a non-empty object; an empty object or a non-object
   * value counts as silent.
   */
  boolean isPushNotification(JSONObject pushPayload) {
    boolean isNotification = false;
    JSONObject notification;
    if (pushPayload != null) {
      try {
        if (pushPayload.has(FIELD_PAYLOAD_NOTIFICATION)) {
          notification = pushPayload.getJSONObject(FIELD_PAYLOAD_NOTIFICATION);
          if (notification.length() > 0) { isNotification = true; }
        }
      } catch (JSONException e) {
        D360Logger.e("[PushController#isPushNotification()] JSONException message: " + e.getMessage());
      }
    }
    return isNotification;
  }

  private void handlePushNotification (JSONObject pushPayload, String origin) {
    boolean isInForeground;
    ApplicationContext appContext = ContextObserver.getInstance().getApplicationContext();
    String logMessage;

    isInForeground = appContext.getApplicationState() == ApplicationContext.ApplicationState.FOREGROUND;
    logMessage = "Application is in foreground: " + isInForeground;

    // Example: a payload that arrives through the message listener while the app is in the
    // background is shown. The same payload arriving in the foreground, or through
    // Activity.getIntent, is processed at once. Showing the notification logs no received event
    // and runs no action here.
    if(!isInForeground
            && origin != null
            && origin.contentEquals(PUSH_ORIGIN_MESSAGE_LISTENER)) {
      logMessage += "\nPush notification is shown.";
      showNotification(pushPayload);
    } else {
      logMessage += "\nPush notification is silent.";
      handleV3Message(pushPayload, origin);
    }
    D360Logger.d("[PushController#handlePushNotification()] " + logMessage);
  }

  private void showNotification (JSONObject pushPayload) {
    PushNotification pushNotification = PushNotification.fromJsonObject(pushPayload);
    if(pushNotification != null) {
      mNotificationService.create(pushNotification);
    } else {
      D360Logger.e("[D360GcmListenerService#onMessageReceived()] Can't create Notification from given payload");
    }
  }

  /**
   * Processes a v3 payload at most once per pid: a missing tr or pid makes getJSONObject or
   * getString throw and skips everything, and a pid seen before skips both events and the action.
   */
  private void handleV3Message(JSONObject pushPayload, String origin) {
    JSONObject trackingPayload;
    JSONObject actionPayload = null;
    String pushId;
    boolean canExecuteAction = false;

    if(pushPayload != null) {
      try {
        trackingPayload = pushPayload.getJSONObject(FIELD_PAYLOAD_TRACKING);
        pushId = trackingPayload.getString(FIELD_PAYLOAD_PUSH_ID);
        if(pushId != null && !mExecutedV3Messages.contains(pushId)) {
          logEventPushReceived(trackingPayload);
          canExecuteAction = true;
          // The pid is recorded before the action runs, so a payload whose action fails is not
          // retried.
          mExecutedV3Messages.add(pushId);
          // A tap is logged only for the activity-intent origin, after the received event.
          if(isPushOriginNotification(origin)) {
            logEventNotificationTapped(trackingPayload);
          }
        }
      } catch (JSONException e) {
        D360Logger.e("[PushController#handleV3Message()] Error in data payload: " + e.getMessage());
      }
    }

    if(pushPayload != null && canExecuteAction) {
      try {
        // getJSONObject throws when a is missing or not an object, which leads to the warning
        // below, so no action is forwarded.
        actionPayload = pushPayload.getJSONObject(FIELD_PAYLOAD_ACTION);
        if (actionPayload != null){
          // Only openURL actions get an origin field, telling ActionController whether the push
          // arrived by tap or as data; any other origin adds nothing.
          boolean isOpenUrlAction = actionPayload.optString("n").contentEquals("openURL");
          if (isOpenUrlAction) {
            if (isPushOriginNotification(origin)) {
              actionPayload.put("origin", "origin notification");
            } else if(isPushOriginData(origin)) {
              actionPayload.put("origin", "origin data");
            }
          }
        }
        ActionChannel actionChannel = ActionChannel.PUSH;
        if(actionPayload != null) {
          mActionController.onActionReceived(actionPayload.toString(), actionChannel);
        }
      } catch (JSONException e) {
        D360Logger.w("[PushController#handleV3Message()] Warning in data payload: There is not \"action\" field");
      }
    } else {
      D360Logger.d("[PushController#handleV3Message()] The received payload is empty or was already executed");
    }
  }

  private boolean isPushOriginNotification(String origin) {
    return isValidOrigin(origin)
            && origin.contentEquals(PUSH_ORIGIN_ACTIVITY_INTENT);
  }

  private boolean isPushOriginData(String origin) {
    return isValidOrigin(origin)
            && origin.contentEquals(PUSH_ORIGIN_MESSAGE_LISTENER);
  }

  /**
   * Accepts only the two origin constants; null or any other string is invalid.
   */
  private boolean isValidOrigin(String origin){
    return origin != null &&
        (origin.contentEquals(PUSH_ORIGIN_MESSAGE_LISTENER) || origin.contentEquals(PUSH_ORIGIN_ACTIVITY_INTENT));
  }

  /**
   * Reports a v2 payload as a d360_payload_not_compatible event carrying the whole payload, and
   * runs no action. Deduplication keys on senderId, so while this instance lives only the first
   * payload per sender id is reported.
   */
  private void handleV2Message(JSONObject dataPayload) {
    boolean canExecuteAction = false;

    try {
      String senderId = dataPayload.getString(FIELD_PAYLOAD_SENDER_ID);
      if(senderId != null && !mExecutedV2Messages.contains(senderId)) {
        canExecuteAction = true;
        mExecutedV2Messages.add(senderId);
      }
    } catch (JSONException e) {
      D360Logger.e("[PushController#handleV2Message()] JSONException caught. Message: " + e.getMessage());
    }

    if(canExecuteAction) {
      HashMap<String, Object> properties = new HashMap<>();
      properties.put("original_payload", dataPayload);
      Event event = mEventsController.buildInternalEvent("d360_payload_not_compatible", properties);
      mEventsController.logInternalEvent(event);
    } else {
      D360Logger.d("[PushController#handleV2Message()] The received payload is empty or was already executed");
    }
  }

  private boolean isV2Message(JSONObject dataPayload) {
    boolean isD360Message = false;

    // Both keys must exist and d360 must read as a boolean; for example d360 true with any
    // senderId matches, while a d360 object makes getBoolean throw and yields false.
    if(dataPayload.has(FIELD_PAYLOAD_D360) && dataPayload.has(FIELD_PAYLOAD_SENDER_ID)) {
      try {
        isD360Message = dataPayload.getBoolean(FIELD_PAYLOAD_D360);
      } catch (JSONException e) {
        D360Logger.d("[PushController#isV2Message()] JSONException message: " + e.getMessage());
      }
    }

    return isD360Message;
  }

  private boolean isV3Message(JSONObject dataPayload) {
    boolean isD360Message = false;
    JSONObject trackingPayload;
    String pushId;

    if(dataPayload.has(FIELD_PAYLOAD_D360)) {
      try {
        trackingPayload = dataPayload
                .getJSONObject(FIELD_PAYLOAD_D360)
                .getJSONObject(FIELD_PAYLOAD_TRACKING);
        if(trackingPayload.has(FIELD_PAYLOAD_PUSH_ID)){
          pushId = trackingPayload.getString(FIELD_PAYLOAD_PUSH_ID);
          // A pid that is empty or reads as the text null is rejected, so such payloads are
          // neither v3 nor, having a d360 object, v2.
          if (pushId != null && !pushId.isEmpty() && !"null".contentEquals(pushId)) {
            isD360Message = true;
          }
        }
      } catch (JSONException e) {
        D360Logger.d("[PushController#isV3Message()] JSONException message: " + e.getMessage());
      }
    }

    return isD360Message;
  }

  /**
   * Package-private so PushAppActivityCallback can re-log the stored token; every call logs a
   * fresh event and sets the logged flag.
   */
  void logEventPushTokenUpdate(String token) {
    HashMap<String, Object> properties = new HashMap<>();
    properties.put("device_token", token);
    Event event = mEventsController.buildInternalEvent("d360_push_token_update", properties);
    mEventsController.logInternalEvent(event);
    mHasBeenLogged = true;
    logSdkPushToken(token);
  }

  private void logSdkPushToken(String pushToken) {
    if (pushToken != null) {
      final String message = " \n \n" +
              "##################################### SDK push token #################################################" +
              "\n   " + pushToken +
              "\n" +
              "######################################################################################################" +
              "\n \n";
      D360Logger.i(message);
    }
  }

  private void logEventPushReceived(JSONObject trackingPayload) {
    HashMap<String, Object> properties = new HashMap<>();
    properties.put(FIELD_PAYLOAD_TRACKING, trackingPayload);
    Event event = mEventsController.buildInternalEvent("d360_push_received", properties);
    mEventsController.logInternalEvent(event);
  }

  private void logEventNotificationTapped(JSONObject trackingPayload) {
    HashMap<String, Object> properties = new HashMap<>();
    properties.put(FIELD_PAYLOAD_TRACKING, trackingPayload);
    Event event = mEventsController.buildInternalEvent("d360_notification_tapped", properties);
    mEventsController.logInternalEvent(event);
  }

}
