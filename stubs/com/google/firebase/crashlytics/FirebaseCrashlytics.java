/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which no registry here serves.
 * No crash-report service exists here: a recorded exception is written to the log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e("CRASHLYTICS", "recorded exception", throwable);
    }
}
