package com.quabetro.izdorov.model.dto;

/**
 * Envelope of the delta replies. unixtime is the server's cursor: the client stores it and sends
 * it back with the next request, so that only what changed since then comes down.
 */
public class UnixTimeResponseTO {

    private Long unixtime;

    public UnixTimeResponseTO() {
    }

    public Long getUnixtime() {
        return unixtime;
    }
}
