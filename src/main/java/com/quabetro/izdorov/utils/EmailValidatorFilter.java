/*
 * Returns whether the trimmed address fully matches the pattern read from the email_validator
 * resource; null gives false.
 */
package com.quabetro.izdorov.utils;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ResourceManager;

import java.util.regex.Pattern;

/**
 * Checks an e-mail address against the email_validator pattern.
 */
public class EmailValidatorFilter {

    public static boolean filter(String email) {
        if (email == null) {
            return false;
        }
        // The pattern is read and compiled again on each call.
        Pattern pattern = Pattern.compile(ResourceManager.getStringValue(R.string.email_validator));
        return pattern.matcher(email.trim()).matches();
    }
}
