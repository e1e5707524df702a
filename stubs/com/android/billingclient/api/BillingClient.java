// Stand-in for Play Billing's BillingClient: the store, with its catalogue from catalogue.json and owned purchases in SharedPreferences.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BillingClient {
    static final String INAPP = "inapp";
    static final String SUBS = "subs";
    private static final String STORE_PREFS = "billing_stand_in_store";
    private static final String OWNED_KEY = "owned_purchases";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile boolean approvePurchases;
    private static Map<String, ProductDetails> catalogue;

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }

        static String name(int code) {
            switch (code) {
                case SERVICE_DISCONNECTED: return "SERVICE_DISCONNECTED";
                case OK: return "OK";
                case USER_CANCELED: return "USER_CANCELED";
                case DEVELOPER_ERROR: return "DEVELOPER_ERROR";
                case ITEM_ALREADY_OWNED: return "ITEM_ALREADY_OWNED";
                case ITEM_NOT_OWNED: return "ITEM_NOT_OWNED";
                default: return "UNKNOWN";
            }
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    // Test-only: whether the purchase screen pays (true) or is closed unpaid (false, the default).
    public static void setApprovePurchasesForTest(boolean approve) {
        approvePurchases = approve;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("A PurchasesUpdatedListener must be set");
            }
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        if (!ready) {
            listener.onProductDetailsResponse(disconnected(), found);
            return;
        }
        Map<String, ProductDetails> products = catalogue();
        for (QueryProductDetailsParams.Product wanted : params.products) {
            ProductDetails details = products.get(wanted.productId);
            if (details != null && details.getProductType().equals(wanted.productType) && !found.contains(details)) {
                found.add(details);
            }
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        if (params.productDetailsParamsList.size() != 1) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "Exactly one product must be given to the purchase flow");
        }
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        boolean approve = approvePurchases;
        mainHandler.post(() -> finishPurchaseFlow(item, approve));
        return result(BillingResponseCode.OK, "");
    }

    private void finishPurchaseFlow(BillingFlowParams.ProductDetailsParams item, boolean approve) {
        ProductDetails product = item.productDetails;
        if (SUBS.equals(product.getProductType()) && !product.hasOfferToken(item.offerToken)) {
            purchasesListener.onPurchasesUpdated(result(BillingResponseCode.DEVELOPER_ERROR,
                    "A subscription needs one of its offer tokens; got " + item.offerToken), null);
            return;
        }
        if (!approve) {
            purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED,
                    "The purchase screen was closed without paying"), null);
            return;
        }
        for (Purchase owned : ownedPurchases(product.getProductType())) {
            if (owned.getProducts().contains(product.getProductId())) {
                purchasesListener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED,
                        "Item already owned: " + product.getProductId()), null);
                return;
            }
        }
        Purchase purchase;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + randomDigits(20));
            json.put("packageName", context.getPackageName());
            json.put("productIds", new JSONArray().put(product.getProductId()));
            json.put("productType", product.getProductType());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", randomToken());
            json.put("quantity", 1);
            purchase = new Purchase(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Set<String> owned = ownedJson();
        owned.add(purchase.getOriginalJson());
        saveOwned(owned);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        purchasesListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!ready) {
            listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>());
            return;
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), ownedPurchases(params.productType));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        if (!ready) {
            listener.onConsumeResponse(disconnected(), params.purchaseToken);
            return;
        }
        Set<String> owned = ownedJson();
        for (String json : owned) {
            Purchase purchase = parse(json);
            if (purchase != null && params.purchaseToken.equals(purchase.getPurchaseToken())) {
                owned.remove(json);
                saveOwned(owned);
                listener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.purchaseToken);
                return;
            }
        }
        listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED,
                "No owned purchase has this token"), params.purchaseToken);
    }

    private List<Purchase> ownedPurchases(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (String json : ownedJson()) {
            Purchase purchase = parse(json);
            if (purchase != null && purchase.getProductType().equals(productType)) {
                list.add(purchase);
            }
        }
        list.sort(Comparator.comparingLong(Purchase::getPurchaseTime).thenComparing(Purchase::getOrderId));
        return list;
    }

    private SharedPreferences store() {
        return context.getSharedPreferences(STORE_PREFS, Context.MODE_PRIVATE);
    }

    private Set<String> ownedJson() {
        return new HashSet<>(store().getStringSet(OWNED_KEY, new HashSet<>()));
    }

    private void saveOwned(Set<String> owned) {
        store().edit().putStringSet(OWNED_KEY, owned).commit();
    }

    private static Purchase parse(String json) {
        try {
            return new Purchase(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private static synchronized Map<String, ProductDetails> catalogue() {
        if (catalogue == null) {
            try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
                if (in == null) {
                    throw new IllegalStateException("catalogue.json is missing from the classpath");
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                JSONArray entries = new JSONObject(bytes.toString(StandardCharsets.UTF_8)).getJSONArray("products");
                Map<String, ProductDetails> map = new LinkedHashMap<>();
                for (int i = 0; i < entries.length(); i++) {
                    ProductDetails details = new ProductDetails(entries.getJSONObject(i));
                    map.put(details.getProductId(), details);
                }
                catalogue = map;
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Cannot read catalogue.json", e);
            }
        }
        return catalogue;
    }

    private static String randomDigits(int count) {
        StringBuilder digits = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            digits.append(RANDOM.nextInt(10));
        }
        return digits.toString();
    }

    private static String randomToken() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }
}
