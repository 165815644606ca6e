package mic.app.gastosdiarios_clasico.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.billing.BillingStandIn;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * The icon store: one row per icon pack for sale, each with a buy button. A purchase goes to the
 * billing service; when it does not end paid, the user is told that it did not complete.
 */
public class ActivityStore extends ActivityToolbar {

    /**
     * Product ids of the packs for sale, with their titles and preview images at the same index.
     * IconFactory shows a bought pack's icons, "<id>_1".."<id>_5", under its title.
     */
    public static final String[] PACKS = {"pack_animals", "pack_food", "pack_travel"};
    public static final int[] PACK_TITLES = {R.string.pack_animals, R.string.pack_food, R.string.pack_travel};
    private static final int[] PACK_IMAGES = {R.drawable.pack_animals, R.drawable.pack_food, R.drawable.pack_travel};

    private BillingStandIn billing;
    private CustomDialog customDialog;
    private Function func;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        func         = new Function(this);
        customDialog = new CustomDialog(this);
        billing      = new BillingStandIn(this);

        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setToolbarImage(R.id.imageTitle).setOnClickListener(view -> onBackPressed());
        theme.setToolbarTitle(R.id.textTitle).setText(R.string.store_title);

        LinearLayout layoutPacks = findViewById(R.id.layoutPacks);
        for (int i = 0; i < PACKS.length; i++) {
            View row = LayoutInflater.from(this).inflate(R.layout.row_store_pack, layoutPacks, false);
            ((ImageView) row.findViewById(R.id.imagePack)).setImageResource(PACK_IMAGES[i]);
            ((TextView) row.findViewById(R.id.textPack)).setText(PACK_TITLES[i]);
            String productId = PACKS[i];
            Button buttonBuy = row.findViewById(R.id.buttonBuy);
            buttonBuy.setOnClickListener(view -> onBuyClick(productId));
            layoutPacks.addView(row);
        }
    }

    private void onBuyClick(String productId) {
        if (billing.purchase(productId) == BillingStandIn.PAID) {
            // Paid packs are kept in the same pref RequestPurchasedIcons fills at start.
            String purchased = func.getSharedPreferences().getString("purchased_icons", "");
            purchased = purchased.isEmpty() ? productId : purchased + "," + productId;
            func.getSharedPreferences().edit().putString("purchased_icons", purchased).apply();
            func.toast(R.string.store_purchase_done);
        } else {
            customDialog.createDialog(R.string.store_purchase_not_completed, "", R.layout.dialog_attention);
        }
    }
}
