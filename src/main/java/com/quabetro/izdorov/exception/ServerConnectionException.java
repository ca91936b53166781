package com.quabetro.izdorov.exception;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ResourceManager;

/**
 * The backend could not be reached or its reply could not be read. Without a message of its own
 * it carries the network error text, which is what the user sees.
 */
public class ServerConnectionException extends Exception {

    public ServerConnectionException() {
        super(ResourceManager.getStringValue(R.string.error_http_network));
    }

    public ServerConnectionException(String message) {
        super(message);
    }

    public ServerConnectionException(Throwable cause) {
        super(ResourceManager.getStringValue(R.string.error_http_network), cause);
    }
}
