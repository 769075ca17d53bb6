package com.zenleren.sdk.core;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zenleren.sdk.D360Options;
import com.zenleren.sdk.network.NetworkController;
import com.zenleren.sdk.network.TrackingAdapterOptions;
import com.zenleren.sdk.network.d360.D360TrackingNetwork;
import com.zenleren.sdk.network.d360.push.PushAppActivityCallback;
import com.zenleren.sdk.network.d360.push.PushController;
import com.zenleren.sdk.services.appactivity.AppActivityEventsCallback;
import com.zenleren.sdk.services.appactivity.AppActivityWatcher;
import com.zenleren.sdk.services.crypto.HashingEngine;
import com.zenleren.sdk.services.crypto.HashingException;
import com.zenleren.sdk.services.crypto.provider.HmacSha512;
import com.zenleren.sdk.services.events.EventsController;
import com.zenleren.sdk.services.events.ExternalPropertiesController;
import com.zenleren.sdk.services.openurl.UrlController;
import com.zenleren.sdk.services.session.SessionAppActivityCallback;
import com.zenleren.sdk.services.session.SessionController;
import com.zenleren.sdk.services.session.SessionEventsReceiver;
import com.zenleren.sdk.storage.KeyValueStorage;
import com.zenleren.sdk.storage.sql.SQLiteDatabaseController;
import com.zenleren.sdk.utils.D360Logger;

/**
 * Class to initialize the SDK using its entry point -- the init() method.
 * Contains and transfers all services with their configuration.
 * The sole purpose of this class is to initialise the SDK and to be the service-layer.
 * Nothing else should happen inside this class!
 */
public class SdkCore {

    private static final String BROADCAST_ACTION_PREFIX = "com.zenleren.sdk.core.SdkCore";
    /**
     * Receivers match on this exact action string. SdkCoreBroadcastReceiver compares against it
     * with equals().
     */
    public static final String BROADCAST_ACTION_SHUTDOWN = BROADCAST_ACTION_PREFIX + ":shutdown";

    private static final String LOG_PREFIX = "SdkCore";

    private Context mContext;
    private D360Options mSdkOptions;
    private Container mContainer;

    // set once the SDK has been started, cleared on shutdown
    private static boolean sInitialized = false;

    /**
     * Holder idiom: the instance is created when getInstance() is first called, and class loading
     * makes that creation thread-safe.
     */
    private static class SingletonHolder {
        public static final SdkCore sInstance = new SdkCore();
    }

    private SdkCore() {
        this.mContainer = new Container();
    }

    /**
     * Get the only instance of this class.
     *
     * @return SdkCore instance
     */
    public static SdkCore getInstance() {
        return SdkCore.SingletonHolder.sInstance;
    }

    /**
     * Setup the SDK options instance.
     *
     * @param sdkOptions SDK options to setup
     * @return SdkCore instance itself
     */
    public SdkCore setSkdOptions(D360Options sdkOptions) {
        this.mSdkOptions = sdkOptions;
        return this;
    }

    /**
     * Get the SDK options instance.
     *
     * @return SDK options instance
     */
    public D360Options getSdkOptions() {
        return this.mSdkOptions;
    }

    /**
     * Setup the application context instance.
     *
     * @param context Application context to setup
     * @return SdkCore instance itself
     */
    public SdkCore setContext(Context context) {
        this.mContext = context;
        return this;
    }

    /**
     * Returns the application Context instance.
     *
     * @return Context instance
     */
    public Context getContext() {
        return this.mContext;
    }

    /**
     * The entry point to initialize the SDK with its services and external dependencies.
     * This method has to be called at some point or the SDK won't work.
     */
    public void init() {
        // A missing options object is only logged. startSdk() still runs, and the session and
        // events loaders will then throw when they read the options.
        if (this.getSdkOptions() != null) {
            D360Logger.getInstance().setSeverity(this.getSdkOptions().getLoggingSeverity());
        } else {
            D360Logger.e("[" + LOG_PREFIX + "#init()] Fatal: SDK options object NULL!");
        }

        if (this.mContext != null) {
            // listen to the broadcast: shutdown SDK
            IntentFilter shutdownFilter = new IntentFilter();
            shutdownFilter.addAction(BROADCAST_ACTION_SHUTDOWN);
            // A new receiver is registered on each call, so calling init() twice would deliver
            // each shutdown broadcast twice.
            LocalBroadcastManager.getInstance(this.mContext).registerReceiver(new SdkCoreBroadcastReceiver(), shutdownFilter);
        }

        D360Logger.i("[" + LOG_PREFIX + "#init()] Starting the 360dialog SDK v3.1.3");

        // Registration has to come first, because startSdk() pulls services that only exist once
        // they are registered.
        this.initServices();
        this.startSdk();
    }

    /**
     * Get a service from the container.
     * See ServiceName class for all possible service names.
     *
     * @param serviceName Name of the service to get
     * @return instance
     */
    public Object getService(String serviceName) {
        return this.mContainer.get(serviceName);
    }

    /**
     * Instantiate all services to provide them via the getService() method and register them in the Container.
     */
    private void initServices() {

        // KEY-Value Storage API
        this.mContainer.registerService(ServiceName.KEY_VALUE_STORAGE, new Container.Injectable() {
            @Override
            public Object load() {
                return new KeyValueStorage(mContext, "D360settings");
            }
        });

        this.mContainer.registerService(ServiceName.V2_SHARED_PREFERENCES, new Container.Injectable() {
            @Override
            public Object load() {
                return new KeyValueStorage(mContext, "D360Preferences");
            }
        });

        // SQLite Database Storage
        this.mContainer.registerService(ServiceName.DATABASE_CONTROLLER, new Container.Injectable() {
            @Override
            public Object load() {
                SQLiteDatabaseController databaseController = new SQLiteDatabaseController(
                    mContext,
                    "D360storage.db",
                    null,
                    1
                );
                // create the main tables if they don't exist yet
                databaseController.addTable(
                    "events",
                    "CREATE TABLE IF NOT EXISTS events(" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "eventId TEXT NOT NULL, " +
                        "payload TEXT NOT NULL, " +
                        "status INTEGER NOT NULL, " +
                        "priority INTEGER DEFAULT 0, " +
                        "errorCount INTEGER DEFAULT 0, " +
                        "nextTryAt INTEGER DEFAULT 0, " +
                        "createdAt INTEGER NOT NULL, " +
                        "updatedAt INTEGER DEFAULT 0)"
                );
                return databaseController;
            }
        });

        // NETWORKS API
        this.mContainer.registerService(ServiceName.NETWORK_CONTROLLER, new Container.Injectable() {
            @Override
            public Object load() {
                NetworkController networkController = new NetworkController();

                TrackingAdapterOptions trackingAdapterOptions = new TrackingAdapterOptions(mSdkOptions);
                D360TrackingNetwork d360TrackingNetwork = new D360TrackingNetwork(trackingAdapterOptions);
                networkController.addNetwork(d360TrackingNetwork, trackingAdapterOptions);
                return networkController;
            }
        });

        this.mContainer.registerService(ServiceName.SESSION_CONTROLLER, new Container.Injectable() {
            @Override
            public Object load() {

                // Loaders fetch their dependencies by name when they run, so registration order
                // does not matter. Only a dependency cycle would recurse.
                KeyValueStorage keyValueStorage = (KeyValueStorage) getService(ServiceName.KEY_VALUE_STORAGE);
                SessionController sc = new SessionController(keyValueStorage, getContext());
                sc.setTimeout(getSdkOptions().getSessionBackgroundTimeout());

                return sc;
            }
        });

        // Not loaded by startSdk(); it is created on the first external getService() call for this
        // name.
        this.mContainer.registerService(ServiceName.APP_ACTIVITY_WATCHER, new Container.Injectable() {
            @Override
            public Object load() {
                AppActivityWatcher aaw = new AppActivityWatcher();

                // add session operations: start and stop session on appActivity start/stop
                SessionController sc = (SessionController) getService(ServiceName.SESSION_CONTROLLER);
                aaw.addAppStateCallback(new SessionAppActivityCallback(sc));

                // add push operations on app activity changes
                aaw.addAppStateCallback(new PushAppActivityCallback());

                // Loading the events controller here also loads the network, session and
                // external-properties services if they are not loaded yet.
                EventsController eventsController = (EventsController) getService(ServiceName.EVENTS_CONTROLLER);
                aaw.addAppStateCallback(new AppActivityEventsCallback(eventsController));

                return aaw;
            }
        });

        this.mContainer.registerService(ServiceName.EXTERNAL_PROPERTIES_CONTROLLER, new Container.Injectable() {
            @Override
            public Object load() {
                KeyValueStorage keyValueStorage = (KeyValueStorage) getService(ServiceName.KEY_VALUE_STORAGE);
                return new ExternalPropertiesController(keyValueStorage);
            }
        });

        // Actions API
        this.mContainer.registerService(ServiceName.EVENTS_CONTROLLER, new Container.Injectable() {
            @Override
            public Object load() {

                NetworkController networkController = (NetworkController) getService(ServiceName.NETWORK_CONTROLLER);
                SessionController sessionController = (SessionController) getService(ServiceName.SESSION_CONTROLLER);
                ExternalPropertiesController externalPropertiesController = (ExternalPropertiesController) getService(ServiceName.EXTERNAL_PROPERTIES_CONTROLLER);

                EventsController eventsController = new EventsController(networkController, sessionController, externalPropertiesController);
                // Throws a NullPointerException when the options are null, so the events
                // controller needs setSkdOptions() to have been called.
                eventsController.getEventsOptions().setEventFlushInterval(getSdkOptions().getEventFlushInterval());

                return eventsController;
            }
        });

        this.mContainer.registerService(ServiceName.URL_CONTROLLER, new Container.Injectable() {
            @Override
            public Object load() {
                return new UrlController(getContext());
            }
        });

        this.mContainer.registerService(ServiceName.CRYPTO_HASHING_ENGINE, new Container.Injectable() {
            @Override
            public Object load() {
                HashingEngine hashingEngine = new HashingEngine();

                // A null API key is passed on when the options are missing. Any HashingException
                // is logged, and an engine without a provider is returned.
                String apiKey = null;
                if (getSdkOptions() != null) {
                    apiKey = getSdkOptions().getApiKey();
                }

                try {
                    // add the provider right here
                    // it has to be provided with the api key to create the signature
                    hashingEngine.addProvider(new HmacSha512(apiKey));
                } catch (HashingException e) {
                    D360Logger.e("[" + LOG_PREFIX + "#initServices()] Can't use the HmacSha512 hashing provider. Message: " + e.getMessage());
                }

                return hashingEngine;
            }
        });


    }

    /**
     * Start the whole SDK initialisation process and subscribe for the desired resources.
     */
    private void startSdk() {
        // add the receiver to keep track on all sent actions
        EventsController eventsController = (EventsController) this.getService(ServiceName.EVENTS_CONTROLLER);
        SessionController sessionController = (SessionController) this.getService(ServiceName.SESSION_CONTROLLER);

        SessionEventsReceiver sessionEventsReceiver = new SessionEventsReceiver();
        sessionEventsReceiver.setEventsController(eventsController);
        IntentFilter intentFilter = new IntentFilter("com.zenleren.SESSION_EVENTS");
        sessionController.registerReceiver(sessionEventsReceiver, intentFilter);

        // instantiate the Network Controller and init the networks with its parameter and SDK options
        NetworkController networkController = (NetworkController) this.getService(ServiceName.NETWORK_CONTROLLER);
        // The network gets the container itself, so networks can fetch services by name.
        networkController.initNetwork(this.mContext, this.mContainer);
        networkController.postInitNetwork();

        // initialize push provider
        if ((this.getSdkOptions() != null) && (this.getSdkOptions().getPushProvider() != null)) {
            this.getSdkOptions().getPushProvider().init();
        }

        // This is reached only if nothing above threw an exception.
        sInitialized = true;
    }

    /**
     * Returns true if the SDK is already initialized.
     * @return boolean Is SDK initialized?
     */
    public boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Shutdown this instance.
     */
    public void sdkShutdown() {
        // A second shutdown broadcast (the extra receiver a restart registers) finds the SDK
        // already stopped and does nothing.
        if (!sInitialized) {
            return;
        }
        // This flag is cleared before the networks shut down, so isInitialized() reads false even
        // while the shutdown is still in progress.
        sInitialized = false;

        // shutdown all networks and its instances
        NetworkController networkController = (NetworkController) this.getService(ServiceName.NETWORK_CONTROLLER);
        networkController.shutDownNetworks();

        // clear this.mContainer
        this.mContainer = new Container();
    }

    /**
     * Returns the push controller of the 360 tracking network, if available.
     *
     * @return PushController instance or null
     */
    public PushController get360NetworkPushController() {
        PushController pushController = null;
        NetworkController networkController = (NetworkController)this.getService(ServiceName.NETWORK_CONTROLLER);
        // This null check is reached only when the container exists; a missing service gives null
        // here.
        if (networkController != null) {
            // The name must match the one the D360 network registers itself under. A null result
            // is handled just below.
            D360TrackingNetwork d360TrackingNetwork = (D360TrackingNetwork)networkController.getNetwork("360 Tracking");
            if (d360TrackingNetwork != null) {
                pushController = d360TrackingNetwork.getPushController();
            }
        }

        return pushController;
    }
}
