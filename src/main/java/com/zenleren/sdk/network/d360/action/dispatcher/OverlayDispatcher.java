/*
 * Handles an action that shows an overlay. The action is turned into an Overlay by ActionParser.
 * validate accepts it only when OverlayUtil deems the overlay valid, the trigger is "when" with
 * the value "now", and the app is in the foreground. execute hands the overlay to the
 * OverlayController and reports it as executed, or as ignored if no overlay could be built. The
 * parsed overlay is cached in mOverlay and rebuilt only while it is null.
 */
package com.zenleren.sdk.network.d360.action.dispatcher;

import com.zenleren.sdk.network.d360.action.AbstractActionDispatcher;
import com.zenleren.sdk.network.d360.action.ActionParser;
import com.zenleren.sdk.network.d360.action.models.ActionChannel;
import com.zenleren.sdk.network.d360.action.models.ActionTrigger;
import com.zenleren.sdk.network.d360.action.models.ApplicationContext;
import com.zenleren.sdk.network.d360.overlay.OverlayController;
import com.zenleren.sdk.network.d360.overlay.OverlayUtil;
import com.zenleren.sdk.network.d360.overlay.models.Overlay;
import com.zenleren.sdk.utils.D360Logger;

import org.json.JSONException;

public class OverlayDispatcher extends AbstractActionDispatcher {

    private static final String LOG_PREFIX = "OverlayDispatcher";

    public static final String NAME = "overlay";

    private final OverlayController mOverlayController;
    private Overlay mOverlay;

    public OverlayDispatcher(OverlayController overlayController) {
        mOverlayController = overlayController;
    }

    @Override
    public void execute() {
        if (mOverlay == null) {
            extractActionValues();
        }
        if (mOverlay != null) {
            mOverlayController.openOverlay(mOverlay);
            getActionReporter().onActionExecuted(getAction());
        } else {
            getActionReporter().onActionIgnored(getAction());
        }
    }

    @Override
    public boolean validate(ApplicationContext applicationContext, ActionChannel actionChannel) {
        if (mOverlay == null) {
            extractActionValues();
        }
        // Check the overlay itself is valid
        boolean valid = OverlayUtil.isValidOverlay(mOverlay);

        // Only a "when" trigger with the value "now" is accepted
        ActionTrigger trigger = getAction().getTrigger();
        // This check drops null and non-WHEN triggers, and the next one requires the value "now".
        // A trigger missing from the source JSON still passes, because ActionTrigger falls back to
        // when/now.
        if (!valid || trigger == null || trigger.getType() != ActionTrigger.Type.WHEN) {
            valid = false;
        }
        if (valid && trigger.getValue() != null && trigger.getValue().contentEquals("now")) {
            valid = true;
        } else {
            valid = false;
        }
        // Finally we have to check current application state
        boolean isAppForeground = applicationContext.getApplicationState() == ApplicationContext.ApplicationState.FOREGROUND;
        if (!valid || !isAppForeground) {
            valid = false;
        }
        // Report the invalid action if needed
        if (!valid && getActionReporter() != null) {
            getActionReporter().onActionInvalid(getAction());
        }
        return valid;
    }

    /**
     * A JSONException leaves mOverlay null, which execute then reports as an ignored action.
     */
    private void extractActionValues() {
        try {
            mOverlay = ActionParser.toOverlay(getAction());
        } catch (JSONException e) {
            D360Logger.e("[OverlayDispatcher#execute()] Can't create the Overlay instance. Invalid JSON received. Message: " + e.getMessage());
        }
    }

}
