/*
 * Base class for the handler of one parsed Action. ActionController attaches the action and the
 * reporter through chained setters. It then calls validate with the current application context
 * and channel, and calls execute only when validate returns true.
 */
package com.zenleren.sdk.network.d360.action;

import com.zenleren.sdk.network.d360.action.models.Action;
import com.zenleren.sdk.network.d360.action.models.ActionChannel;
import com.zenleren.sdk.network.d360.action.models.ApplicationContext;

public abstract class AbstractActionDispatcher {

  private Action mAction;
  private ActionReporter mActionReporter;

  abstract public boolean validate(ApplicationContext context, ActionChannel actionChannel);

  abstract public void execute();

  public Action getAction() {
    return mAction;
  }

  public AbstractActionDispatcher setAction(Action action) {
    mAction = action;
    return this;
  }

  public ActionReporter getActionReporter() {
    return mActionReporter;
  }

  public AbstractActionDispatcher setActionReporter(ActionReporter actionReporter) {
    mActionReporter = actionReporter;
    return this;
  }
}
