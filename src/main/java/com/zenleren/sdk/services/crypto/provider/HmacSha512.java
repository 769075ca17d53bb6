/*
 * Computes an HMAC-SHA512 of a string with a key given as hex, and serves as the HashProvider
 * named "HmacSHA512". The constructor decodes the hex key once into bytes and throws
 * HashingException on odd length or non-hex characters. hash then runs the JCA Mac over the
 * value's bytes. Failures at hash time are logged and yield null rather than an exception.
 */
package com.zenleren.sdk.services.crypto.provider;

import com.zenleren.sdk.services.crypto.HashProvider;
import com.zenleren.sdk.services.crypto.HashingException;
import com.zenleren.sdk.utils.D360Logger;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha512 implements HashProvider {

    public static final String ALGORITHM_NAME = "HmacSHA512";
    private byte[] mSecretKey;
    private static final String LOG_PREFIX = "HmacSha512";

    public HmacSha512(String secretKey) throws HashingException {
        // A null or empty key leaves mSecretKey null, so every later hash call returns null.
        if (secretKey != null && !secretKey.isEmpty()) {
            mSecretKey = decodeHex(secretKey.toCharArray());
        }
    }

    @Override
    public byte[] hash(String value) {
        byte[] result = null;
        if (mSecretKey != null && value != null && !value.isEmpty()) {
            try {
                // getBytes() uses the platform default charset, so non-ASCII input can hash
                // differently across platforms.
                result = hmacSha512(mSecretKey, value.getBytes());
            } catch (InvalidKeyException e) {
                D360Logger.e("[" + LOG_PREFIX + "#hash()] Invalid secret key given. Message: " +
                        e.getMessage());
            }
        }
        return result;
    }

    @Override
    public String getAlgorithmName() {
        return ALGORITHM_NAME;
    }

    private byte[] hmacSha512(byte[] key, byte[] valueToDigest) throws InvalidKeyException {
        byte[] result = null;
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key, ALGORITHM_NAME);
            Mac mac = Mac.getInstance(ALGORITHM_NAME);
            mac.init(signingKey);
            result = mac.doFinal(valueToDigest);
        } catch (NoSuchAlgorithmException e) {
            D360Logger.e("[" + LOG_PREFIX + "#hmacSha512()] No such algorithm exception for algorithm name: " +
                    ALGORITHM_NAME + ". Message: " + e.getMessage());
        }
        return result;
    }

    private byte[] decodeHex(final char[] data) throws HashingException {
        final int len = data.length;

        // Two characters make one byte, so odd-length keys are refused.
        if ((len & 0x01) != 0) {
            throw new HashingException("Odd number of characters.");
        }

        final byte[] out = new byte[len >> 1];

        // two characters form the hex value.
        for (int i = 0, j = 0; j < len; i++) {
            // High nibble, then low nibble: "3f" gives 3 << 4 = 48, OR 15 = 63.
            int f = toDigit(data[j], j) << 4;
            j++;
            f |= toDigit(data[j], j);
            j++;
            out[i] = (byte) (f & 0xFF);
        }

        return out;
    }

    private int toDigit(final char ch, final int index) throws HashingException {
        // Character.digit accepts upper and lower case, so "3F" and "3f" decode alike.
        final int digit = Character.digit(ch, 16);
        if (digit == -1) {
            throw new HashingException("Illegal hexadecimal character " + ch + " at index " + index);
        }
        return digit;
    }
}
