/*
 * Coordinates opening overlays under a one-at-a-time flag: a plain overlay starts the overlay
 * activity at once, while a preload overlay is sent to a background service that calls back into
 * onHandleIntent to fetch its content, write it to a per-overlay file and then start the activity.
 * Between these steps the overlay travels as a JSON string in an intent extra. The flag is cleared
 * only by onOverlayClosed or by a failed preload, so every later open is refused until one of them
 * runs. The controller also turns overlay events into internal events and passes actions to the
 * action controller.
 */
package com.zenleren.sdk.network.d360.overlay;

import android.content.Context;
import android.content.Intent;

import com.zenleren.sdk.D360BackgroundService;
import com.zenleren.sdk.network.d360.action.ActionController;
import com.zenleren.sdk.network.d360.action.models.Action;
import com.zenleren.sdk.network.d360.action.models.ActionChannel;
import com.zenleren.sdk.network.d360.overlay.models.Overlay;
import com.zenleren.sdk.network.d360.overlay.models.OverlayDefinition;
import com.zenleren.sdk.network.d360.overlay.models.OverlayPreloadDataResult;
import com.zenleren.sdk.network.d360.storage.DataFilesDir;
import com.zenleren.sdk.network.models.Event;
import com.zenleren.sdk.services.events.EventsController;
import com.zenleren.sdk.utils.D360Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OverlayController implements D360BackgroundService.BackgroundActionHandler {

    private static final String LOG_PREFIX = "OverlayController";
    /**
     * Intents carrying this action are routed back to this instance's onHandleIntent.
     */
    private static final String INTENT_ACTION = LOG_PREFIX + ":loadingData";
    private static final String INTENT_EXTRA_OVERLAY = "Extra overlay";

    private final Context mContext;
    private final ActionController mActionController;
    private final EventsController mEventsController;
    /**
     * Set when an open starts and cleared on close or preload failure; openOverlay refuses to open
     * any overlay while it is true.
     */
    private boolean mIsOneOverlayOpened;

    public OverlayController(Context mContext,
                             EventsController eventsController,
                             ActionController mActionController) {
        this.mContext = mContext;
        this.mEventsController = eventsController;
        this.mActionController = mActionController;
        D360BackgroundService.addBackgroundActionHandler(INTENT_ACTION, this);
    }

    public void openOverlay(Overlay overlay) {
        if (overlay != null) {
            if (overlay.getDefinition() != null) {
                if (!isOneOverlayOpened()) {
                    // The flag is set before the preload starts, so a second open that arrives
                    // during the download is refused.
                    setIsOneOverlayOpened(true);
                    if (overlay.getDefinition().isPreload()) {
                        Intent intent = createIntent(overlay);
                        // The service delivers this intent to onHandleIntent, which shows the
                        // overlay once its data is saved.
                        mContext.startService(intent);
                    } else {
                        showOverlay(overlay);
                    }
                } else {
                    String errorMessage = "[" + LOG_PREFIX + "#openOverlay()] Overlay couldn't open. An overlay is already opened";
                    logEventError(errorMessage, overlay.getTrackingPayload());
                }
            } else {
                String errorMessage = "[" + LOG_PREFIX + "#openOverlay()] Overlay couldn't open. The Overlay has no definition.";
                logEventError(errorMessage, overlay.getTrackingPayload());
            }
        } else {
            D360Logger.e("[" + LOG_PREFIX + "#openOverlay()] Overlay couldn't open. Overlay object was not found, or is invalid");
        }
    }

    private void showOverlay(Overlay overlay) {
        Intent intent = new Intent(mContext, D360OverlayActivity.class);
        // Android needs this flag to start an activity from a context that is not an activity,
        // such as an application or service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // getOverlayFromIntent reads this back with Overlay.fromJsonString, so toString must give
        // the overlay's JSON form.
        intent.putExtra(INTENT_EXTRA_OVERLAY, overlay.toString());
        mContext.startActivity(intent);
    }

    private boolean isOneOverlayOpened() {
        return mIsOneOverlayOpened;
    }

    private void setIsOneOverlayOpened(boolean isOverlayOpened) {
        D360Logger.d("[" + LOG_PREFIX + "#setIsOneOverlayOpened()] " + isOverlayOpened);
        this.mIsOneOverlayOpened = isOverlayOpened;
    }

    //Section: Interactions
    public void onOverlayOpened() {
        setIsOneOverlayOpened(true);
    }

    public void onOverlayClosed() {
        setIsOneOverlayOpened(false);
    }

    public void onActionReceived(String action) {
        mActionController.onActionReceived(action, ActionChannel.OVERLAY);
    }

    public void onActionFailed(Action failedAction) {
        mActionController.onActionFailed(failedAction);
    }


    //Section: Data management
    private Intent createIntent(Overlay overlay) {
        Intent intent = new Intent(mContext, D360BackgroundService.class);
        intent.setAction(INTENT_ACTION);

        if (overlay != null) {
            intent.putExtra(INTENT_EXTRA_OVERLAY, overlay.toString());
        }
        return intent;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        boolean isPreloadSuccess = false;
        String errorMessage = null;
        Overlay overlay = getOverlayFromIntent(intent);

        if (overlay != null) {
            OverlayDefinitionLoader definitionLoader = OverlayFactory.getDefinitionLoader(mContext, overlay.getType());
            if (definitionLoader != null) {
                // The loader is called on whatever thread the background service uses for
                // onHandleIntent.
                OverlayPreloadDataResult result = definitionLoader.preloadOverlay(overlay);

                // Null or empty data both count as failure; the flag is then cleared so another
                // overlay can open.
                if (result.getData() != null && !result.getData().isEmpty()) {
                    saveData(overlay.getType(), overlay.getId(), result.getData());
                    isPreloadSuccess = true;
                    showOverlay(overlay);
                } else {
                    errorMessage = result.getErrorMessage();
                    setIsOneOverlayOpened(false);
                }
                HashMap<String, Object> propertiesMap = new HashMap<>();
                propertiesMap.put("success", isPreloadSuccess);
                if (errorMessage != null) {
                    propertiesMap.put("message", errorMessage);
                }
                // The preload event is logged for both outcomes, for example {"success": false,
                // "message": <loader error>} on failure.
                logEvent("d360_report_overlay_preloaded", propertiesMap, overlay.getTrackingPayload());
            } else {
                // A type with no loader clears the flag and logs no event.
                setIsOneOverlayOpened(false);
            }
        } else {
            D360Logger.e("[" + LOG_PREFIX + "#onHandleIntent()] The Overlay couldn't be retrieved from Intent");
            setIsOneOverlayOpened(false);
        }
    }

    Overlay getOverlayFromIntent(Intent intent) {
        Overlay overlay = null;

        // Returns null when there are no extras, the key is absent, or the JSON fails to parse.
        if (intent.getExtras() != null && intent.getExtras().containsKey(INTENT_EXTRA_OVERLAY)) {
            try {
                overlay = Overlay.fromJsonString(intent.getStringExtra(INTENT_EXTRA_OVERLAY));
            } catch (JSONException e) {
                D360Logger.e("[" + LOG_PREFIX + "#getOverlayFromIntent()] Can't create the Overlay object from the JSON String provided. Message: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return overlay;
    }

    boolean isPreloadOverlay(Overlay overlay) {
        boolean isPreload = false;
        // The overlay must not be null here.
        OverlayDefinition definition = overlay.getDefinition();
        if (definition != null) {
            isPreload = definition.isPreload();
        }
        return isPreload;
    }

    private void saveData(Overlay.Type type, String id, String jsonData) {
        // Any exception, including the IllegalArgumentException for an id outside the overlay
        // directory, is only printed; onHandleIntent can't see it, and the activity's hasValidFile
        // check then finds no usable file.
        try {
            File fileLocation = getOverlayFileLocation(type, id);
            //Create the dir if necessary
            fileLocation.getParentFile().mkdirs();

            FileOutputStream fileOutputStream = new FileOutputStream(fileLocation);
            fileOutputStream.write(jsonData.getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String retrieveFile(Overlay.Type type, String overlayId) {
        // The path is not checked for existence, and the IllegalArgumentException from
        // getOverlayFileLocation is not caught here.
        return "file://" + getOverlayFileLocation(type, overlayId).getAbsolutePath();
    }

    public boolean hasValidFile(Overlay.Type type, String id) {
        boolean isValid = false;
        File file;
        try {
            file = getOverlayFileLocation(type, id);
        } catch (IllegalArgumentException e) {
            D360Logger.e("[" + LOG_PREFIX + "#hasValidFile()] " + e.getMessage());
            return false;
        }

        // canRead is false for a missing file, so a missing file and an empty one both count as
        // invalid.
        if (file.canRead() && file.length() > 0) {
            isValid = true;
        }
        return isValid;
    }

    public void deleteData(Overlay.Type type, String id) {
        File fileLocation;
        try {
            fileLocation = getOverlayFileLocation(type, id);
        } catch (IllegalArgumentException e) {
            D360Logger.w("[" + LOG_PREFIX + "#deleteData()] " + e.getMessage());
            return;
        }
        boolean isDeleted = fileLocation.delete();
        if (!isDeleted) {
            D360Logger.w("[" + LOG_PREFIX + "#deleteData()] The deletion of the overlay \"" + id + "\" failed.");
        }
    }

    /**
     * HTML ids get ".html" appended, so id "abc" maps to "abc.html" in the overlay directory. Both
     * paths are made canonical so an id such as "../abc" is resolved and then rejected when it
     * leaves that directory.
     */
    private File getOverlayFileLocation(Overlay.Type type, String id) {
        String sanitizedOverlayId = id;
        if (type == Overlay.Type.HTML) {
            sanitizedOverlayId += ".html";
        }
        File filesDir = DataFilesDir.getFilesDir(mContext, DataFilesDir.ContentType.OVERLAY);
        File file = new File(filesDir, sanitizedOverlayId);
        try {
            String basePath = filesDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // A trailing separator is added before the prefix test so a sibling such as
            // "/files/overlay2/x" does not pass against base "/files/overlay".
            if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                throw new IllegalArgumentException("The overlay id \"" + id + "\" does not resolve to a file inside the overlay directory");
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("The overlay file location couldn't be resolved. Message: " + e.getMessage());
        }
        return file;
    }

    //Section: Reporting Events
    public void reportOverlayOpened(Overlay overlay) {
        logEvent("d360_report_overlay_opened", null, overlay.getTrackingPayload());
    }

    public void reportOverlayCLicked(Overlay overlay) {
        logEvent("d360_report_overlay_clicked", null, overlay.getTrackingPayload());
    }

    public void reportOverlayClosed(Overlay overlay) {
        logEvent("d360_report_overlay_closed", null, overlay.getTrackingPayload());
    }

    public void reportOverlayError(Overlay overlay, String errorMessage) {
        logEventError(errorMessage, overlay.getTrackingPayload());
    }

    private void logEventError(String errorMessage, JSONObject trackingPayload) {
        D360Logger.e(errorMessage);
        HashMap<String, Object> propertiesMap = new HashMap<>();
        propertiesMap.put("message", errorMessage);
        logEvent("d360_report_overlay_error", propertiesMap, trackingPayload);
    }

    private void logEvent(String eventName, HashMap<String, Object> properties, JSONObject tracking) {
        // A null map is replaced so the tracking payload can still be added under the "tr" key.
        if (properties == null) {
            properties = new HashMap<>();
        }

        if (tracking != null) {
            properties.put("tr", tracking);
        }

        // The separator is padded with non-breaking spaces.
        D360Logger.d("[" + LOG_PREFIX + "#logEvent()] " + eventName + "\u00a0|\u00a0" + properties.toString());
        Event eventData = mEventsController.buildInternalEvent(eventName, properties);
        mEventsController.logInternalEvent(eventData);
    }

    /**
     * Returns a random UUID as a 36-character string.
     */
    public static String generateId() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

}
