package com.quabetro.izdorov.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quabetro.izdorov.activity.other.PrepareActivity;
import com.quabetro.izdorov.androidservice.JobSyncService;
import com.quabetro.izdorov.constant.Constants;

/**
 * The application object. It starts the managers, owns the main-thread handler and the start-up
 * flags, and starts and pauses the background sync service around a user session.
 */
public class HPApplication extends Application {

    private static HPApplication instance;

    private Handler handler;

    /**
     * Null until PrepareActivity has run in this process, and again while a restart is under way.
     */
    private Object terminationIndicator;

    private volatile boolean isRestartApp = false;
    private volatile boolean isCloseApp = false;

    public static HPApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        HPFrontManager.getInstance().createComponents();
    }

    /**
     * Handler of the main thread; background work posts its UI changes here.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * HPModel reports each new instance here; it keeps the instance itself, so nothing is stored.
     */
    public void setModel(HPModel model) {
    }

    /**
     * True while no PrepareActivity has started in this process (a fresh or killed process), so
     * every other screen sends the user back through it.
     */
    public boolean isHasBeenTerminated() {
        return terminationIndicator == null;
    }

    /**
     * PrepareActivity stores its indicator here; that also completes a pending restart.
     */
    public void setTerminationIndicator(Object terminationIndicator) {
        this.terminationIndicator = terminationIndicator;
        this.isRestartApp = false;
    }

    public boolean getIsRestartApp() {
        return isRestartApp;
    }

    /**
     * Starts the app again from PrepareActivity in a new task, for example after the language has
     * changed. The session counts as terminated until the new PrepareActivity has started, and the
     * model is rebuilt so it reads the locale again. The saved credentials log the user back in.
     */
    public void restartApp() {
        isRestartApp = true;
        terminationIndicator = null;
        HPModel.restart();

        Intent intent = new Intent(this, PrepareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("AUTO_LOGIN_ON_RESTART", true);
        startActivity(intent);
    }

    public boolean getIsCloseApp() {
        return isCloseApp;
    }

    public void setIsCloseApp(boolean isCloseApp) {
        this.isCloseApp = isCloseApp;
    }

    /**
     * Stops background synchronisation before the app closes.
     */
    public void closeApplication() {
        pauseService();
        stopService(new Intent(this, JobSyncService.class));
    }

    /**
     * Starts a session: the sync service is started (or resumed) so that the jobs which the
     * following authentication queues are processed.
     */
    public void login() {
        JobSyncService.setWait(false);
        startService(new Intent(this, JobSyncService.class));
    }

    /**
     * Ends the session: synchronisation pauses, the model marks the session as interrupted, so
     * no foreground jobs are queued, and auto-login is switched off, so the login screen waits for
     * the user.
     */
    public void logout() {
        pauseService();
        HPModel.getInstance().setIsInterruptSession(true);
        HPController.savePreference(Context.MODE_PRIVATE, Constants.KEY_AUTOLOGIN, false);
    }

    /**
     * Keeps the sync service alive but stops it taking jobs.
     */
    public void pauseService() {
        JobSyncService.setWait(true);
    }
}
