package com.quabetro.izdorov.controller;

/**
 * Life cycle of a manager owned by HPFrontManager.
 */
public abstract class AbstractManager {

    /**
     * The application has been created; the manager builds its state.
     */
    public abstract void onCreationComplete();

    /**
     * A session ended; the manager drops its state and starts afresh.
     */
    public abstract void onRefresh();

    public abstract void onDestroy();
}
