package com.veldenor.util;

import java.util.Random;

/**
 * Example: prefix "ID" gives something like "ID48213". A null prefix yields "null48213" through
 * string concatenation.
 */
public class RandomIdGenerator {

    /**
     * Generate a random ID from the prefix and a 5-digit number.
     *
     * @param prefix The text placed before the number.
     * @return A randomly generated ID with the specified prefix and a random 5-digit number.
     */
    public static String generateRandomId(String prefix) {
        // Generate a random 5-digit number
        int randomNum = generateRandomNumber();

        // Combine the prefix and the random number to form the ID
        return prefix + randomNum;
    }

    /**
     * Generate a random 5-digit number.
     *
     * @return A random 5-digit number.
     */
    private static int generateRandomNumber() {
        // Only 90000 values are possible, so repeated ids can occur.
        Random random = new Random();
        return random.nextInt(90000) + 10000; // Generate a random number between 10000 and 99999
    }
}
