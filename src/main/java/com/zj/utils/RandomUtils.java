/*
 * Generates random strings: either a mix of lowercase letters and digits, or a run of distinct
 * decimal digits.
 */
package com.zj.utils;

import java.util.Random;
import java.util.regex.Pattern;

public class RandomUtils {

    public static String randomAlphaNum(int length) {
        StringBuffer sb = new StringBuffer();
        Random random = new Random();

        for (int i = 0; i < length; i++) {
            // Each position is a letter or a digit with even odds; 97 plus 0..25 cast to char
            // gives 'a' to 'z'.
            if (random.nextInt(2) % 2 == 0) {
                sb.append((char) (random.nextInt(26) + 97));
            } else {
                sb.append(random.nextInt(10));
            }
        }

        // Retry until the result is all letters or digits.
        if (Pattern.matches("^[a-zA-Z0-9]*$", sb.toString())) {
            return sb.toString();
        } else {
            return randomAlphaNum(length);
        }
    }

    // Builds a string of distinct decimal digits.
    public static String randomDigits(int length) {
        String result = "";
        int ch;
        String charStr = "";

        // Draws digits 0 to 9 and keeps only unseen ones; for example, length 3 can give "507" but
        // never "557".
        while (result.length() < length) {
            ch = (int) (Math.random() * 10);
            charStr = String.valueOf(ch);
            if (result.indexOf(charStr) == -1) {
                result += charStr;
            }
        }

        return result;
    }
}
