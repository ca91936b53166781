package com.quabetro.izdorov.exception;

/**
 * Received data refers to metadata that is not in the local catalogue yet, so the metadata has to
 * be synchronised again first.
 */
public class MetaExpiredException extends Exception {

    public MetaExpiredException() {
        super("Metadata expired");
    }
}
