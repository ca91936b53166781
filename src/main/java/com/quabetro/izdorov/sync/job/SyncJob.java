/*
 * Job that reports progress: it exposes a name and a total step count and carries a JobCallback
 * through which it announces each step it starts and its completion. Each step is described by a
 * JobCallbackResult holding a step number and a string resource id.
 */
package com.quabetro.izdorov.sync.job;

public abstract class SyncJob extends Job {
    
    /**
     * Stays null until setCallback is called.
     */
    protected JobCallback callback;
    
    public void setCallback(JobCallback callback) {
        this.callback = callback;
    }
    
    public abstract String getJobName();
    
    /**
     * Total against which the step numbers passed in JobCallbackResult are counted.
     */
    public abstract int getTotalStepsCount();
    
    public interface JobCallback {
        public void onStartedStep(JobCallbackResult result);
        public void onCompleted();
    }
    
    public static class JobCallbackResult {
        private int step;
        /**
         * Android string resource id, resolved to text by the receiver.
         */
        private int descriptionResourceId;
        
        public JobCallbackResult(int step, int descriptionResourceId) {
            this.step = step;
            this.descriptionResourceId = descriptionResourceId;
        }
        
        public int getStep() {
            return step;
        }
        
        public void setStep(int step) {
            this.step = step;
        }
        
        public int getDescriptionResourceId() {
            return descriptionResourceId;
        }
        
        public void setDescriptionResourceId(int descriptionResourceId) {
            this.descriptionResourceId = descriptionResourceId;
        }
        
    }
    
}
