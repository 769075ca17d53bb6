/*
 * Contract for one hashing algorithm, identified by its algorithm name.
 */
package com.zenleren.sdk.services.crypto;

public interface HashProvider {
    byte[] hash(String value);

    String getAlgorithmName();
}
