/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves.
 * No ad server exists here: an ad never loads, so banners stay hidden and interstitials report not loaded.
 */
package com.google.android.gms.ads;

/** An ad request; it carries nothing, since no ad server answers it. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
