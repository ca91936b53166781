// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), written for this project.
// Analytics events are not sent anywhere; only the members that the app calls exist.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }
}
