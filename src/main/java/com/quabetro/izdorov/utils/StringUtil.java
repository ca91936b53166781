package com.quabetro.izdorov.utils;

/**
 * String helpers for server replies.
 */
public class StringUtil {

    /**
     * Keeps only the characters of a whole number, so a reply such as "\"42\"\n" gives "42".
     */
    public static String removeInvalidSymbols(String value) {
        if (value == null) {
            return null;
        }
        return value.replaceAll("[^0-9-]", "");
    }
}
