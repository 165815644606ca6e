package mic.app.gastosdiarios_clasico.google;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.RequestConfiguration;

/**
 * Banner size and request settings for Google Mobile Ads.
 */
public class AdMob {

    private final Context context;

    public AdMob(Context context) {
        this.context = context;
    }

    /** Adaptive banner for a container width in pixels (0 before the first layout pass). */
    public AdSize getBannerSize(int width) {
        float density = context.getResources().getDisplayMetrics().density;
        int widthDp = (int) (width / density);
        return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, widthDp);
    }

    public RequestConfiguration requestConfiguration() {
        return new RequestConfiguration.Builder().build();
    }
}
