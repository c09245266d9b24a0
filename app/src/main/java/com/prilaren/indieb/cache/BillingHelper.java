package com.prilaren.indieb.cache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.prilaren.indieb.MyApplication;
import com.prilaren.indieb.activity.ProTrialActivity;
import com.prilaren.indieb.activity.PurchaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Play Billing purchases and what they unlock. The SKUs Play reports as bought and the end of a
 * free trial are kept in the "billing" preferences; while Play cannot be reached the stored state
 * stands, so a user nobody has seen pay stays unpaid.
 */
public class BillingHelper {

    private static final String SKU_ONETIME = "com.changpeng.instafilter.onetime";
    private static final String KEY_OWNED = "owned_skus";
    private static final String KEY_TRIAL_END = "trial_end";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public interface BillingCallback {
        void onPurchaseResult(boolean success, String message);
    }

    private interface SetupListener {
        void onSetup(BillingResult result);
    }

    private static BillingClient client;
    // Requests waiting for the connection under way; non-empty means a connection is being made.
    private static final List<SetupListener> waiting = new ArrayList<>();
    private static BillingCallback purchaseCallback;

    private static SharedPreferences prefs() {
        return MyApplication.appContext.getSharedPreferences("billing", Context.MODE_PRIVATE);
    }

    private static Set<String> ownedSkus() {
        return prefs().getStringSet(KEY_OWNED, Collections.emptySet());
    }

    /** Bought anything: a subscription or the one-time unlock. */
    public static boolean hasPurchased() {
        return !ownedSkus().isEmpty();
    }

    /** Bought the one-time unlock, so nothing is left to buy. */
    public static boolean hasPurchasedAll() {
        return ownedSkus().contains(SKU_ONETIME);
    }

    /** Pro features: a purchase, or a free trial that has not ended. */
    public static boolean isVip() {
        return hasPurchased() || System.currentTimeMillis() < prefs().getLong(KEY_TRIAL_END, 0);
    }

    public static void grantFreeTrial(int days) {
        prefs().edit().putLong(KEY_TRIAL_END, System.currentTimeMillis() + days * DAY_MS).apply();
    }

    public static void startPurchase(Activity activity, String enter, List<String> tags) {
        launchPurchase(activity, enter, tags, -1);
    }

    public static void startPurchase(Activity activity, String enter, String tag, int requestCode) {
        launchPurchase(activity, enter, Collections.singletonList(tag), requestCode);
    }

    public static void openPurchase(Activity activity, String enter) {
        launchPurchase(activity, enter, Collections.emptyList(), -1);
    }

    public static void showPurchase(Activity activity, String enter) {
        launchPurchase(activity, enter, Collections.emptyList(), -1);
    }

    public static void showPurchaseWithNotes(Activity activity, String enter, List<String> notes) {
        launchPurchase(activity, enter, notes, -1);
    }

    /**
     * Opens the purchase screen with the entry name and the analytics tags it reports on success:
     * the pro-trial screen for a user who has never had the free trial, else the purchase screen.
     * A request code below 0 asks for no result.
     */
    public static void launchPurchase(Activity activity, String enter, List<String> tags, int requestCode) {
        Intent intent = new Intent(activity, prefs().contains(KEY_TRIAL_END) ? PurchaseActivity.class : ProTrialActivity.class);
        intent.putExtra("enter", enter);
        intent.putStringArrayListExtra("tag", new ArrayList<>(tags));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Answers on the main thread. When Play cannot be reached the listener gets the failed
     * connection result and a null list.
     */
    public static void querySkuDetails(SkuDetailsResponseListener listener, List<String> skus, String type) {
        // Callers refill their list right after this call, so it is copied.
        List<String> skuList = new ArrayList<>(skus);
        connect(result -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onSkuDetailsResponse(result, null);
                return;
            }
            client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType(type).build(), listener);
        });
    }

    public static void purchaseSubscription(Activity activity, String sku, BillingCallback callback) {
        purchase(activity, sku, BillingClient.SkuType.SUBS, callback);
    }

    public static void purchaseInApp(Activity activity, String sku, BillingCallback callback) {
        purchase(activity, sku, BillingClient.SkuType.INAPP, callback);
    }

    private static void purchase(Activity activity, String sku, String type, BillingCallback callback) {
        querySkuDetails((result, details) -> {
            if (details == null || details.isEmpty()) {
                callback.onPurchaseResult(false, result.getDebugMessage());
                return;
            }
            purchaseCallback = callback;
            BillingResult launched = client.launchBillingFlow(activity,
                    BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
            if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                purchaseCallback = null;
                callback.onPurchaseResult(false, launched.getDebugMessage());
            }
        }, Collections.singletonList(sku), type);
    }

    private static void connect(SetupListener listener) {
        if (client != null && client.isReady()) {
            listener.onSetup(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build());
            return;
        }
        waiting.add(listener);
        if (waiting.size() > 1) {
            return;
        }
        if (client != null) {
            client.endConnection();
        }
        client = BillingClient.newBuilder(MyApplication.appContext)
                .setListener(BillingHelper::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    refreshOwned();
                }
                List<SetupListener> listeners = new ArrayList<>(waiting);
                waiting.clear();
                for (SetupListener l : listeners) {
                    l.onSetup(result);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next request connects again.
                onBillingSetupFinished(BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build());
            }
        });
    }

    /** Replaces the stored SKUs with what Play says is owned now, so ended subscriptions drop out. */
    private static void refreshOwned() {
        client.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subsResult, subs) ->
                client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (inappResult, inapp) -> {
                    if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                            || inappResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        return;
                    }
                    Set<String> owned = new HashSet<>();
                    List<Purchase> all = new ArrayList<>(subs);
                    all.addAll(inapp);
                    for (Purchase p : all) {
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            owned.addAll(p.getSkus());
                            acknowledge(p);
                        }
                    }
                    prefs().edit().putStringSet(KEY_OWNED, owned).apply();
                }));
    }

    private static void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        BillingCallback callback = purchaseCallback;
        purchaseCallback = null;
        String token = null;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            Set<String> owned = new HashSet<>(ownedSkus());
            for (Purchase p : purchases) {
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    owned.addAll(p.getSkus());
                    acknowledge(p);
                    token = p.getPurchaseToken();
                }
            }
            prefs().edit().putStringSet(KEY_OWNED, owned).apply();
        }
        if (callback != null) {
            callback.onPurchaseResult(token != null, token != null ? token : result.getDebugMessage());
        }
    }

    // Play refunds a purchase that is not acknowledged within three days.
    private static void acknowledge(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build(), r -> { });
        }
    }
}
