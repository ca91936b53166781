package com.quabetro.izdorov.model.dto;

/**
 * The id of a user (client or expert) whose business card is asked for.
 */
public class UserIdShortTO {

    private String id;

    public UserIdShortTO(String id) {
        this.id = id;
    }
}
