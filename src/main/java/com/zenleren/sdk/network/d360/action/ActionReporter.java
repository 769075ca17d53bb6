/*
 * Reports each stage of an action's handling as an internal event through EventsController. Each
 * public method fixes one status and delegates to reportEvent.
 */
package com.zenleren.sdk.network.d360.action;

import com.zenleren.sdk.network.d360.action.models.Action;
import com.zenleren.sdk.network.models.Event;
import com.zenleren.sdk.services.events.EventsController;

import java.util.HashMap;

public class ActionReporter {

  private EventsController mEventsController;

  public ActionReporter(EventsController eventsController) {
    mEventsController = eventsController;
  }

  public void onActionReceived(Action action) {
    reportEvent(ActionStatus.RECEIVED, action);
  }

  public void onActionInvalid(Action action) {
    reportEvent(ActionStatus.INVALID, action);
  }

  public void onActionIgnored(Action action) {
    reportEvent(ActionStatus.IGNORED, action);
  }

  public void onActionExecuted(Action action) {
    reportEvent(ActionStatus.EXECUTED, action);
  }

  /**
   * The event data includes "name" and "tr" only when they are present, so a null action produces
   * an event with an empty data map.
   */
  private void reportEvent(ActionStatus status, Action action) {
    HashMap<String, Object> data = new HashMap<>();
    String name = null;

    if (action != null && action.getName() != null) {
      data.put("name", action.getName());
    }

    if (action != null && action.getTrackingPayload() != null) {
      data.put("tr", action.getTrackingPayload());
    }

    // For example, onActionExecuted on an action named "ping" with tracking payload t logs
    // "d360_report_action_executed" with data {name: "ping", tr: t}.
    switch (status) {
      case RECEIVED:
        name = "d360_report_action_received";
        break;
      case INVALID:
        name = "d360_report_action_invalid";
        break;
      case IGNORED:
        name = "d360_report_action_ignored";
        break;
      case EXECUTED:
        name = "d360_report_action_executed";
        break;
    }

    Event event = mEventsController.buildInternalEvent(name, data);
    mEventsController.logInternalEvent(event);
  }

  private enum ActionStatus {
    RECEIVED,
    INVALID,
    IGNORED,
    EXECUTED
  }
}
