package com.beldarix.beldarix2015.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.data.IabData;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Settings;
import com.google.android.material.button.MaterialButton;

import java.util.Observable;
import java.util.Observer;

/**
 * The premium products (Settings.SKU_LIST) with their store price, each bought through IabData.
 * Until the store has answered with the product details, the screen says billing isn't available.
 */
public class BeldaRixPurchase extends BeldaRixActivity implements Observer {

    private TextView status;
    private LinearLayout products;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.premium);
        status = findViewById(R.id.purchase_status);
        products = findViewById(R.id.purchase_products);
        IabData.getInstance(this).addObserver(this);
        showProducts();
        Analytics.Screen.with(this).name("s_premium").param("referral", getIntent().getStringExtra("referral")).send();
    }

    @Override
    protected void onDestroy() {
        IabData.getInstance(this).deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        runOnUiThread(this::showProducts);
    }

    private void showProducts() {
        IabData iab = IabData.getInstance(this);
        products.removeAllViews();
        for (final String sku : Settings.SKU_LIST) {
            SkuDetails details = iab.SKUsWithSkuDetails.get(sku);
            MaterialButton button = new MaterialButton(this);
            button.setText(IabData.SKU2InApp(sku) + (details != null ? " - " + details.getPrice() : ""));
            button.setEnabled(details != null);
            button.setOnClickListener(v -> IabData.getInstance(this).doPurchaseInApp(this, sku, ""));
            products.addView(button);
        }
        status.setText(iab.SKUsWithSkuDetails.isEmpty() ? R.string.acquisti_non_disponibili : R.string.premium_desc);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(Fragment fragv, CharSequence title, CharSequence subtitle) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void setTitle(Fragment fragv, CharSequence title, CharSequence subtitle, Drawable icon) {
        setTitle(fragv, title, subtitle);
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showProgress() {
    }
}
