/*
 * Stores tracking events in SQLite and sends them as signed JSON POST batches through
 * D360BackgroundService. logEvent stores regular and custom events, and for HIGH priority also
 * starts the service with the event itself in the intent. A repeating Handler timer and
 * flushAllEvents start the service with no event, which makes onHandleIntent drain the stored
 * queue. onHandleIntent builds a batch, sends a registration event first if the device isn't
 * registered, posts the batch, lets a parser per event type handle the response, then purges rows
 * that succeeded or can't be retried. cleanEvents puts rows marked SENDING back to QUEUED.
 */
package com.zenleren.sdk.network.d360;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.zenleren.sdk.D360BackgroundService;
import com.zenleren.sdk.core.Container;
import com.zenleren.sdk.network.TrackingAdapter;
import com.zenleren.sdk.network.TrackingAdapterOptions;
import com.zenleren.sdk.network.d360.event.model.Device;
import com.zenleren.sdk.network.d360.event.model.Environment;
import com.zenleren.sdk.network.d360.event.model.EventBatch;
import com.zenleren.sdk.network.d360.event.response.AbstractEventResponseParser;
import com.zenleren.sdk.network.d360.event.response.EventParserFactory;
import com.zenleren.sdk.network.d360.http.HttpExecutor;
import com.zenleren.sdk.network.d360.http.Request;
import com.zenleren.sdk.network.d360.http.Response;
import com.zenleren.sdk.network.d360.storage.EventEntity;
import com.zenleren.sdk.network.d360.storage.EventGateway;
import com.zenleren.sdk.network.models.Event;
import com.zenleren.sdk.network.models.EventPriority;
import com.zenleren.sdk.services.crypto.HashingEngine;
import com.zenleren.sdk.storage.KeyValueStorage;
import com.zenleren.sdk.storage.sql.SQLiteDatabaseController;
import com.zenleren.sdk.utils.D360Logger;
import com.zenleren.sdk.utils.DateUtil;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class D360TrackingAdapter
        implements TrackingAdapter, D360BackgroundService.BackgroundActionHandler {

    private static final String LOG_PREFIX = "D360TrackingAdapter";

    private static final String API_URL =
            "https://events.example/xray/events/sdk/v1";

    private static final String ACTION = "D360TrackingNetwork:process";

    private static final String INTENT_EXTRA_EVENT = "event";

    /**
     * Applied to each of the three priority queries, so one batch from the database can hold up to
     * 300 events.
     */
    private static final int EVENT_BATCH_LIMIT = 100;

    /**
     * In milliseconds and static, so every instance uses the value from the most recently built
     * adapter; zero or less turns the periodic flush off.
     */
    private static int sEventFlushInterval = 5000;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the adapter has
     * to be built on a thread that has one.
     */
    private Handler mHandler = new Handler();

    /**
     * Reposts itself after each run, forming a repeating flush timer that stops once the interval
     * is zero or less.
     */
    private Runnable mNormalEventQueue = new Runnable() {
        @Override
        public void run() {
            if (mContext != null && sEventFlushInterval > 0) {
                Intent intent = createIntent(null);
                mContext.startService(intent);
                // Reads the field at the time of the call, so after shutdown has swapped in
                // mDummyQueue this posts the no-op and the chain ends; a run that is already
                // pending still starts the service once more.
                mHandler.postDelayed(mNormalEventQueue, sEventFlushInterval);
            }
        }
    };

    /**
     * Swapped into mNormalEventQueue by shutdown so the timer stops rescheduling itself.
     */
    private Runnable mDummyQueue = new Runnable() {
        @Override
        public void run() {

        }
    };


    private final Context mContext;
    private final TrackingAdapterOptions mTrackingAdapterOptions;
    private final Environment.Builder mEnvironmentBuilder;
    private final Device.Builder mDeviceBuilder;
    private final EventGateway mEventGateway;
    private final HashingEngine mHashingEngine;
    private final RegistrationManager mRegistrationManager;
    private String mApiUrl;

    public D360TrackingAdapter(
            Context context,
            Container diContainer,
            TrackingAdapterOptions connectorOptions,
            RegistrationManager registrationManager,
            AppInstanceIdHelper appInstanceIdHelper
    ) {
        mContext = context;
        // Looked up by string key and cast; a different type stored under the key throws
        // ClassCastException here.
        SQLiteDatabaseController sqliteDbController = (SQLiteDatabaseController) diContainer.get(
                "DatabaseController");

        KeyValueStorage keyValueStorage = (KeyValueStorage) diContainer.get("KeyValueStorage");
        mHashingEngine = (HashingEngine) diContainer.get("HashingEngine");

        mTrackingAdapterOptions = connectorOptions;

        mRegistrationManager = registrationManager;
        mEventGateway = (EventGateway) sqliteDbController.getGatewayForClass(EventGateway.class);

        // Registers this adapter with the service for intents carrying ACTION, which the service
        // hands to onHandleIntent.
        D360BackgroundService.addBackgroundActionHandler(ACTION, this);

        mDeviceBuilder = new Device.Builder(mContext, keyValueStorage);
        mEnvironmentBuilder = new Environment.Builder(
                mContext,
                mTrackingAdapterOptions,
                appInstanceIdHelper
        );

        // The option is in seconds: 10 gives 10000 ms here, and 0 leaves the timer unscheduled.
        sEventFlushInterval = connectorOptions.getSdkOptions().getEventFlushInterval() * 1000;
        if(sEventFlushInterval > 0){
            mHandler.postDelayed(mNormalEventQueue, sEventFlushInterval);
        }

        // The field has no initializer, so this always picks the default in the constructor;
        // setApiUrl can replace it later.
        if (mApiUrl == null || mApiUrl.isEmpty()) {
            mApiUrl = API_URL;
        }

    }

    /**
     * A null or empty value falls back to the default URL instead of clearing it.
     */
    public void setApiUrl(String apiUrl){
        if(apiUrl != null && !apiUrl.isEmpty()){
            mApiUrl = apiUrl;
        }
        else{
            mApiUrl = API_URL;
        }
    }

    @Override
    public void logEvent(Event event) {
        // Only SDK_REGULAR and CUSTOM events are stored; other types are not queued, and a HIGH
        // one of another type is sent only through the intent below.
        switch (event.getEventType()) {
            case SDK_REGULAR:
            case CUSTOM:
                enqueueEvent(event);
                break;
            default:
                break;
        }
        notifyService(event);
    }

    @Override
    public void flushAllEvents() {
        // No event extra, so onHandleIntent sends from the database queue.
        Intent backgroundService = createIntent(null);
        mContext.startService(backgroundService);
    }

    @Override
    public void shutdown() {
        // Stops the flush timer and removes the handler registration made in the constructor.
        mNormalEventQueue = mDummyQueue;
        D360BackgroundService.removeBackgroundActionHandler(ACTION);
    }

    private void notifyService(Event event) {
        boolean isHighPriorityEvent;

        // NORMAL, ANY and other priorities wait for the timer or flushAllEvents; only HIGH starts
        // the service at once.
        switch (event.getPriority()) {
            case HIGH:
                isHighPriorityEvent = true;
                break;
            case NORMAL:
            case ANY:
            default:
                isHighPriorityEvent = false;
                break;
        }

        if (isHighPriorityEvent) {
            Intent intent = createIntent(event);
            if (intent != null) {
                mContext.startService(intent);
            }
        }
    }

    private Intent createIntent(@Nullable Event event) {
        Intent intent = new Intent(mContext, D360BackgroundService.class);
        intent.setAction(ACTION);

        if (event != null) {
            // The event is carried as its toString() and read back with Event.fromJsonString in
            // getEventBatchForSendOut, so these two formats have to match.
            intent.putExtra(INTENT_EXTRA_EVENT, event.toString());
        }

        return intent;
    }

    private void enqueueEvent(Event event) {
        // If toJson throws or returns null, the row is still created, with a null payload.
        String jsonPayload = null;
        try {
            JSONObject json = event.toJson();
            if (json != null) {
                jsonPayload = json.toString();
            }
        } catch (JSONException e) {
            D360Logger.e(
                    "[" + LOG_PREFIX + "#enqueueEvent()] JSON parsing exception. Message: "
                            + e.getMessage()
            );
            e.printStackTrace();
        }

        EventEntity eventEntity = new EventEntity();
        // New rows start QUEUED with no errors, nextTryAt and updatedAt at 0, and a creation stamp
        // from DateUtil.dbTimestamp.
        eventEntity
                .setEventId(event.getId())
                .setPayload(jsonPayload)
                .setStatus(EventEntity.Status.QUEUED)
                .setPriority(event.getPriority())
                .setErrorCount(0)
                .setNextTryAt(0)
                .setCreatedAt(DateUtil.dbTimestamp())
                .setUpdatedAt(0);

        mEventGateway.create(eventEntity);
    }

    /**
     * Each row that converts is marked SENDING in the database; a row that converts to null is
     * deleted; a row that throws JSONException is logged and left unchanged and out of the batch.
     */
    private ArrayList<Event> getEventsFromEntities(ArrayList<EventEntity> entities) {
        ArrayList<Event> events = new ArrayList<>();
        for (EventEntity eventEntity : entities) {
            try {
                Event event = Event.fromEntity(eventEntity);
                if (event != null) {
                    events.add(event);

                    // Here we need to write that we tried to send the event
                    eventEntity.setStatus(EventEntity.Status.SENDING);
                    mEventGateway.updateEvent(eventEntity);
                }
                // If event is null then we have something wrong with the json string
                // of the event and we can delete it locally
                else {
                    mEventGateway.removeEvent(eventEntity);
                    D360Logger.e(
                            "[" + LOG_PREFIX + "#getEventsFromEntities()] Can't create "
                                    + "the Event object from the provided entity. Removed "
                                    + "entity \"" + eventEntity.getId()
                                    + "\" from DB."
                    );
                }
            } catch (JSONException e) {
                D360Logger.e(
                        "[" + LOG_PREFIX + "#getEventsFromEntities()] Error parsing "
                                + "JSON payload. Message: " + e.getMessage()
                );
                e.printStackTrace();
            }
        }

        return events;
    }

    private EventBatch getEventBatchForSendOut(Intent intent) {
        EventBatch eventBatchModel = null;
        ArrayList<Event> events = new ArrayList<>();

        // An event in the intent makes a one-event batch and leaves the database untouched.
        if (intent.getExtras() != null
                && intent.getExtras().containsKey(INTENT_EXTRA_EVENT)) {
            Event event = null;
            try {
                event = Event.fromJsonString(intent.getStringExtra(INTENT_EXTRA_EVENT));
            } catch (JSONException e) {
                D360Logger.e(
                        "[" + LOG_PREFIX + "#getEventBatchForSendOut()] Can't create "
                                + "the Event object from the JSON String provided. Message: "
                                + e.getMessage()
                );
                e.printStackTrace();
            }
            if (event != null) {
                events.add(event);
            }
        } else {
            // At first we do query for the high priority events
            ArrayList<EventEntity> eventEntities = new ArrayList<>();
            D360Logger.d(
                    "[" + LOG_PREFIX + "#getEventBatchForSendOut()] Querying for the events with the \""
                            + EventPriority.HIGH.name() + "\" priority"
            );
            // Queried in priority order, so HIGH events come first in the batch: with 150 HIGH and
            // 20 NORMAL sendable, the batch gets 100 HIGH then 20 NORMAL.
            eventEntities.addAll(
                    mEventGateway.findAllSendableWithPriority(
                            EventPriority.HIGH,
                            EVENT_BATCH_LIMIT
                    )
            );
            D360Logger.d(
                    "[" + LOG_PREFIX + "#getEventBatchForSendOut()] Querying for the events with the \""
                            + EventPriority.NORMAL.name() + "\" priority"
            );
            eventEntities.addAll(
                    mEventGateway.findAllSendableWithPriority(
                            EventPriority.NORMAL,
                            EVENT_BATCH_LIMIT
                    )
            );
            D360Logger.d(
                    "[" + LOG_PREFIX + "#getEventBatchForSendOut()] Querying for the events with the \""
                            + EventPriority.ANY.name() + "\" priority"
            );
            eventEntities.addAll(
                    mEventGateway.findAllSendableWithPriority(
                            EventPriority.ANY,
                            EVENT_BATCH_LIMIT
                    )
            );
            if (eventEntities.size() > 0) {
                events = getEventsFromEntities(eventEntities);
            }
        }

        // Returns null when there is nothing to send; executeBatch then skips the request but
        // still purges.
        if (events.size() > 0) {
            eventBatchModel = decorateEvents(events);
        }


        return eventBatchModel;
    }

    /**
     * Environment and device data are built again for every batch, so each request carries the
     * values current at send time.
     */
    private EventBatch decorateEvents(ArrayList<Event> events) {
        EventBatch eventBatchModel = new EventBatch();
        eventBatchModel
                .setEnvironment(mEnvironmentBuilder.build())
                .setDevice(mDeviceBuilder.build())
                .setEvents(events);
        return eventBatchModel;
    }

    /**
     * Runs after every executeBatch call, including a null batch or a JSON failure, removing
     * SUCCESS rows and those the gateway counts as not retryable.
     */
    private void postHandleIntent() {
        // Here we need to clean the DB from processed events
        mEventGateway.removeAllWithStatus(EventEntity.Status.SUCCESS);
        mEventGateway.removeNotRetryableEvents();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Built before the registration check, so rows are already marked SENDING even when
        // registration fails and this batch isn't sent; they stay SENDING until cleanEvents.
        EventBatch eventBatchModel = getEventBatchForSendOut(intent);

        if (!mRegistrationManager.isRegistered()) {
            // The registration event goes alone in its own batch; isRegistered is checked again
            // afterwards, and the queued batch is sent only once registration has taken effect.
            Event registrationEvent = mRegistrationManager.createRegistrationEvent();
            ArrayList<Event> events = new ArrayList<>();
            events.add(registrationEvent);
            EventBatch registrationEventBatch = decorateEvents(events);
            executeBatch(registrationEventBatch);
            if (mRegistrationManager.isRegistered()) {
                logSdkValues();
                executeBatch(eventBatchModel);
            }
        } else {
            executeBatch(eventBatchModel);
        }
    }

    /**
     * Logs the SDK device id.
     */
    private void logSdkValues() {
        // Nothing is logged until a device id is known.
        String deviceId = mRegistrationManager.getDeviceId();
        if (deviceId != null) {
            D360Logger.i(" \n \n" +
                    "##################################### SDK device id #################################################\n" +
                    "   " + deviceId +
                    "\n#####################################################################################################" +
                    "\n \n");
        }
    }

    /**
     * Signs the payload with HmacSHA512 through the hashing engine and adds the Base64 result,
     * without line breaks, as the D360-Signature header. With no engine, a missing algorithm or a
     * null hash, the request is sent unsigned.
     */
    private Request signRequest(Request request) {
        if (mHashingEngine != null) {
            String algo = "HmacSHA512";
            String hmac = null;
            try {
                byte[] bytes = mHashingEngine.hash(algo, request.getPayload());
                if (bytes != null) {
                    byte[] base64Encoded = Base64.encode(bytes, Base64.NO_WRAP);
                    hmac = new String(base64Encoded);
                }
            } catch (NoSuchAlgorithmException e) {
                D360Logger.e(
                        "[" + LOG_PREFIX + "#signRequest()] The \"" + algo + "\" is not "
                                + "available at the moment. Message: " + e.getMessage()
                );
            }
            if (hmac != null) {
                request.addHeader("D360-Signature", hmac);
            }
        }
        return request;
    }

    private void executeBatch(EventBatch eventBatchModel) {
        if (eventBatchModel != null) {
            try {
                // Creating the HTTP request
                Request request = new Request();
                request.addHeader("Content-Type", "application/json");
                // Token and device id headers are added only when known, so a first registration
                // request can go out without them.
                if (mRegistrationManager.getApiToken() != null) {
                    request.addHeader("D360-Api-Token", mRegistrationManager.getApiToken());
                }
                if (mRegistrationManager.getDeviceId() != null) {
                    request.addHeader("D360-Device-Id", mRegistrationManager.getDeviceId());
                }
                if (mTrackingAdapterOptions != null && mTrackingAdapterOptions.getSdkOptions() != null) {
                    request.addHeader(
                            "D360-App-Id",
                            mTrackingAdapterOptions.getSdkOptions().getAppId()
                    );
                }

                request.setMethod("POST");
                request.setUrl(mApiUrl);
                // Must be set before signRequest, since the signature is computed over this
                // payload.
                request.setPayload(eventBatchModel.toJson().toString());

                request = signRequest(request);

                D360Logger.d(
                        "[" + LOG_PREFIX + "#executeBatch()] Sending the HTTP request = ["
                                + eventBatchModel.toJson().toString() + "]"
                );

                // Executing HTTP request and dealing with response
                HttpExecutor httpExecutor = new HttpExecutor(mContext);
                Response response = httpExecutor.execute(request);

                // Every event in the batch is handed the same response and parsed by the parser
                // for its own type.
                for (Event event : eventBatchModel.getEvents()) {
                    AbstractEventResponseParser
                            parser = EventParserFactory.getParser(event.getEventType());
                    parser.parse(response, event);
                }
            } catch (JSONException e) {
                D360Logger.e(
                        "[" + LOG_PREFIX + "#executeBatch()] Invalid JSON request "
                                + "body created. Message: " + e.getMessage()
                );
                e.printStackTrace();
            }
        }
        postHandleIntent();
    }

    /**
     * Reverts every SENDING row to QUEUED, undoing the mark set in getEventsFromEntities.
     */
    public void cleanEvents() {
        // Find all events in sending status
        ArrayList<EventEntity> sendingEvents =
                mEventGateway.findAllWithStatus(EventEntity.Status.SENDING);

        D360Logger.w(
                "[" + LOG_PREFIX + "#cleanEvents()] Cleaning " + sendingEvents.size()
                        + " events."
        );

        // Set them to status "queued"
        for (EventEntity eventEntity : sendingEvents) {
            eventEntity.setStatus(EventEntity.Status.QUEUED);
            mEventGateway.updateEvent(eventEntity);
        }
    }
}
