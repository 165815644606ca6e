/*
 * Stand-in for Huawei Mobile Services (HMS) ads, which no registry here serves.
 * No ad server exists here: an ad never loads.
 */
package com.huawei.hms.ads;

/** Callbacks of a banner; every one does nothing unless overridden. */
public abstract class AdListener {
    public void onAdFailed(int errorCode) {}
    public void onAdLoaded() {}
    public void onAdClosed() {}
    public void onAdClicked() {}
    public void onAdOpened() {}
    public void onAdLeave() {}
}
