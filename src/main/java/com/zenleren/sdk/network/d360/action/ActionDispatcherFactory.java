/*
 * Static registry mapping action names to dispatcher creators, looked up by exact name. It returns
 * null for a null action or an unregistered name, and a later registration under the same name
 * replaces the earlier one.
 */
package com.zenleren.sdk.network.d360.action;

import com.zenleren.sdk.network.d360.action.models.Action;

import java.util.HashMap;

public class ActionDispatcherFactory {

  private static HashMap<String, DispatcherCreator> sRegisteredCreators = new HashMap<>();

  public static void registerCreator(String actionName, DispatcherCreator dispatcherCreator) {
    sRegisteredCreators.put(actionName, dispatcherCreator);
  }

  public static AbstractActionDispatcher createForAction(Action action) {
    AbstractActionDispatcher dispatcher = null;

    if (action != null && sRegisteredCreators.containsKey(action.getName())) {
      DispatcherCreator creator = sRegisteredCreators.get(action.getName());
      dispatcher = creator.create(action);
    }

    return dispatcher;
  }

  public interface DispatcherCreator {

    AbstractActionDispatcher create(Action action);

  }
}
