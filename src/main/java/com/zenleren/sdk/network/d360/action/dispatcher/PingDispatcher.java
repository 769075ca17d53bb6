/*
 * Handles the "ping" action by logging an internal d360_ping event through the EventsController
 * and reporting the action as executed.
 */
package com.zenleren.sdk.network.d360.action.dispatcher;

import com.zenleren.sdk.network.d360.action.AbstractActionDispatcher;
import com.zenleren.sdk.network.d360.action.models.ActionChannel;
import com.zenleren.sdk.network.d360.action.models.ApplicationContext;
import com.zenleren.sdk.network.models.Event;
import com.zenleren.sdk.services.events.EventsController;

public class PingDispatcher extends AbstractActionDispatcher {

    public static final String NAME = "ping";

    private EventsController mEventsController;

    public PingDispatcher(EventsController eventsController) {
        mEventsController = eventsController;
    }

    @Override
    public void execute() {
        // With no controller, nothing is logged and the action is not reported at all.
        if (mEventsController != null) {
            Event event = mEventsController.buildInternalEvent("d360_ping", null);
            mEventsController.logInternalEvent(event);
            getActionReporter().onActionExecuted(getAction());
        }
    }

    @Override
    public boolean validate(ApplicationContext applicationContext, ActionChannel actionChannel) {
        // Valid only when the action's name is exactly "ping". Unlike the other dispatchers,
        // neither app state nor origin is checked, and nothing is reported on failure.
        boolean valid = getAction() != null && getAction().getName() != null && getAction().getName().equals(NAME);
        return valid;
    }
}
