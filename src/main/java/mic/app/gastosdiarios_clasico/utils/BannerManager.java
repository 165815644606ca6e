/*
 * Shows an AdMob banner inside the R.id.layoutBanner container of the Activity passed as context,
 * or hides that container for PRO users. setBanner clears the container, adds a new AdView and
 * starts its load, and the ad listener then shows the container on success and hides it on
 * failure. The container found there is kept in a field and read later by showBanner and
 * setResume, so setBanner has to run before setResume. The lifecycle methods forward pause, resume
 * and destroy to the page banner only. getItemBanner builds a separate inline banner that the
 * caller must place itself.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.banner.BannerView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.google.AdMob;

public class BannerManager {

    private static final String ADS  = "ADVERTISING";
    private final Context context;
    /**
     * Helper that answers isPRO and resolves the ad unit id from a string resource id.
     */
    private final Function func;
    private BannerView        bannerHuawei;
    private AdView            bannerAdMob;
    /**
     * Assigned only inside the setBanner path, so showBanner and setResume need a prior setBanner
     * call or they act on null.
     */
    private FrameLayout       layoutBanner;

    public BannerManager(Context context) {
        this.context = context;
        func         = new Function(context);
    }

    /**
     * Sizes the banner from the container's current width before loading it. The AdView must
     * already be attached to layoutBanner, which setBannerAdMob does first. A NullPointerException
     * anywhere in the sequence is sent to Crashlytics and logged, and no ad is requested.
     */
    private void loadBannerAdMob() {
        try {
            AdMob adMob = new AdMob(context);
            AdSize adSize = adMob.getBannerSize(layoutBanner.getWidth());
            bannerAdMob.setAdSize(adSize);
            MobileAds.setRequestConfiguration(adMob.requestConfiguration());
            bannerAdMob.loadAd(new AdRequest.Builder().build());
        } catch (NullPointerException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.i(ADS, "Error: " + ex.getMessage());
        }
    }

    private void setBannerAdMob(int banner) {
        // Context must be an Activity for this cast. Clearing the container drops any banner added
        // by an earlier call, so repeated calls never stack views.
        layoutBanner = ((Activity) context).findViewById(R.id.layoutBanner);
        layoutBanner.removeAllViews();

        // PRO users get no AdView at all, only a hidden container.
        if (!func.isPRO()) {
            bannerAdMob = new AdView(context);
            bannerAdMob.setAdUnitId(func.getstr(banner));
            layoutBanner.addView(bannerAdMob);
            loadBannerAdMob();

            // The listener decides visibility: the container stays in its layout state until the
            // first load succeeds or fails.
            bannerAdMob.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // A closed ad triggers a fresh request so the slot keeps showing a banner; the
                    // size stays, as an AdView takes it only once.
                    bannerAdMob.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    Log.i(ADS, "AdMob - onAdFailedToLoad(): " + error.getMessage());
                    showBanner(false);
                }

                @Override
                public void onAdLoaded() {
                    Log.i(ADS, "AdMob - onAdLoaded()");
                    showBanner(true);
                }

                @Override public void onAdLeftApplication() {}
                @Override public void onAdOpened() {}
            });

        } else {
            showBanner(false);
        }
    }

    /**
     * Builds a Huawei BannerView of fixed 360x57 size in the same container, with the same PRO
     * rule and the same visibility callbacks as the AdMob path.
     */
    private void setBannerHuawei() {
        Log.i(ADS, "setBannerHuawei()");

        layoutBanner = ((Activity) context).findViewById(R.id.layoutBanner);
        layoutBanner.removeAllViews();

        if (!func.isPRO()) {
            // Releases the previous view's resources before it is replaced by a new one.
            if (bannerHuawei != null) {
                layoutBanner.removeView(bannerHuawei);
                bannerHuawei.destroy();
            }

            bannerHuawei = new BannerView(context);
            bannerHuawei.setAdId("YOUR_HUAWEI_BANNER_AD_ID");
            bannerHuawei.setBannerAdSize(BannerAdSize.BANNER_SIZE_360_57);
            bannerHuawei.setBackgroundResource(R.color.background);
            layoutBanner.addView(bannerHuawei);
            bannerHuawei.loadAd(new AdParam.Builder().build());

            // Agregar Listener para controlar eventos
            bannerHuawei.setAdListener(new com.huawei.hms.ads.AdListener() {
                @Override
                public void onAdFailed(int errorCode) {
                    Log.i(ADS, "Huawei - onAdFailed(): " + errorCode);
                    showBanner(false);
                }

                @Override
                public void onAdLoaded() {
                    Log.i(ADS, "Huawei - onAdLoaded()");
                    showBanner(true);
                }

                @Override
                public void onAdClosed() {
                    Log.i(ADS, "Huawei - onAdClosed");
                    bannerHuawei.loadAd(new AdParam.Builder().build());
                }

                @Override public void onAdClicked() {Log.i(ADS, "Huawei - onAdClicked()"); }
                @Override public void onAdOpened()  {Log.i(ADS, "Huawei - onAdOpened()");  }
                @Override public void onAdLeave()   {Log.i(ADS, "Huawei - onAdLeave()");   }
            });

        } else {
            showBanner(false);
        }
    }

    /**
     * true maps to VISIBLE and false to GONE, so a hidden banner also gives up its layout space.
     */
    private void showBanner(boolean visibility) {
        layoutBanner.setVisibility((visibility) ? View.VISIBLE : View.GONE);
    }


    /**
     * Returns a new, unattached banner 320 dp wide with a height fitted to the current
     * orientation, already loading. It is not stored, so setPause, setResume and setDestroy never
     * reach it and the caller owns its lifecycle.
     */
    public AdView getItemBanner () {
        AdSize adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, 320);

        AdView      bannerAd = new AdView(context);
        bannerAd.setAdUnitId(func.getstr(R.string.id_banner_reports));
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(new AdRequest.Builder().build());

        return bannerAd;
    }

    /**
     * Starts the Mobile Ads SDK and ignores the status callback; an exception at startup is
     * reported rather than thrown.
     */
    public void initializeAdMob () {
        try {
            MobileAds.initialize(context, initializationStatus -> {});
        } catch (NullPointerException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e(ADS, ex + "");
        }
    }

    /**
     * The argument is a string resource id holding the ad unit id, not the unit id itself.
     */
    public void setBanner (int bannerID) {
        setBannerAdMob(bannerID);
    }

    /**
     * Each of these lifecycle methods does nothing when no AdMob banner was created, as in the PRO
     * case.
     */
    public void setDestroy () {
        if (bannerAdMob != null) {
            bannerAdMob.destroy();
        }
    }

    public void setPause () {
        if (bannerAdMob != null) {
            bannerAdMob.pause();
        }
    }

    public void setResume () {
        if (bannerAdMob != null) {
            bannerAdMob.resume();
        }

        // Hides the container on resume when PRO was gained since setBanner ran.
        if (func.isPRO()) {
            layoutBanner.setVisibility(View.GONE);
        }
    }
}
