/*
 * Stand-in for Huawei Mobile Services (HMS) ads, which no registry here serves.
 * No ad server exists here: an ad never loads.
 */
package com.huawei.hms.ads;

/** A banner size in dp. */
public class BannerAdSize {
    public static final BannerAdSize BANNER_SIZE_360_57 = new BannerAdSize(360, 57);

    private final int width;
    private final int height;

    public BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
