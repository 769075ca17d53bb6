package com.zenleren.sdk;

import android.support.annotation.Nullable;

import com.zenleren.sdk.core.SdkCore;
import com.zenleren.sdk.services.events.EventsController;
import com.zenleren.sdk.utils.D360Logger;

import java.util.HashMap;

/**
 * Event tracking service to track different types of events.
 */
public class D360EventService {

    private final String LOG_PREFIX = "D360EventService";

    private EventsController mEventsController;

    /**
     * The controller is looked up once and cached; a null result is not cached, so the lookup is
     * retried on every call until the SDK is initialized.
     */
    private EventsController getEventsController() {
        if (this.mEventsController == null) {
            if (SdkCore.getInstance().isInitialized()) {
                this.mEventsController = (EventsController) SdkCore.getInstance().getService("EventsController");
            }
            else {
                D360Logger.e("[D360EventService#getEventsController()] Calling events service before SDK initializes");
            }
        }

        return this.mEventsController;
    }

    /**
     * On event tracking disabled, any future events tracking attempt will won't register the vent on the database
     * @param trackingDisabled True to disable event tracking
     * @return Instance of self to concatenate chain methods
     */
    public D360EventService setEventTrackingDisabled(boolean trackingDisabled) {

        // Each public method checks initialization itself before calling getEventsController(), so
        // the controller is never dereferenced while it could still be null.
        if (SdkCore.getInstance().isInitialized()) {
            // The flag is stored on the controller's options, so it applies to every later event
            // logged through any method of this service.
            getEventsController().getEventsOptions().setTrackingDisabled(trackingDisabled);
        } else {
            D360Logger.e("[D360EventService#setEventTrackingDisabled()] Calling events service before SDK initializes");
        }
        // Returns this even when the SDK is not initialized and the flag was not applied, so
        // chained calls still compile and run.
        return this;
    }

    /**
     * Flush all events on local storage to the server. Might be very handy if the app is entering background.
     * Use with care because it might cause undesired network traffic.
     */
    public void flush() {

        if (SdkCore.getInstance().isInitialized()) {
            getEventsController().flushAllEvents();
        } else {
            D360Logger.e("[D360EventService#flush()] Calling events service before SDK initializes");
        }
    }

    /**
     * Manually log a custom event.
     * @param eventName The name of your custom event id
     * @param parameters A map of key value data for each event (can be null)
     */
    public void logCustomEvent(String eventName, @Nullable HashMap<String, Object> parameters) {

        if (SdkCore.getInstance().isInitialized()) {
            // Custom events go through logCustomEvent, while the predefined helpers below use
            // logAppCustomEvent with fixed "d360_app_" event names.
            getEventsController().logCustomEvent(eventName, parameters);
        } else {
            D360Logger.e("[D360EventService#logCustomEvent()] Calling events service before SDK initializes");
        }
    }

    /**
     * Manually log an add to cart event.
     * @param productIdentifier The unique product identifier of the product
     * @param productName The product name
     * @param productPrice The product price
     * @param currency The price currency
     * @param parameters A map of key value data for each event (can be null)
     */
    public void logAddToCart(String productIdentifier, @Nullable String productName, @Nullable Float productPrice, @Nullable String currency, @Nullable HashMap<String, Object> parameters) {

        if (SdkCore.getInstance().isInitialized()) {
            // A null map is replaced by a new one. A caller's map is written into directly, so the
            // caller sees the added keys afterwards.
            if (parameters == null) { parameters = new HashMap<>(); }
            // The fixed keys are put after the caller's data, so they overwrite any caller entry
            // with the same name, e.g. a caller "price" of 1 becomes the productPrice.
            parameters.put("item_identifier", productIdentifier);
            // Optional values are added only when non-null, so a missing name leaves no
            // "item_name" key rather than a null value.
            if (productName != null) { parameters.put("item_name", productName); }
            if (productPrice != null) { parameters.put("price", productPrice); }
            if (currency != null) { parameters.put("currency", currency); }
            final String eventName = "d360_app_shop_add_cart";
            getEventsController().logAppCustomEvent(eventName, parameters);

        } else {
            D360Logger.e("[D360EventService#logAddToCart()] Calling events service before SDK initializes");
        }
    }

    /**
     * Manually log a start checkout event.
     * @param totalCartPrice The total cart price
     * @param currency The price currency
     * @param itemCount The number of products in the cart (total quantity sumed from all products)
     * @param parameters A map of key value data for each event (can be null)
     */
    public void logStartCheckout(float totalCartPrice, @Nullable String currency, @Nullable Integer itemCount, @Nullable HashMap<String, Object> parameters) {

        if (SdkCore.getInstance().isInitialized()) {
            if (parameters == null) { parameters = new HashMap<>(); }
            // The price is a primitive float and is always present, even when it is 0.
            parameters.put("price", totalCartPrice);
            if (currency != null) { parameters.put("currency", currency); }
            if (itemCount != null) { parameters.put("item_count", itemCount); }
            final String eventName = "d360_app_shop_checkout";
            getEventsController().logAppCustomEvent(eventName, parameters);

        } else {
            D360Logger.e("[D360EventService#logStartCheckout()] Calling events service before SDK initializes");
        }
    }

    /**
     * Manually log a purchase event.
     * @param totalOrderPrice The total order price
     * @param currency The price currency
     * @param itemCount The number of products in the cart (total quantity sumed from all products)
     * @param parameters A map of key value data for each event (can be null)
     */
    public void logPurchase(float totalOrderPrice, @Nullable String currency, @Nullable Integer itemCount, @Nullable HashMap<String, Object> parameters) {

        if (SdkCore.getInstance().isInitialized()) {
            if (parameters == null) { parameters = new HashMap<>(); }
            // The same keys as logStartCheckout ("price", "currency", "item_count") are used; only
            // the event name tells a purchase apart from a checkout.
            parameters.put("price", totalOrderPrice);
            if (currency != null) { parameters.put("currency", currency); }
            if (itemCount != null) { parameters.put("item_count", itemCount); }
            final String eventName = "d360_app_shop_purchase";
            getEventsController().logAppCustomEvent(eventName, parameters);

        } else {
            D360Logger.e("[D360EventService#logPurchase()] Calling events service before SDK initializes");
        }
    }

    /**
     * Manually log a search event.
     * @param query The search query that the user performed
     * @param parameters A map of key value data for each event (can be null)
     */
    public void logSearch(String query, @Nullable HashMap<String, Object> parameters) {

        if (SdkCore.getInstance().isInitialized()) {
            if (parameters == null) { parameters = new HashMap<>(); }
            // The query is put even when it is null, unlike the optional arguments, which are
            // skipped when null.
            parameters.put("query", query);
            final String eventName = "d360_app_search";
            getEventsController().logAppCustomEvent(eventName, parameters);

        } else {
            D360Logger.e("[D360EventService#logSearch()] Calling events service before SDK initializes");
        }
    }

    /**
     * Manually log a user registration event.
     * @param registerMethod The method mechanism of user registration. E.g.: email, facebook, twitter, google...
     * @param parameters A map of key value data for each event (can be null)
     */
    public void logUserRegister(String registerMethod, @Nullable HashMap<String, Object> parameters) {

        if (SdkCore.getInstance().isInitialized()) {
            if (parameters == null) { parameters = new HashMap<>(); }
            parameters.put("method", registerMethod);
            final String eventName = "d360_app_user_register";
            getEventsController().logAppCustomEvent(eventName, parameters);

        } else {
            D360Logger.e("[D360EventService#logUserRegister()] Calling events service before SDK initializes");
        }
    }

    /**
     * Manually log a user login event.
     * @param loginMethod The method mechanism of user login. E.g.: email, facebook, twitter, google...
     * @param parameters A map of key value data for each event (can be null)
     */
    public void logUserLogin(String loginMethod, @Nullable HashMap<String, Object> parameters) {

        if (SdkCore.getInstance().isInitialized()) {
            if (parameters == null) { parameters = new HashMap<>(); }
            parameters.put("method", loginMethod);
            final String eventName = "d360_app_user_login";
            getEventsController().logAppCustomEvent(eventName, parameters);

        } else {
            D360Logger.e("[D360EventService#logUserLogin()] Calling events service before SDK initializes");
        }
    }

    /**
     * Manually log a subscription to content (article, issues...) event.
     * @param contentIdentifier The unique content identifier
     * @param contentName The content
     * @param length The subscription length, e.g.: 1 (month), 12 (year)...
     * @param parameters A map of key value data for each event (can be null)
     */
    public void logSubscriptionToContent(String contentIdentifier, @Nullable String contentName, @Nullable Integer length, @Nullable HashMap<String, Object> parameters) {

        if (SdkCore.getInstance().isInitialized()) {
            if (parameters == null) { parameters = new HashMap<>(); }
            parameters.put("item_identifier", contentIdentifier);
            if (contentName != null) { parameters.put("item_name", contentName); }
            if (length != null) { parameters.put("length", length); }
            final String eventName = "d360_app_subscription";
            getEventsController().logAppCustomEvent(eventName, parameters);

        } else {
            D360Logger.e("[D360EventService#logSubscriptionToContent()] Calling events service before SDK initializes");
        }
    }

    /**
     * Manually log an event for each time that the user starts a new level.
     * @param levelName The level name
     * @param parameters A map of key value data for each event (can be null)
     */
    public void logLevelStart(String levelName, @Nullable HashMap<String, Object> parameters) {

        if (SdkCore.getInstance().isInitialized()) {
            if (parameters == null) { parameters = new HashMap<>(); }
            // "name" is shared by level start and level end, so the two events can be matched by
            // level name.
            parameters.put("name", levelName);
            final String eventName = "d360_app_games_level_start";
            getEventsController().logAppCustomEvent(eventName, parameters);

        } else {
            D360Logger.e("[D360EventService#logLevelStart()] Calling events service before SDK initializes");
        }
    }

    /**
     * Manually log an event for each time that the user finishes a level.
     * @param levelName The level name
     * @param score The score obtained in the level
     * @param isSuccess Was the level successful (the success property meaning might vary on the app type)
     * @param parameters A map of key value data for each event (can be null)
     */
    public void logLevelEnd(String levelName, @Nullable Integer score, @Nullable Boolean isSuccess, @Nullable HashMap<String, Object> parameters) {

        if (SdkCore.getInstance().isInitialized()) {
            if (parameters == null) { parameters = new HashMap<>(); }
            parameters.put("name", levelName);
            if (score != null) { parameters.put("score", score); }
            // A Boolean false is still stored; only null leaves out the "success" key.
            if (isSuccess != null) { parameters.put("success", isSuccess); }
            final String eventName = "d360_app_games_level_end";
            getEventsController().logAppCustomEvent(eventName, parameters);

        } else {
            D360Logger.e("[D360EventService#logLevelEnd()] Calling events service before SDK initializes");
        }
    }

    /**
     * Manually log an event for each achievement.
     * @param achievementIdentifier The unique achievement identifier
     * @param parameters A map of key value data for each event (can be null)
     */
    public void logGameAchievement(String achievementIdentifier, @Nullable HashMap<String, Object> parameters) {

        if (SdkCore.getInstance().isInitialized()) {
            if (parameters == null) { parameters = new HashMap<>(); }
            parameters.put("identifier", achievementIdentifier);
            final String eventName = "d360_app_games_achievement";
            getEventsController().logAppCustomEvent(eventName, parameters);

        } else {
            D360Logger.e("[D360EventService#logGameAchievement()] Calling events service before SDK initializes");
        }
    }

    /**
     * Manually log an event to track viewed content.
     * @param viewName The content name that the user opened
     * @param sectionName The section that the content belongs to, eg: sports, football, home...
     * @param itemIdentifier The unique content identifier
     * @param itemName The name of the content that the user opened
     * @param parameters A map of key value data for each event (can be null)
     */
    public void logView(String viewName, @Nullable String sectionName, @Nullable String itemIdentifier, @Nullable String itemName, @Nullable HashMap<String, Object> parameters) {

        if (SdkCore.getInstance().isInitialized()) {
            if (parameters == null) { parameters = new HashMap<>(); }
            parameters.put("view_name", viewName);
            if (sectionName != null) { parameters.put("view_section", sectionName); }
            if (itemIdentifier != null) { parameters.put("item_identifier", itemIdentifier); }
            if (itemName != null) { parameters.put("item_name", itemName); }
            final String eventName = "d360_app_view";
            getEventsController().logAppCustomEvent(eventName, parameters);

        } else {
            D360Logger.e("[D360EventService#logView()] Calling events service before SDK initializes");
        }
    }

    /**
     * Manually log an event to track content rating.
     * @param value The value given to the content. E.g.: 5 (stars, max)
     * @param itemIdentifier The unique content identifier that the user rated. E.g.: the item viewed identifier
     * @param parameters A map of key value data for each event (can be null)
     */
    public void logRating(String value, @Nullable String itemIdentifier, @Nullable HashMap<String, Object> parameters) {

        if (SdkCore.getInstance().isInitialized()) {
            if (parameters == null) { parameters = new HashMap<>(); }
            // The rating is stored as the given String and is not parsed as a number, e.g. "5"
            // stays the string "5".
            parameters.put("rating", value);
            if (itemIdentifier != null) { parameters.put("item_identifier", itemIdentifier); }
            final String eventName = "d360_app_rating";
            getEventsController().logAppCustomEvent(eventName, parameters);

        } else {
            D360Logger.e("[D360EventService#logRating()] Calling events service before SDK initializes");
        }
    }

    /**
     * Manually log an event to track any setting that the user might have changed in the app.
     * @param settingName The setting that the user changed
     * @param oldValue The old value of the setting
     * @param newValue The new value of the setting
     * @param parameters A map of key value data for each event (can be null)
     */
    public void logSettingsUpdate(String settingName, @Nullable String oldValue, @Nullable String newValue, @Nullable HashMap<String, Object> parameters) {

        if (SdkCore.getInstance().isInitialized()) {
            if (parameters == null) { parameters = new HashMap<>(); }
            parameters.put("setting_name", settingName);
            if (oldValue != null) { parameters.put("old_value", oldValue); }
            if (newValue != null) { parameters.put("new_value", newValue); }
            final String eventName = "d360_app_setting_update";
            getEventsController().logAppCustomEvent(eventName, parameters);

        } else {
            D360Logger.e("[D360EventService#logSettingsUpdate()] Calling events service before SDK initializes");
        }
    }

    /**
     * Manually log an event to track the user location.
     * @param locationLatitude The user location latitude
     * @param locationLongitude The user location longitude
     * @param locationAltitude The user location altitude (can be null)
     * @param parameters A map of key value data for each event (can be null)
     */
    public void logLocation(double locationLatitude, double locationLongitude, @Nullable Double locationAltitude, @Nullable HashMap<String, Object> parameters) {

        if (SdkCore.getInstance().isInitialized()) {
            if (parameters == null) { parameters = new HashMap<>(); }
            // Latitude and longitude are primitives and are always sent; altitude is added only
            // when given.
            parameters.put("lat", locationLatitude);
            // The key is the string "long", not the Java type.
            parameters.put("long", locationLongitude);
            if (locationAltitude != null) { parameters.put("alt", locationAltitude); }
            final String eventName = "d360_app_track_location";
            getEventsController().logAppCustomEvent(eventName, parameters);

        } else {
            D360Logger.e("[D360EventService#logLocation()] Calling events service before SDK initializes");
        }
    }
}
