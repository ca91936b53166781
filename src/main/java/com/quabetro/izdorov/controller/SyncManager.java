package com.quabetro.izdorov.controller;

import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.sync.Query;
import com.quabetro.izdorov.sync.job.Job;

/**
 * The queue of sync jobs that JobSyncService works through. A HIGH job goes to the front, a LOW
 * one to the back, and the service always takes the front one.
 */
public class SyncManager extends AbstractManager {

    /**
     * Built with the manager: jobs are queued during login, which may come before the managers'
     * creation is complete.
     */
    private Query<Job> jobQuery = new Query<Job>();

    public void addJob(Job job, Priority priority) {
        jobQuery.push(job, priority);
    }

    /**
     * Takes the next job off the queue, or null when there is none.
     */
    public Job getNextJob() {
        return jobQuery.pop();
    }

    //------------------------------------------------------------------------------------------------
    // Singleton Pattern
    //------------------------------------------------------------------------------------------------
    private static SyncManager instance;

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    //------------------------------------------------------------------------------------------------
    // Controller life cycle
    //------------------------------------------------------------------------------------------------
    @Override
    public void onCreationComplete() {
        // The queue already exists; jobs queued before this point are kept.
    }

    @Override
    public void onRefresh() {
        jobQuery.clearAll();
    }

    @Override
    public void onDestroy() {
        jobQuery.clearAll();
    }
}
