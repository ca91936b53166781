package com.quabetro.izdorov.exception;

/**
 * A local database call failed. The SQL error is kept as the cause.
 */
public class DatabaseException extends Exception {

    public DatabaseException(Throwable cause) {
        super(cause);
    }
}
