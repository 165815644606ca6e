/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves.
 * No ad server exists here: an ad never loads, so banners stay hidden and interstitials report not loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. Like the banner, loadAd reports that no ad could be had, so isLoaded stays false
 * and show does nothing.
 */
public class InterstitialAd extends AdView {

    public InterstitialAd(Context context) {
        super(context);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {}
}
