package com.quabetro.izdorov.service;

/**
 * Application-wide entry to local storage, handed out by HPServices. Stored data itself is read
 * and written through the DAOs in persistence.dao.
 */
public class PersistenceService {

    private static PersistenceService instance;

    private PersistenceService() {}

    public static synchronized PersistenceService getInstance() {
        if (instance == null) {
            instance = new PersistenceService();
        }
        return instance;
    }
}
