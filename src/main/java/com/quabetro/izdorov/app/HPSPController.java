/*
 * Static helpers that read and write typed values in the app's single named SharedPreferences
 * file, using the HPApplication context. Each reader applies a fixed default when a key is absent.
 * Two keys get special defaults: 10 for the chart density key and -2.0 for the yellow zone key.
 */
package com.quabetro.izdorov.app;

import android.content.SharedPreferences;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.constant.Constants;

public class HPSPController {

    /**
     * Picks the editor method from the value's runtime type and commits synchronously. A value of
     * any other type, including null or Double, writes nothing and leaves the old entry in place.
     */
    public static void savePreference(int mode, String key, Object value) {
        SharedPreferences sharedPreferences = HPApplication.getContext().getSharedPreferences(Constants.PREFS_NAME, mode);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
            editor.commit();
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
            editor.commit();
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
            editor.commit();
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
            editor.commit();
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
            editor.commit();
        }
    }

    public static boolean preferenceExists(int mode, String key) {
        return HPApplication.getContext().getSharedPreferences(Constants.PREFS_NAME, mode).contains(key);
    }

    public static String getPreferenceString(int mode, String key) {
        return HPApplication.getContext().getSharedPreferences(Constants.PREFS_NAME, mode).getString(key, null);
    }

    /**
     * An absent chart density key reads as 10, and any other absent key reads as 0.
     */
    public static int getPreferenceInt(int mode, String key) {
        SharedPreferences sharedPreferences = HPApplication.getContext().getSharedPreferences(Constants.PREFS_NAME, mode);
        if (key.equals(Constants.KEY_CHART_POINTS_MAX_DENSITY_DPI)) {
            HPApplication
                    .getContext()
                    .getResources()
                    .getIntArray(R.array.chart_points_max_density_values_dpi);
            return sharedPreferences.getInt(key, 10);
        } else {
            return sharedPreferences.getInt(key, 0);
        }
    }

    public static boolean getPreferenceBoolean(int mode, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = HPApplication.getContext().getSharedPreferences(Constants.PREFS_NAME, mode);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static boolean getPreferenceBoolean(int mode, String key) {
        return HPApplication.getContext().getSharedPreferences(Constants.PREFS_NAME, mode).getBoolean(key, false);
    }

    public static float getPreferenceFloat(int mode, String key) {
        SharedPreferences sharedPreferences = HPApplication.getContext().getSharedPreferences(Constants.PREFS_NAME, mode);
        // The yellow zone key reads as -2.0 when absent, and other keys read as 0.
        if (key.equals(Constants.KEY_YELLOW_ZONE)) {
            return getYellowZoneValue(sharedPreferences);
        } else {
            return sharedPreferences.getFloat(key, 0f);
        }
    }

    /**
     * An absent key reads as 0, the same as a stored 0.
     */
    public static long getPreferenceLong(int mode, String key) {
        return HPApplication.getContext().getSharedPreferences(Constants.PREFS_NAME, mode).getLong(key, 0l);
    }

    private static float getYellowZoneValue(SharedPreferences sharedPreferences) {
        return sharedPreferences.getFloat(Constants.KEY_YELLOW_ZONE, -2.0f);
    }

}
