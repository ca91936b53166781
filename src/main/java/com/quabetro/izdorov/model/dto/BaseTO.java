package com.quabetro.izdorov.model.dto;

/**
 * Common part of the server objects: the server id and the active flag. An object that comes
 * back with active false has been deleted on the server.
 */
public class BaseTO {

    private Long id;

    private Boolean active;

    public BaseTO() {
    }

    public Long getId() {
        return id;
    }

    public Boolean getActive() {
        return active;
    }
}
