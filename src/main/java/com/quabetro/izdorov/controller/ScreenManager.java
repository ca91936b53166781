package com.quabetro.izdorov.controller;

import android.app.Activity;
import android.content.Intent;

import com.quabetro.izdorov.app.HPApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves between screens. forward starts the next screen and remembers the one it came from; the
 * next screen finishes that one through cleanPreviousActivity once it is built. Intents added with
 * addPrevIntent are started beneath the next screen, so they form its back stack.
 */
public class ScreenManager {

    private final List<Intent> prevIntents = new ArrayList<Intent>();

    private Activity previousActivity;

    //------------------------------------------------------------------------------------------------
    // Singleton Pattern
    //------------------------------------------------------------------------------------------------
    private static ScreenManager instance;

    private ScreenManager() {
    }

    public static synchronized ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * May be called from a background thread; the screen is started on the main thread.
     */
    public void forward(final Activity from, Class<?> to) {
        final List<Intent> intents = new ArrayList<Intent>();
        synchronized (prevIntents) {
            intents.addAll(prevIntents);
            prevIntents.clear();
        }
        intents.add(new Intent(from, to));

        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                synchronized (ScreenManager.this) {
                    previousActivity = from;
                }
                from.startActivities(intents.toArray(new Intent[intents.size()]));
            }
        });
    }

    /**
     * Finishes the screen that the last forward came from.
     */
    public synchronized void cleanPreviousActivity() {
        if (previousActivity != null) {
            if (!previousActivity.isFinishing()) {
                previousActivity.finish();
            }
            previousActivity = null;
        }
    }

    public void addPrevIntent(Intent intent) {
        synchronized (prevIntents) {
            prevIntents.add(intent);
        }
    }

    public void clearPrevIntentQueue() {
        synchronized (prevIntents) {
            prevIntents.clear();
        }
    }
}
