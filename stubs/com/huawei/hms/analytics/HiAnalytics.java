/*
 * Stand-in for Huawei Mobile Services (HMS) analytics, which no registry here serves.
 * No analytics service exists here: the state is only logged.
 */
package com.huawei.hms.analytics;

import android.app.Activity;

public class HiAnalytics {
    private static final HiAnalyticsInstance INSTANCE = new HiAnalyticsInstance();

    public static HiAnalyticsInstance getInstance(Activity activity) {
        return INSTANCE;
    }
}
