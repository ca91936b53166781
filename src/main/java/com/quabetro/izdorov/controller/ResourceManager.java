/*
 * Static helpers that look up strings, colours and drawables by resource id through the context
 * returned by HPApplication.getContext. The singleton instance holds no state, and none of the
 * lookups go through it.
 */
package com.quabetro.izdorov.controller;

import android.graphics.drawable.Drawable;

import com.quabetro.izdorov.app.HPApplication;

/**
 * Reads resources through the application context, for code that has no context of its own.
 */
public class ResourceManager {

    //------------------------------------------------------------------------------------------------
    // Singleton Pattern
    //------------------------------------------------------------------------------------------------
    private static ResourceManager instance;

    private ResourceManager() {
    }

    public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    /**
     * Each call resolves the id against whatever context HPApplication.getContext returns at that
     * moment, so callers need no context of their own.
     */
    public static String getStringValue(int id) {
        return HPApplication.getContext().getString(id);
    }

    public static int getColorValue(int id) {
        return HPApplication.getContext().getResources().getColor(id);
    }

    public static Drawable getDrawable(int id) {
        return HPApplication.getContext().getResources().getDrawable(id);
    }
}
