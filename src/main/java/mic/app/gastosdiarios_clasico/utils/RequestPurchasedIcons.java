package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.text.TextUtils;

import mic.app.gastosdiarios_clasico.billing.BillingStandIn;

/**
 * Asks the billing service at start which icon packs were paid for, and stores their ids joined
 * by "," in the pref "purchased_icons" ("" when none), which ActivityStore adds its purchases to.
 */
public class RequestPurchasedIcons {

    public RequestPurchasedIcons(Context context) {
        Function func = new Function(context);
        String purchased = TextUtils.join(",", new BillingStandIn(context).queryPurchases());
        func.getSharedPreferences().edit().putString("purchased_icons", purchased).apply();
    }
}
