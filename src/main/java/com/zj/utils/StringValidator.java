/*
 * Checks whole strings against fixed patterns for usernames and passwords.
 */
package com.zj.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringValidator {

    public static boolean matches(String regex, String input) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    public static boolean isValidUsername(String username) {
        // matches() requires the whole input to fit: 6 to 20 letters, digits, '@' or '.';
        // passwords exclude '@' and '.'.
        return matches("[a-zA-Z0-9@.]{6,20}$", username);
    }

    public static boolean isValidPassword(String password) {
        return matches("[a-zA-Z0-9]{6,20}", password);
    }
}
