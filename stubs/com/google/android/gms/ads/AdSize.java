/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves.
 * No ad server exists here: an ad never loads, so banners stay hidden and interstitials report not loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size; with no ad ever shown, nothing reads it. */
public class AdSize {

    public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
