package com.quabetro.izdorov.exception;

/**
 * Received data refers to a metadata id that the local catalogue does not hold.
 */
public class MetaExpiredByIDExeption extends Exception {

    public MetaExpiredByIDExeption() {
        super("Metadata expired by id");
    }
}
