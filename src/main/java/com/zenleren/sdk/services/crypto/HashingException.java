/*
 * Checked exception for bad hashing input, such as a malformed hex key.
 */
package com.zenleren.sdk.services.crypto;

public class HashingException extends Exception {
    public HashingException(String message) {
        super(message);
    }
}
