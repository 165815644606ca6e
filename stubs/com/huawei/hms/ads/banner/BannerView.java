/*
 * Stand-in for Huawei Mobile Services (HMS) ads, which no registry here serves.
 * No ad server exists here: an ad never loads.
 */
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

/** A banner view. loadAd reports, on the main thread, that no ad could be had. */
public class BannerView extends FrameLayout {
    /** The error code for "no ad" that loadAd reports. */
    public static final int NO_AD = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public BannerView(Context context) {
        super(context);
    }

    public void setAdId(String adId) {}

    public void setBannerAdSize(BannerAdSize size) {}

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdParam param) {
        handler.post(() -> {
            if (listener != null) {
                listener.onAdFailed(NO_AD);
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
