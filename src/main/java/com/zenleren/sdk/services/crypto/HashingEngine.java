/*
 * Dispatches hashing requests to registered HashProviders by algorithm name; addProvider returns
 * the engine so registrations can be chained.
 */
package com.zenleren.sdk.services.crypto;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class HashingEngine {

    private HashMap<String, HashProvider> mProviders;

    public HashingEngine() {
        mProviders = new HashMap<>();
    }

    public HashingEngine addProvider(HashProvider provider) {
        // A provider whose name is already registered replaces the earlier one.
        mProviders.put(provider.getAlgorithmName(), provider);
        return this;
    }

    public byte[] hash(String algorithmName, String value) throws NoSuchAlgorithmException {
        // Unknown names raise NoSuchAlgorithmException instead of returning null.
        if (!mProviders.containsKey(algorithmName)) {
            throw new NoSuchAlgorithmException("There is no HashProvider set for the \"" +
                    algorithmName + "\" algorithm");
        }

        HashProvider provider = mProviders.get(algorithmName);
        return provider.hash(value);
    }
}
