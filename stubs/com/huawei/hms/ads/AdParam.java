/*
 * Stand-in for Huawei Mobile Services (HMS) ads, which no registry here serves.
 * No ad server exists here: an ad never loads.
 */
package com.huawei.hms.ads;

/** An ad request. */
public class AdParam {

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
