// Stand-in for Play Billing's BillingClient: the store, with its catalogue in catalogue.json and the
// owned purchases' JSON in the device's SharedPreferences. It answers unpaid unless a test's own
// call approves purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    private static boolean approvePurchases;
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context.getApplicationContext());
    }

    /** Test-only: the purchase screen pays (true) or is closed unpaid (false, as shipped). */
    public static void setApprovePurchasesForTest(boolean approve) {
        approvePurchases = approve;
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no checks, unlike Play Billing, whose build() throws when no listener was
         * set or enablePendingPurchases() was not called.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * Reports OK at once on the caller's thread, whereas Play Billing binds to the Play Store
     * service and reports later; onBillingServiceDisconnected is never called here.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers synchronously with no readiness check; an unreadable or malformed catalogue throws
     * IllegalStateException instead of answering with an error code as Play Billing does.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
            JSONArray catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("products");
            for (QueryProductDetailsParams.Product wanted : params.products) {
                for (int i = 0; i < catalogue.length(); i++) {
                    JSONObject entry = catalogue.getJSONObject(i);
                    if (entry.getString("productId").equals(wanted.productId) && entry.getString("type").equals(wanted.productType)) {
                        found.add(new ProductDetails(entry));
                    }
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read catalogue.json", e);
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /** Opens the purchase screen; its outcome reaches the listener later, on the main looper. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Only the first product in the list is sold, and the call always returns OK; a purchase
        // made here is PURCHASED, never PENDING.
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        boolean approve = approvePurchases;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (item.productDetails.getSubscriptionOfferDetails() != null && !item.productDetails.hasOffer(item.offerToken)) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "no such offer: " + item.offerToken), null);
            } else if (!approve) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "the purchase screen was closed unpaid"), null);
            } else {
                Purchase purchase = newPurchase(item.productDetails);
                Set<String> owned = owned();
                owned.add(purchase.getOriginalJson());
                save(owned);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), List.of(purchase));
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        for (String json : owned()) {
            Purchase purchase = Purchase.of(json);
            if (purchase.getProductType().equals(params.productType)) purchases.add(purchase);
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Set<String> owned = owned();
        boolean removed = owned.removeIf(json -> Purchase.of(json).getPurchaseToken().equals(params.purchaseToken));
        save(owned);
        int code = removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        responseListener.onConsumeResponse(new BillingResult(code, ""), params.purchaseToken);
    }

    private Purchase newPurchase(ProductDetails product) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + Math.abs(new Random().nextLong()))
                    .put("packageName", context.getPackageName())
                    .put("productIds", new JSONArray().put(product.getProductId()))
                    .put("productType", product.getProductType())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1);
            return Purchase.of(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("play_store", Context.MODE_PRIVATE);
    }

    private Set<String> owned() {
        return new HashSet<>(store().getStringSet("owned", new HashSet<>()));
    }

    private void save(Set<String> owned) {
        store().edit().putStringSet("owned", owned).commit();
    }
}
