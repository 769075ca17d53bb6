package com.zenleren.sdk.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Compatibility-free helper to get Advertising ID and Limit Ad Tracking status.
 * Does not require presence of google play services / lib in the project.
 * And in case of its absence returns null.
 */
public class AdidInfo {

    /**
     * Returns null when Play Services is absent, the lookup fails, or the call doesn't return a
     * String.
     */
    public static String getId(Context ctx) {
        String result = null;
        String methodName = "getId";
        Object tmpResult = invokeInfoMethod(ctx, methodName);
        if (tmpResult instanceof String) {
            result = (String) tmpResult;
        }
        return result;
    }

    /**
     * Inverts isLimitAdTrackingEnabled, so a limit flag of true yields false. Returns null when
     * the value can't be read.
     */
    public static Boolean isTrackingEnabled(Context ctx) {
        Boolean result = null;
        String methodName = "isLimitAdTrackingEnabled";
        Object tmpResult = invokeInfoMethod(ctx, methodName);
        if (tmpResult instanceof Boolean) {
            result = (Boolean) tmpResult;
            result = !result;
        }
        return result;
    }

    /**
     * internal method: it gets object with the info and calls desired method on it via reflections API
     * @param ctx - Application Context
     * @param methodName - name of the method to get data from 'com.google.android.gms.ads.identifier.AdvertisingIdClient.Info' class instance
     * @return - value returned by the called method, or null
     */
    private static Object invokeInfoMethod(Context ctx, String methodName) {
        Object result = null;
        String logPrefix = "[AdidInfo#invokeInfoMethod()] ";
        Object info = getInfoObject(ctx);
        if (info != null) {
            // The '$' is the runtime name of the nested Info class that Class.forName needs.
            String className = "com.google.android.gms.ads.identifier.AdvertisingIdClient$Info";
            Class[] methodArgs = new Class[0];
            try {
                Class<?> classInstance = Class.forName(className);
                if (classInstance != null) {
                    Method method = classInstance.getMethod(methodName, methodArgs);
                    if (method != null) {
                        result = method.invoke(info);
                    }
                }
            } catch (Exception e) {
                D360Logger.d(logPrefix + "AdvertisingID wasn't found. Message: " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * internal method: it gets object with data from via reflections API
     * @param ctx - Application Context
     * @return - Desired info object
     */
    private static Object getInfoObject(Context ctx) {
        Object result = null;
        String logPrefix = "[AdidInfo#getInfoObject()] ";
        String className = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
        String methodName = "getAdvertisingIdInfo";
        // The signature must match getAdvertisingIdInfo(Context) exactly, or getMethod throws.
        Class[] methodArgs = new Class[1];
        methodArgs[0] = Context.class;

        try {
            Class<?> classInstance = Class.forName(className);
            if (classInstance != null) {
                Method method = classInstance.getMethod(methodName, methodArgs);
                if (method != null) {
                    // A null receiver would also work for this static method. The class object
                    // passed here is ignored by invoke.
                    result = method.invoke(classInstance, ctx);
                }
            }
        } catch (Exception e) {
            D360Logger.d(logPrefix + "AdvertisingID wasn't found. Message: " + e.getMessage());
        }

        return result;
    }
}
