// Stand-in for Firebase Analytics' FirebaseAnalytics: logEvent keeps and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Empty here; Firebase Analytics records and uploads the event.
     */
    public void logEvent(String name, Bundle params) {
    }

    public static class Param {
        public static final String SCREEN_CLASS = "screen_class";
    }
}
