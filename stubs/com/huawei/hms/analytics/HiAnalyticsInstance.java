/*
 * Stand-in for Huawei Mobile Services (HMS) analytics, which no registry here serves.
 * No analytics service exists here: the state is only logged.
 */
package com.huawei.hms.analytics;

import android.util.Log;

public class HiAnalyticsInstance {
    public void setAnalyticsEnabled(boolean enabled) {
        Log.i("HI_ANALYTICS", "analytics enabled: " + enabled);
    }
}
