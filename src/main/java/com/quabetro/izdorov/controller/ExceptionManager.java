package com.quabetro.izdorov.controller;

import com.quabetro.izdorov.exception.ServerConnectionException;

/**
 * Turns a failure met while talking to the backend into the ServerConnectionException that the
 * callers handle.
 */
public class ExceptionManager {

    public static void processServerException(Exception e) throws ServerConnectionException {
        e.printStackTrace();
        if (e instanceof ServerConnectionException) {
            throw (ServerConnectionException) e;
        }
        throw new ServerConnectionException(e);
    }
}
