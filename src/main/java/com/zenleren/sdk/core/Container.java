/*
 * Keeps named services as lazy factories and builds each one on its first get(), then returns that
 * same object on later calls. Unbuilt factories and built objects sit in two maps, and a name
 * moves from the first map to the second once it is loaded.
 */
package com.zenleren.sdk.core;

import com.zenleren.sdk.utils.D360Logger;

import java.util.HashMap;

public class Container {

    private static final String LOG_PREFIX = "Container";

    /**
     * Factory for one service; load() runs only on the first get() for its name after
     * registration.
     */
    public interface Injectable {
        Object load();
    }

    private HashMap<String, Injectable> mRegisteredServices = new HashMap<>();
    private HashMap<String, Object> mLoadedServices = new HashMap<>();

    public void registerService(String serviceName, Injectable service) {
        // The first registration for a name wins while it is unloaded; a loaded name is no longer
        // here, so registering it again makes the next get() rebuild it.
        if (!mRegisteredServices.containsKey(serviceName)) {
            mRegisteredServices.put(serviceName, service);
            D360Logger.i("[" + LOG_PREFIX + "] Registering service: " + serviceName);
        }
    }

    public Object get(String serviceName) {
        Object service = null;
        boolean serviceExists = false;
        if (mRegisteredServices.containsKey(serviceName)) {
            Injectable loader = mRegisteredServices.get(serviceName);
            service = loader.load();
            serviceExists = true;

            // A null from load() is still cached and counted as found, so no error is logged.
            mLoadedServices.put(serviceName, service);
            mRegisteredServices.remove(serviceName);
        }

        // Check if the service is already loaded -- singleton (note: functionality not provided for multiton!)
        if (!serviceExists && mLoadedServices.containsKey(serviceName)) {
            service = mLoadedServices.get(serviceName);
            serviceExists = true;
        }

        // Unknown names give null rather than an exception.
        if (!serviceExists) {
            D360Logger.e("[" + LOG_PREFIX + "#get()] Service " + serviceName + " not found");
        }

        return service;
    }
}
