/*
 * Stand-in for Google Play Billing (the in-app purchase service), which cannot be reached here.
 * Every purchase ends unpaid and no pack is ever found purchased.
 */
package mic.app.gastosdiarios_clasico.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingStandIn {

    public static final int PAID = 1, UNPAID = 0;

    public BillingStandIn(Context context) {
    }

    /** Tries to buy the product with this id: never paid here. */
    public int purchase(String productId) {
        return UNPAID;
    }

    /** Ids of the products the user has paid for: none here. */
    public List<String> queryPurchases() {
        return new ArrayList<>();
    }
}
