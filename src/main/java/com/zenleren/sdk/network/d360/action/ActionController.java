/*
 * Turns a raw action string into a dispatcher and runs it. It parses the action, reports receipt,
 * looks up a dispatcher by action name, validates it against the context from ContextObserver, and
 * executes it.
 */
package com.zenleren.sdk.network.d360.action;

import com.zenleren.sdk.network.d360.action.context.ContextObserver;
import com.zenleren.sdk.network.d360.action.models.Action;
import com.zenleren.sdk.network.d360.action.models.ActionChannel;
import com.zenleren.sdk.network.d360.action.models.ApplicationContext;

public class ActionController {

  private ActionReporter mActionReporter;

  public ActionController(ActionReporter actionReporter) {
    mActionReporter = actionReporter;
  }

  public void onActionReceived(String rawAction, ActionChannel actionChannel) {
    Action action = Action.fromString(rawAction);

    AbstractActionDispatcher dispatcher = null;

    if (action != null) {
      mActionReporter.onActionReceived(action);
      dispatcher = ActionDispatcherFactory.createForAction(action);
    }

    if (dispatcher != null) {
      dispatcher.setAction(action).setActionReporter(mActionReporter);
      ApplicationContext currentContext = ContextObserver.getInstance().getApplicationContext();
      boolean isContextValid = dispatcher.validate(currentContext, actionChannel);

      // A failed validation produces no report here; any reporting is left to the dispatcher.
      if (isContextValid) {
        dispatcher.execute();
      }
    } else {
      // This is reached both when parsing returns null and when no creator is registered for the
      // name. In the null case the ignored report carries neither a name nor a tracking payload.
      mActionReporter.onActionIgnored(action);
    }
  }

  /**
   * Lets dispatchers or controllers report an action that failed, as an "invalid" event.
   */
  public void onActionFailed(Action failedAction) {
    mActionReporter.onActionInvalid(failedAction);
  }

}
