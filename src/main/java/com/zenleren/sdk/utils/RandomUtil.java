package com.zenleren.sdk.utils;

import java.util.Random;

public class RandomUtil {

    private static final Random RANDOM = new Random();

    /**
     * @return a random non-negative int (used for notification ids and request codes)
     */
    public static int getRandomNumber() {
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }

    /**
     * @return a random int between min and max, both inclusive
     */
    public static int getRandomNumberFromRange(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

}
