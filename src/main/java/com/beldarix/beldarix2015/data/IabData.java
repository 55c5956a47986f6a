/*
 * Manages in-app purchases through the Play Billing client as one shared instance that screens can
 * observe. getInstance builds the client and starts its connection; once setup reports OK, it
 * requests product details for the configured SKU list and the user's existing in-app purchases.
 * Product details fill SKUsWithSkuDetails and notify observers, and doPurchaseInApp looks a
 * product up there to start the purchase flow. Purchases from a query or a finished flow are sent
 * by a background task to the app's server with an HMAC signature; a successful reply updates the
 * saved user session and then acknowledges a purchased, unacknowledged item. destroy closes the
 * connection and drops the instance, so the next getInstance starts over.
 */
package com.beldarix.beldarix2015.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixActivity;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPIUser;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.model.UserSession;
import com.beldarix.beldarix2015.util.Device;
import com.beldarix.beldarix2015.util.Settings;
import com.beldarix.beldarix2015.util.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton class for handling all In-App Billing
 */
public class IabData extends Observable implements PurchasesUpdatedListener, BillingClientStateListener, PurchasesResponseListener, SkuDetailsResponseListener  {
    protected static final String TAG = "IAB";

    /**
     * Set by the first getInstance call and cleared by destroy, so a getInstance after destroy
     * builds a new billing client and runs setup again.
     */
    private static IabData instance;

    /**
     * Maps a store product ID to the key the server uses for that item, e.g.
     * com.beldarix.noads_2023 gives no-ads; IDs not listed return null, and a null sku throws
     * NullPointerException from the string switch.
     */
    public static String SKU2InApp(String sku){
        switch (sku) {
            case "com.beldarix.all_2021":
                return "all";
            case "com.beldarix.noads_2023":
                return "no-ads";
            case "com.beldarix.gaf_2021":
                return "guida";
            case "com.beldarix.tshirt_pack_2020":
                return "tshirt_pack_serie_a_2020_21";
        }
        return null;
    }

    /**
     * Same mapping as SKU2InApp, with the key wrapped in a one-element array, or null for IDs not
     * listed.
     */
    public static String[] SKU2InAppArray(String sku){
        switch (sku) {
            case "com.beldarix.all_2021":
                return new String[]{"all"};
            case "com.beldarix.noads_2023":
                return new String[]{"no-ads"};
            case "com.beldarix.gaf_2021":
                return new String[]{"guida"};
            case "com.beldarix.tshirt_pack_2020":
                return new String[] {"tshirt_pack_serie_a_2020_21"};
        }
        return null;
    }

    /**
     * Keyed by SKU and filled only by onSkuDetailsResponse, so it stays empty until the first
     * details response arrives; entries are added or replaced, and the map is cleared only when an
     * OK response carries a null list.
     */
    public Map<String, SkuDetails> SKUsWithSkuDetails = new HashMap<>();
    /**
     * Fixed SKU list sent with every details query; its size is the count onSkuDetailsResponse
     * expects back.
     */
    @NonNull
    private static final List<String> skuList = Arrays.asList(Settings.SKU_LIST);

    /**
     * Activity passed to the first getInstance call; later calls with another activity do not
     * replace it, and UpdatePremiumTask uses it for dialogs, strings and user session access.
     */
    private Activity activity;
    private BillingClient billingClient;

    private IabData(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * Registers this object as the purchase listener, so flow results come back through
     * onPurchasesUpdated. The connection is asynchronous, and the queries wait for
     * onBillingSetupFinished.
     */
    public void create() {
        Log.d(TAG, "ON_CREATE");
        billingClient = BillingClient.newBuilder(this.activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    /**
     * Ends the connection only when the client reports ready, but clears both the client and the
     * instance in every case.
     */
    public static void destroy() {
        Log.d(TAG, "ON_DESTROY");
        if (instance != null) {
            if (instance.billingClient != null) {
                if (instance.billingClient.isReady()) {
                    Log.d(TAG, "BillingClient can only be used once -- closing connection");
                    instance.billingClient.endConnection();
                }
                instance.billingClient = null;
            }
        }
        instance = null;
    }

    /**
     * Synchronized so two threads can't both see null and build two clients; the activity argument
     * is used only when the instance is created.
     */
    public static synchronized IabData getInstance(final Activity activity) {
        if (instance == null) {
            instance = new IabData(activity);
            instance.create();
        }
        return instance;
    }

    /**
     * Returns only the code for starting the flow; the purchase outcome arrives later through
     * onPurchasesUpdated.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams flowParams) {
        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
        return responseCode;
    }

    /**
     * The SKU must already be in SKUsWithSkuDetails; otherwise, for example before details load, a
     * toast naming the SKU is shown and no flow starts.
     */
    public void doPurchaseInApp(BeldaRixActivity beldaRixActivity, String SKU, String PayloadInApp) {
        SkuDetails skuDetails = SKUsWithSkuDetails.get(SKU);
        if (skuDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            launchBillingFlow(beldaRixActivity, billingFlowParams);
        }
        else {
            Toast.makeText(beldaRixActivity, SKU + " not found!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Observable.notifyObservers does nothing unless the changed flag is set, so setting it here
     * makes every call reach the observers.
     */
    @Override
    public void notifyObservers() {
        setChanged();
        super.notifyObservers();
    }

    /**
     * Only logged; nothing here reconnects, so later queries find the client not ready until
     * destroy and getInstance rebuild it.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    /**
     * Both queries start only on OK; any other setup code leaves the details map empty and sends
     * no purchases to the server.
     */
    @Override
    public void onBillingSetupFinished(BillingResult setupBillingResult) {
        int responseCode = setupBillingResult.getResponseCode();
        String debugMessage = setupBillingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready. You can query purchases here.
            querySkuDetails();
            queryPurchases();
        }
    }

    // After execution has returned control, SKUs and their SkuDetails are populated from the Google Play Store Server.
    @Override
    public void onSkuDetailsResponse(@Nullable BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
        if (billingResult == null) {
            Log.wtf(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingResponseCode.OK:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                // If Settings lists four SKUs and Play returns details for three, the count check
                // below logs an error, but the three are still stored and observers are still
                // notified.
                int skuDetailsExpectedCount = skuList.size();
                if (skuDetailsList == null) {
                    SKUsWithSkuDetails.clear();
                    Log.e(TAG, "onSkuDetailsResponse: Expected " + skuDetailsExpectedCount + ", Found null SkuDetails. Check to see if the SKUs you requested are correctly published in the Google Play Console.");
                } else {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getSku();
                        SKUsWithSkuDetails.put(sku, skuDetails);
                        Log.i(TAG, "onSkuDetailsResponse: Found " + sku + " " + skuDetails.getDescription() + " " + skuDetails.getPrice() + " " + skuDetails.getOriginalPrice());
                    }
                    int skuDetailsCount = SKUsWithSkuDetails.size();
                    if (skuDetailsCount == skuDetailsExpectedCount) {
                        Log.i(TAG, "onSkuDetailsResponse: Found " + skuDetailsCount + " SkuDetails");
                    } else {
                        Log.e(TAG, "onSkuDetailsResponse: Expected " + skuDetailsExpectedCount + ", Found " + skuDetailsCount + " SkuDetails. Check to see if the SKUs you requested are correctly published in the Google Play Console.");
                    }
                    // Notify GUI
                    IabData.getInstance(this.activity).notifyObservers();
                }
                break;

            // These failure codes are only logged; no retry is scheduled here.
            case BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingResponseCode.DEVELOPER_ERROR:
            case BillingResponseCode.ERROR:
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    @Override
    public void onPurchasesUpdated(@Nullable BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
        switch (responseCode) {
            // Both branches pass true, so every purchase from a finished flow is sent to the
            // server whatever its acknowledgement state.
            case BillingResponseCode.OK:
                if (purchases == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    processPurchases(null, true);
                } else {
                    processPurchases(purchases, true);
                }
                break;
            // Already-owned, developer-error and cancel results are only logged; other codes fall
            // through with no action.
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
        }
    }

    /**
     * Results arrive asynchronously in onQueryPurchasesResponse.
     */
    public void queryPurchases() {
        if (!billingClient.isReady()) Log.e(TAG, "queryPurchases: BillingClient is not ready");
        Log.d(TAG, "queryPurchases: INAPP");
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
    }

    /**
     * Results arrive asynchronously in onSkuDetailsResponse, which fills SKUsWithSkuDetails.
     */
    public void querySkuDetails() {
        Log.d(TAG, "querySkuDetails");
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP).setSkusList(skuList).build();
        Log.i(TAG, "querySkuDetailsAsync");
        billingClient.querySkuDetailsAsync(skuDetailsParams, this);
    }

    private boolean hasPurchasesChanged(List<Purchase> purchaseList) {
        return false;
    }

    /**
     * The response code is not checked; the list goes to processPurchases with the flag false, so
     * already-acknowledged purchased items are skipped.
     */
    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
        processPurchases(purchases, false);
    }

    /**
     * A null list only logs and does nothing else.
     */
    private void processPurchases(List<Purchase> purchaseList, boolean fromQueryPurchases) {
        if (purchaseList != null) {
            Log.d(TAG, "processPurchases: " + purchaseList.size() + " purchase(s)");
        } else {
            Log.d(TAG, "processPurchases: with no purchases");
        }
        if (hasPurchasesChanged(purchaseList)) {
            Log.d(TAG, "processPurchases: Purchase list has not changed");
            return;
        }

        if (purchaseList != null) {
            for (Purchase purchase: purchaseList) {
                // Purchased and already acknowledged items are sent again only when the flag is set
                if (fromQueryPurchases || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || !purchase.isAcknowledged()) {
                    // With the flag false, a purchased and acknowledged item is skipped, while a
                    // pending or unacknowledged one is sent; each sent purchase gets its own task.
                    new UpdatePremiumTask(purchase).execute();
                }
            }
            logAcknowledgementStatus(purchaseList);
        }
    }

    /**
     * Counts only for the log, e.g. three purchases with one acknowledged logs acknowledged=1
     * unacknowledged=2.
     */
    private void logAcknowledgementStatus(List<Purchase> purchases) {
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : purchases) {
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }
        Log.d(TAG, "logAcknowledgementStatus: acknowledged=" + ack_yes +
                " unacknowledged=" + ack_no);
    }

    /**
     * Acknowledge a purchase.
     *
     * @param purchaseToken The token of the purchase to acknowledge.
     *                      The token is a unique ID that represents the user's ownership of the in-app product.
     */
    public void acknowledgePurchase(@NonNull String purchaseToken) {
        Log.d(TAG, "acknowledgePurchase");
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        Log.d(TAG, "acknowledgePurchase: " + responseCode + " " + debugMessage);
                    }
                });
    }

    /**
     * Inner, non-static class, so it reads the outer activity and calls acknowledgePurchase on the
     * owning IabData.
     */
    @SuppressLint("StaticFieldLeak")
    private class UpdatePremiumTask extends AsyncTask<String, Void, APIResponse> {
        Purchase purchase;

        public UpdatePremiumTask(@Nullable Purchase purchase) {
            super();
            this.purchase = purchase;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected APIResponse doInBackground(String... voids) {
            if (isCancelled()) return null;

            try {
                JSONObject root = new JSONObject();
                JSONArray payload = new JSONArray();
                JSONObject user_id = new JSONObject();
                user_id.put("uid", UserData.getInstance(activity).UserSessionInfo.user_id);
                payload.put(user_id);
                JSONObject sess_id = new JSONObject();
                sess_id.put("sessid", UserData.getInstance(activity).UserSessionInfo.sess_id);
                payload.put(sess_id);
                JSONArray inApps = new JSONArray();
                for (String sku: purchase.getSkus()) {
                    JSONObject sku_state = new JSONObject();
                    sku_state.put(IabData.SKU2InApp(sku), purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ? 1 : 0);
                    inApps.put(sku_state);
                }
                JSONObject inapps = new JSONObject();
                inapps.put("inApps", inApps);
                payload.put(inapps);
                root.put("payload", payload);
                // The HMAC-SHA256 covers the exact string form of the payload array, so any change
                // to how the payload is built changes the signature the server must verify.
                root.put("signature", Utils.getHmacSHA256(payload.toString(), Utils.getSecret()));
                // The user and session IDs and the device UUID also go as separate arguments
                // alongside the signed body.
                return BeldaRixAPIUser.updatePremium(UserData.getInstance(activity).UserSessionInfo.user_id, UserData.getInstance(activity).UserSessionInfo.sess_id, Device.getUUID(activity), root);
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final APIResponse response) {
            if (isCancelled()) return;
            if (response != null) {
                if (response.msg.length() > 0) {
                    Dialogs.Popup.getDialog(activity, response.msg).show();
                }
                if (response.status == 1) {
                    try {
                        UserSession userSession = UserData.getInstance(activity).UserSessionInfo;

                        JSONObject jsonUserInApps = response.data.getJSONObject("inApps");
                        // User ID are required for encryption and decryption input
                        userSession.user_inapps = Utils.JSON.JSONObjectToEncryptedStringSet(jsonUserInApps, String.valueOf(userSession.user_id));
                        UserData.getInstance(activity).saveUserSession(userSession);

                        // Acknowledging only after the server accepts the update means a failed
                        // update leaves the purchase unacknowledged, so it is sent again on a
                        // later query.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                            // Acknowledge the valid purchase
                            acknowledgePurchase(purchase.getPurchaseToken());
                        }
                    } catch (JSONException e) {
                        // A missing inApps object lands here after the session is untouched and
                        // before acknowledgement, so the purchase stays unacknowledged.
                        e.printStackTrace();
                    }
                }
            } else {
                // A null response covers both a failed request and a JSON error while building the
                // body.
                Dialogs.Popup.getDialog(activity, activity.getString(R.string.errore_connessione)).show();
            }
        }
    }
}
