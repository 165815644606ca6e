/*
 * Stand-in for Huawei Mobile Services (HMS) ads, which no registry here serves.
 * No ad server exists here: an ad never loads.
 */
package com.huawei.hms.ads;

/** A banner size; with no ad ever shown, nothing reads it. */
public class BannerAdSize {
    public static final BannerAdSize BANNER_SIZE_360_57 = new BannerAdSize();
}
