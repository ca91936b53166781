package com.quabetro.izdorov.app;

import com.quabetro.izdorov.controller.AbstractManager;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.controller.DatabaseManager;
import com.quabetro.izdorov.controller.ServerServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the application's managers and drives their life cycle.
 */
public class HPFrontManager {

    private List<AbstractManager> managers = new ArrayList<AbstractManager>();

    //------------------------------------------------------------------------------------------------
    // Singleton Pattern
    //------------------------------------------------------------------------------------------------
    private static HPFrontManager instance;

    private HPFrontManager() {
        managers.add(DatabaseManager.getInstance());
        managers.add(CallbackManager.getInstance());
        managers.add(ServerServiceManager.getInstance());
    }

    public static HPFrontManager getInstance() {
        if (instance == null) {
            instance = new HPFrontManager();
        }
        return instance;
    }

    /**
     * Called once from HPApplication.onCreate: opens the database and the callback queue.
     */
    public void createComponents() {
        for (AbstractManager manager : managers) {
            manager.onCreationComplete();
        }
    }

    /**
     * Called when a session ends: queued callbacks are dropped and the database is reopened.
     */
    public void restartComponents() {
        for (AbstractManager manager : managers) {
            manager.onRefresh();
        }
    }
}
