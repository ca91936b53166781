/*
 * Provides a lazily created shared instance plus static accessors that hand back the persistence
 * and file manager service singletons. The accessors do not need the instance.
 */
package com.quabetro.izdorov.app;

import com.quabetro.izdorov.service.FileManagerService;
import com.quabetro.izdorov.service.PersistenceService;

public class HPServices {

    public static HPServices instance;

    /**
     * Not synchronized: concurrent first calls may each create an instance, and the last
     * assignment wins.
     */
    public static HPServices getInstance() {
        if (instance == null) {
            instance = new HPServices();
        }
        return instance;
    }

    public static PersistenceService getPersistenceService() {
        return PersistenceService.getInstance();
    }

    public static FileManagerService getFileManagerService() {
        return FileManagerService.getInstance();
    }

}
