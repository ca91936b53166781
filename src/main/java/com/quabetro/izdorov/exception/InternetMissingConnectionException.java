/*
 * Its message is the internet_connection_exception string, read through ResourceManager when the
 * exception is constructed.
 */
package com.quabetro.izdorov.exception;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ResourceManager;

/**
 * The device has no active network connection.
 */
public class InternetMissingConnectionException extends Exception {

    public InternetMissingConnectionException() {
        super(ResourceManager.getStringValue(R.string.internet_connection_exception));
    }
}
