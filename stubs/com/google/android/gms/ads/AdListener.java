/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves.
 * No ad server exists here: an ad never loads, so banners stay hidden and interstitials report not loaded.
 */
package com.google.android.gms.ads;

/** Callbacks of a banner or an interstitial; every one does nothing unless overridden. */
public abstract class AdListener {
    public void onAdClosed() {}
    public void onAdFailedToLoad(LoadAdError error) {}
    public void onAdLoaded() {}
    public void onAdLeftApplication() {}
    public void onAdOpened() {}
}
