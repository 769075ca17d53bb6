/*
 * Push provider supplied through D360Options.setPushProvider, offering init and availability
 * checks.
 */
package com.zenleren.sdk;

public interface PushProviderInterface {

    void init();
    String getServiceAvailabilityCode();

    boolean isServiceAvailable();
}
