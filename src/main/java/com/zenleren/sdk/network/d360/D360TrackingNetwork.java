/*
 * Builds the 360 tracking network from services taken out of a dependency container. It wires
 * registration storage, an app-instance id helper, event response parsers keyed by event type,
 * action dispatcher creators keyed by action name, and the overlay, action and push controllers.
 * initNetwork must run before postInitNetwork, because the latter uses the helper and registration
 * manager created there and casts the adapter that initNetwork sets last. shutdown clears the
 * parsers in EventParserFactory and shuts down the adapter when one is set. updateChannel sends a
 * channel's name and opt-in value as an internal event.
 */
package com.zenleren.sdk.network.d360;

import android.content.Context;

import com.zenleren.sdk.D360Channel;
import com.zenleren.sdk.core.Container;
import com.zenleren.sdk.network.AbstractNetwork;
import com.zenleren.sdk.network.TrackingAdapterOptions;
import com.zenleren.sdk.network.d360.action.AbstractActionDispatcher;
import com.zenleren.sdk.network.d360.action.ActionController;
import com.zenleren.sdk.network.d360.action.ActionDispatcherFactory;
import com.zenleren.sdk.network.d360.action.ActionReporter;
import com.zenleren.sdk.network.d360.action.context.ContextObserver;
import com.zenleren.sdk.network.d360.action.dispatcher.OpenUrlDispatcher;
import com.zenleren.sdk.network.d360.action.dispatcher.OverlayDispatcher;
import com.zenleren.sdk.network.d360.action.dispatcher.PingDispatcher;
import com.zenleren.sdk.network.d360.action.models.Action;
import com.zenleren.sdk.network.d360.event.model.EventType;
import com.zenleren.sdk.network.d360.event.response.EventParserFactory;
import com.zenleren.sdk.network.d360.event.response.parser.DefaultEventParser;
import com.zenleren.sdk.network.d360.event.response.parser.RegistrationEventParser;
import com.zenleren.sdk.network.d360.overlay.OverlayController;
import com.zenleren.sdk.network.d360.push.PushController;
import com.zenleren.sdk.network.models.Event;
import com.zenleren.sdk.services.appactivity.AppActivityWatcher;
import com.zenleren.sdk.services.events.EventsController;
import com.zenleren.sdk.services.openurl.UrlController;
import com.zenleren.sdk.storage.KeyValueStorage;
import com.zenleren.sdk.storage.sql.SQLiteDatabaseController;
import com.zenleren.sdk.utils.D360Logger;

import java.util.HashMap;

public class D360TrackingNetwork extends AbstractNetwork {

  public static final String NAME = "360 Tracking";

  private EventsController mEventsController;
  private RegistrationManager mRegistrationManager;
  private AppInstanceIdHelper mAppInstanceIdHelper;
  private PushController mPushController;
  private OverlayController mOverlayController;
  private ActionController mActionController;

  public D360TrackingNetwork(TrackingAdapterOptions trackingAdapterOptions) {
    super(trackingAdapterOptions);
  }

  @Override
  public void initNetwork(Context context, Container dependencyInjection) {
    // ContextObserver is a singleton, and ActionController later reads the current
    // ApplicationContext from this same instance when validating dispatchers, so it must be
    // registered for app-state callbacks here.
    AppActivityWatcher appActivityWatcher = (AppActivityWatcher) dependencyInjection.get("AppActivityWatcher");
    appActivityWatcher.addAppStateCallback(ContextObserver.getInstance());

    KeyValueStorage keyValueStorage = (KeyValueStorage) dependencyInjection.get("KeyValueStorage");
    // This second storage holds SDK v2 data; RegistrationManager reads the v2 "installId" from it
    // when it builds the registration event.
    KeyValueStorage v2SharedPreferences = (KeyValueStorage) dependencyInjection.get("v2SharedPreferences");
    mAppInstanceIdHelper = new AppInstanceIdHelper(keyValueStorage);
    SQLiteDatabaseController databaseController = (SQLiteDatabaseController) dependencyInjection.get("DatabaseController");

    mEventsController = (EventsController) dependencyInjection.get("EventsController");
    mRegistrationManager = new RegistrationManager(mEventsController, keyValueStorage, v2SharedPreferences);

    D360TrackingAdapter trackingAdapter = new D360TrackingAdapter(context, dependencyInjection, getTrackingAdapterOptions(), mRegistrationManager, mAppInstanceIdHelper);

    RegistrationEventParser registrationEventParser = new RegistrationEventParser(mRegistrationManager, context);
    DefaultEventParser defaultEventParser = new DefaultEventParser(databaseController, mRegistrationManager);
    // EventParserFactory is used statically, so these registrations are global rather than per
    // instance until shutdown removes them. SDK_REGULAR and CUSTOM share one DefaultEventParser
    // instance.
    EventParserFactory.addEventResponseParser(EventType.SDK_REGISTRATION, registrationEventParser);
    EventParserFactory.addEventResponseParser(EventType.SDK_REGULAR, defaultEventParser);
    EventParserFactory.addEventResponseParser(EventType.CUSTOM, defaultEventParser);


    // A single ActionReporter serves every action. ActionController attaches it to each dispatcher
    // it creates, and both the overlay controller and the push controller receive this same
    // ActionController.
    ActionReporter actionReporter = new ActionReporter(mEventsController);
    mActionController = new ActionController(actionReporter);
    mOverlayController = new OverlayController(context, mEventsController, mActionController);

    // The variable is final so the anonymous creators below can capture it. Each creator builds a
    // fresh dispatcher per action and ignores its Action argument, because ActionController
    // attaches the action afterwards. Registering a name again replaces the earlier creator.
    final UrlController urlController = (UrlController) dependencyInjection.get("UrlController");
    ActionDispatcherFactory.registerCreator("ping", new ActionDispatcherFactory.DispatcherCreator() {
      @Override
      public AbstractActionDispatcher create(Action action) {
        // mEventsController is read through the enclosing instance when create runs, not copied at
        // registration time.
        return new PingDispatcher(mEventsController);
      }
    });
    ActionDispatcherFactory.registerCreator("overlay", new ActionDispatcherFactory.DispatcherCreator() {
      @Override
      public AbstractActionDispatcher create(Action action) {
        return new OverlayDispatcher(mOverlayController);
      }
    });
    ActionDispatcherFactory.registerCreator("openURL", new ActionDispatcherFactory.DispatcherCreator() {
      @Override
      public AbstractActionDispatcher create(Action action) {
        return new OpenUrlDispatcher(urlController);
      }
    });

    mPushController = new PushController(context, mEventsController, mActionController, keyValueStorage);

    // This is set last because postInitNetwork casts getTrackingAdapter() to D360TrackingAdapter
    // and needs it already in place.
    setTrackingAdapter(trackingAdapter);
  }

  @Override
  public void postInitNetwork() {
    // Creates an instance id when none is held yet; otherwise it loads the existing one.
    if (!mAppInstanceIdHelper.hasPersistentInstanceId()) {
      mAppInstanceIdHelper.createAppInstanceId();
    } else {
      mAppInstanceIdHelper.retrieveAppInstanceId();
    }
    // Prints the device id in a banner at info level; nothing is logged while RegistrationManager
    // returns null for the device id.
    logSdkValues();

    ((D360TrackingAdapter) getTrackingAdapter()).cleanEvents();
  }

  @Override
  public String getNetworkName() {
    return NAME;
  }

  @Override
  public void shutdown() {
    EventParserFactory.removeEventResponseParsers();

    // This guard covers a shutdown that runs when initNetwork never set an adapter.
    if (getTrackingAdapter() != null) {
      getTrackingAdapter().shutdown();
    }
  }

  @Override
  public void updateChannel(D360Channel channel) {
    // For example, a channel named "push" with opt-in value v is sent as event
    // "d360_channel_settings" with data {channel: {type: "push", opted_in: v}}.
    HashMap<String, Object> channelData = new HashMap<>();
    channelData.put("type", channel.getName());
    channelData.put("opted_in", channel.getOptIn());

    HashMap<String, Object> eventData = new HashMap<>();
    eventData.put("channel", channelData);
    Event settingsEvent = mEventsController.buildInternalEvent("d360_channel_settings", eventData);
    mEventsController.logInternalEvent(settingsEvent);
  }

  private void logSdkValues() {
    final String deviceId = mRegistrationManager.getDeviceId();

    if (deviceId != null) {
      D360Logger.i(" \n \n"
              + "##################################### SDK device id #################################################\n"
              + "   " + deviceId + "\n"
              + "#####################################################################################################\n \n"
      );
    }
  }

  public PushController getPushController() {
    return mPushController;
  }

  public ActionController getActionController() {
    return mActionController;
  }

  public OverlayController getOverlayController() {
    return mOverlayController;
  }

}
