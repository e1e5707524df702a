/*
 * Connects script-side calls to Google Play Billing and the Install Referrer service, answering
 * each call by passing a HashMap with a numeric "code" to a JSBridge. init must run first: it
 * stores the singleton in instance, builds the BillingClient with purchasesUpdatedListener and
 * connects. Product lookups cache ProductDetails in the static products map, which
 * launchBillingFlow later reads, and purchase results come back through purchasesUpdatedListener,
 * which matches them against curentProduct. Purchases seen by the listener and by the restore
 * queries are kept by order id in purchaseMap so that consume can find them. Product queries,
 * payments and getSubsState go through executeServiceRequest, which runs them on the UI thread
 * once the client is connected.
 */
package com.cocos.game;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.cocos.service.SDKWrapper;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSDK implements SDKWrapper.SDKInterface {
    private static final String TAG = "PaymentSDK";
    private AppActivity mActivity;
    BillingClient mBillingClient;
    private boolean mIsServiceConnected;
    /**
     * Set only by init, and the static entry points that touch billing or the activity reach them
     * through it, so calling one of those before init throws a NullPointerException.
     */
    public static PaymentSDK instance;

    // ========== Public methods for js call ==========
    static JSBridge getListResolve;
    /**
     * Cache of product details keyed by product id, filled by InappDetailsCallback and
     * SubsDetailsCallback and read by launchBillingFlow; a repeated id replaces the earlier entry,
     * and nothing here ever removes one.
     */
    static Map<String, ProductDetails> products = new HashMap();

    public static ProductDetails getProductDetails(String id) {
        return products.get(id);
    }

    /**
     * Each call replaces getListResolve, and the detail callbacks read that static field, so if
     * two lookups overlap, the first lookup's result goes to the later caller's bridge. The parsed
     * param must hold both "ids" and "subIds" as JSONArrays; if either is missing, length()
     * throws.
     */
    public static void GetOnlineList(int id, String param) {
        Log.d(TAG, "GetOnlineList: param = " + param);
        getListResolve = new JSBridge(id) {
            @Override
            public void customResolve(String reason) {
            }
        };
        Map<String, Object> p = SDKHandleClass.getAttachParamDic(param);
        JSONArray ids = (JSONArray) p.get("ids");
        JSONArray subIds = (JSONArray) p.get("subIds");
        // When both lists are empty, the call answers code -1 at once without contacting Play; one
        // non-empty list is enough to continue.
        if (ids.length() <= 0 && subIds.length() <= 0) {
            p.put("products", new JSONObject());
            HashMap<String, Object> jsonMap = new HashMap<>();
            jsonMap.put("code", -1);
            Log.d(TAG, "param error");
            getListResolve.resolve(jsonMap);
            return;
        }
        ArrayList<QueryProductDetailsParams.Product> inappParams = new ArrayList<>();

        // A JSONException from ids.get is swallowed and stops the loop, so the ids read before it
        // are still queried; for example, ["a","b"] yields two inapp Product entries.
        try {
            for (int i = 0; i < ids.length(); i++) {
                String productId = (String) ids.get(i);
                QueryProductDetailsParams.Product.Builder inappProduct = QueryProductDetailsParams.Product.newBuilder();
                inappProduct.setProductId(productId);
                inappProduct.setProductType("inapp");
                inappParams.add(inappProduct.build());
            }
        } catch (JSONException e) {

        }
        Log.d(TAG, "GetOnlineList: inappList = " + inappParams.toString());
        ArrayList<QueryProductDetailsParams.Product> subsParams = new ArrayList<>();

        try {
            for (int i = 0; i < subIds.length(); i++) {
                String productId = (String) subIds.get(i);
                QueryProductDetailsParams.Product.Builder subsProduct = QueryProductDetailsParams.Product.newBuilder();
                subsProduct.setProductId(productId);
                subsProduct.setProductType("subs");
                subsParams.add(subsProduct.build());
            }
        } catch (JSONException e) {

        }

        // The queries are chained: ProductQueryTask asks for inapp details, and
        // InappDetailsCallback then issues the subs query using subsParams.
        instance.queryProductDetailsAsync(inappParams, subsParams);
    }

    /**
     * Shared by launchBillingFlow and purchasesUpdatedListener; a new callPay overwrites it, so
     * only the latest caller gets the purchase result.
     */
    static JSBridge payResolve;

    public static void callPay(int id, String productID) {
        payResolve = new JSBridge(id) {
            @Override
            public void customResolve(String reason) {
            }
        };
        instance.launchBillingFlow(productID);
    }

    static JSBridge consumeResolve;

    /**
     * Only order ids already in purchaseMap can be consumed, and that map is filled only by the
     * restore queries and purchasesUpdatedListener. A null or unknown id returns without ever
     * resolving consumeResolve.
     */
    public static void consume(int id, String orderID) {
        consumeResolve = new JSBridge(id) {
            @Override
            public void customResolve(String reason) {
            }
        };

        if (orderID != null) {
            Purchase cpPurchase = purchaseMap.get(orderID);
            if (cpPurchase != null) {
                instance.consume(cpPurchase, consumeResolve);
            }
        }
    }

    /**
     * Opens a new InstallReferrerClient for each call and answers through JSBridge.resolve with
     * the id directly rather than a stored bridge. The code is 0 with details, 1 if the service is
     * unavailable, 2 if the feature is unsupported, and -1 on a RemoteException.
     */
    public static void getReferrerDetails(int id) {
        HashMap<String, Object> jsonMap = new HashMap<>();
        InstallReferrerClient mReferrerClient = InstallReferrerClient.newBuilder(instance.mActivity).build();
        mReferrerClient.startConnection(new InstallReferrerStateListener() {
            public void onInstallReferrerServiceDisconnected() {
            }

            public void onInstallReferrerSetupFinished(int responseCode) {
                // Any other non-OK response, such as DEVELOPER_ERROR or SERVICE_DISCONNECTED,
                // passes both inner checks and reaches the bare return, so that call is never
                // answered.
                if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
                    if (responseCode != InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE) {
                        if (responseCode == InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED) {
                            jsonMap.put("code", 2);
                            JSBridge.resolve(id, jsonMap);
                            return;
                        }
                        return;
                    }
                    jsonMap.put("code", 1);
                    JSBridge.resolve(id, jsonMap);
                } else {
                    try {
                        ReferrerDetails response = mReferrerClient.getInstallReferrer();
                        String referrerUrl = response.getInstallReferrer();
                        long referrerClickTime = response.getReferrerClickTimestampSeconds();
                        long appInstallTime = response.getInstallBeginTimestampSeconds();
                        boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
                        long referrerClickServerTime = response.getReferrerClickTimestampServerSeconds();
                        long appInstallServerTime = response.getInstallBeginTimestampServerSeconds();
                        String installVersion = response.getInstallVersion();

                        jsonMap.put("code", 0);
                        jsonMap.put("referrerUrl", referrerUrl);
                        jsonMap.put("referrerClickTime", referrerClickTime);
                        jsonMap.put("appInstallTime", appInstallTime);
                        jsonMap.put("instantExperienceLaunched", instantExperienceLaunched);
                        // The key is spelled referrerClickSererTime, and the script side must read
                        // it under exactly that name.
                        jsonMap.put("referrerClickSererTime", referrerClickServerTime);
                        jsonMap.put("appInstallServerTime", appInstallServerTime);
                        jsonMap.put("installVersion", installVersion);
                        JSBridge.resolve(id, jsonMap);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                        jsonMap.put("code", -1);
                        JSBridge.resolve(id, jsonMap);
                    }
                }
            }
        });
    }

    /**
     * Purchases by order id, written by both restore queries and by purchasesUpdatedListener
     * whatever their state; a later sighting of the same order replaces the earlier object.
     */
    static HashMap<String, Purchase> purchaseMap = new HashMap<>();
    static JSBridge restoreInappResolve;

    /**
     * Queries owned inapp purchases directly on mBillingClient rather than through
     * executeServiceRequest, so it makes no reconnect attempt and needs the client already set up.
     */
    public static void callInappRestore(int id) {
        Log.d(TAG, "INAPP");
        restoreInappResolve = new JSBridge(id) {
            @Override
            public void customResolve(String reason) {
            }
        };
        QueryPurchasesParams.Builder inappParams = QueryPurchasesParams.newBuilder();
        inappParams.setProductType("inapp");
        instance.mBillingClient.queryPurchasesAsync(inappParams.build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // Any non-OK code answers -1 with the response code in the message, and the list
                // is not read.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    HashMap<String, Object> jsonMap = new HashMap<>();

                    Log.d(TAG, "Billing client was null or result code (" + billingResult.getResponseCode() + ") was bad - quitting");
                    jsonMap.put("code", -1);
                    jsonMap.put("message", "Billing client was null or result code (" + billingResult.getResponseCode() + ") was bad - quitting");
                    restoreInappResolve.resolve(jsonMap);
                    return;
                }

                HashMap<String, Object> jsonMap = new HashMap<>();
                jsonMap.put("code", 0);
                jsonMap.put("message", "Purchase successful");
                List<Object> purchases = new ArrayList<>();

                // Every returned purchase goes into purchaseMap so that consume can find it, but
                // only PURCHASED ones are reported; a PENDING purchase is stored yet left out of
                // items.
                for (Purchase purchase : list) {
                    purchaseMap.put(purchase.getOrderId(), purchase);
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        HashMap<String, Object> purchaseInfo = new HashMap<>();
                        purchaseInfo.put("products", purchase.getProducts());
                        purchaseInfo.put("quantity", purchase.getQuantity());
                        purchaseInfo.put("orderId", purchase.getOrderId());
                        purchaseInfo.put("dataSignature", purchase.getSignature());
                        purchaseInfo.put("token", purchase.getPurchaseToken());
                        purchaseInfo.put("purchaseTime", purchase.getPurchaseTime());
                        purchases.add(purchaseInfo);
                        Log.d(TAG, "callInappRestore orderId = " + purchase.getOrderId() + " products = " + purchase.getProducts().toString());

                    }
                }

                // items may be empty when nothing is owned, and the code is still 0 in that case.
                jsonMap.put("items", purchases);
                restoreInappResolve.resolve(jsonMap);
            }
        });
    }

    static JSBridge restoreSubsResolve;

    /**
     * Works like callInappRestore but for the subs type; its results go to restoreSubsResolve and
     * are also stored in purchaseMap.
     */
    public static void callSubsRestore(int id) {
        Log.d(TAG, "SUBS");
        restoreSubsResolve = new JSBridge(id) {
            @Override
            public void customResolve(String reason) {
            }
        };
        QueryPurchasesParams.Builder subsParams = QueryPurchasesParams.newBuilder();
        subsParams.setProductType("subs");
        instance.mBillingClient.queryPurchasesAsync(subsParams.build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    HashMap<String, Object> jsonMap = new HashMap<>();

                    Log.d(TAG, "Billing client was null or result code (" + billingResult.getResponseCode() + ") was bad - quitting");
                    jsonMap.put("code", -1);
                    jsonMap.put("message", "Billing client was null or result code (" + billingResult.getResponseCode() + ") was bad - quitting");
                    restoreSubsResolve.resolve(jsonMap);
                    return;
                }

                HashMap<String, Object> jsonMap = new HashMap<>();
                jsonMap.put("code", 0);
                jsonMap.put("message", "Purchase successful");
                List<Object> purchases = new ArrayList<>();

                for (Purchase purchase : list) {
                    purchaseMap.put(purchase.getOrderId(), purchase);
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        HashMap<String, Object> purchaseInfo = new HashMap<>();
                        purchaseInfo.put("products", purchase.getProducts());
                        purchaseInfo.put("quantity", purchase.getQuantity());
                        purchaseInfo.put("orderId", purchase.getOrderId());
                        purchaseInfo.put("dataSignature", purchase.getSignature());
                        purchaseInfo.put("token", purchase.getPurchaseToken());
                        purchaseInfo.put("purchaseTime", purchase.getPurchaseTime());
                        purchases.add(purchaseInfo);
                        Log.d(TAG, "callSubsRestore orderId = " + purchase.getOrderId());
                    }
                }

                jsonMap.put("items", purchases);
                restoreSubsResolve.resolve(jsonMap);
            }
        });
    }

    static JSBridge getSubsStateResolve;

    /**
     * Unlike the restore calls, it runs through executeServiceRequest and answers with only the
     * first PURCHASED subscription, passing that purchase's original JSON as the message.
     */
    public static void getSubsState(int id) {
        getSubsStateResolve = new JSBridge(id) {
            @Override
            public void customResolve(String reason) {
            }
        };
        Runnable task = new Runnable() {
            public void run() {
                QueryPurchasesParams.Builder subsParams = QueryPurchasesParams.newBuilder();
                subsParams.setProductType("subs");
                instance.mBillingClient.queryPurchasesAsync(subsParams.build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        System.out.println(list);
                        // The billing result is not checked here, so a failed query that returns
                        // an empty list is reported as -1 "No data".
                        if ((list == null) || list.size() == 0) {
                            HashMap<String, Object> jsonMap = new HashMap<>();
                            jsonMap.put("code", -1);
                            jsonMap.put("message", "No data");
                            getSubsStateResolve.resolve(jsonMap);
                            return;
                        }
                        // If the list holds only entries that are not PURCHASED, the loop ends
                        // without resolving.
                        for (Purchase purchase : list) {
                            System.out.println(purchase);
                            if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                HashMap<String, Object> jsonMap = new HashMap<>();
                                jsonMap.put("code", 0);
                                jsonMap.put("purchaseTime", purchase.getPurchaseTime());
                                jsonMap.put("message", purchase.getOriginalJson());
                                getSubsStateResolve.resolve(jsonMap);
                                return;
                            }
                        }
                    }
                });
            }
        };
        instance.executeServiceRequest(task);
    }

    /**
     * Product of the flow in progress: set by launchBillingFlow, and cleared after each answer to
     * payResolve or on a failed launch. While it is null, purchasesUpdatedListener ignores
     * updates.
     */
    private ProductDetails curentProduct = null;
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            // Updates that arrive with no pending flow are dropped entirely, so those purchases
            // are not added to purchaseMap either.
            if (curentProduct == null || payResolve == null) {
                return;
            }

            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            Log.d(TAG, "onPurchasesUpdated：code = " + responseCode + "    msg = " + debugMessage);

            // An OK code with an empty or null list goes to the else branch and is answered as
            // failure code 2.
            if (responseCode == BillingClient.BillingResponseCode.OK
                    && list != null
                    && list.size() != 0) {
                // Purchases are stored until the first one whose products include curentProduct's
                // id; that one is answered and the loop breaks, so later purchases in the list are
                // not stored. If none matches, nothing is answered and curentProduct stays set.
                for (Purchase purchase : list) {
                    List<String> currentProducts = purchase.getProducts();
                    purchaseMap.put(purchase.getOrderId(), purchase);
                    if (currentProducts.contains(curentProduct.getProductId())) {
                        HashMap<String, Object> jsonMap = new HashMap<>();
                        // Codes are 0 for purchased, 3 for pending and 4 for any other state; each
                        // branch clears curentProduct, so further updates are ignored until the
                        // next launch.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            jsonMap.put("code", 0);
                            jsonMap.put("message", "Purchase successful");
                            jsonMap.put("products", purchase.getProducts());
                            jsonMap.put("quantity", purchase.getQuantity());
                            jsonMap.put("orderId", purchase.getOrderId());
                            jsonMap.put("dataSignature", purchase.getSignature());
                            jsonMap.put("token", purchase.getPurchaseToken());
                            jsonMap.put("purchaseTime", purchase.getPurchaseTime());
                            payResolve.resolve(jsonMap);
                            curentProduct = null;
                            Log.d(TAG, "purchase success.");
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            jsonMap.put("code", 3);
                            jsonMap.put("message", "Purchase pending");
                            Log.d(TAG, "Purchase pending.");
                            payResolve.resolve(jsonMap);
                            curentProduct = null;
                        } else {
                            jsonMap.put("code", 4);
                            jsonMap.put("message", "Wrong purchase state");
                            Log.d(TAG, "Wrong purchase state.");
                            payResolve.resolve(jsonMap);
                            curentProduct = null;
                        }
                        break;
                    }
                }
            } else {
                HashMap<String, Object> jsonMap = new HashMap<>();
                // On a non-OK code, a user cancel answers code 1 and every other code answers 2
                // with the debug message.
                if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Log.d(TAG, "支付取消");
                    jsonMap.put("code", 1);
                    jsonMap.put("message", "cancel purchase: " + debugMessage);
                    payResolve.resolve(jsonMap);
                    curentProduct = null;
                } else {
                    Log.d(TAG, "failed purchase：code = " + responseCode + "    msg = " + debugMessage);
                    jsonMap.put("code", 2);
                    jsonMap.put("message", "failed purchase: " + debugMessage);
                    payResolve.resolve(jsonMap);
                    curentProduct = null;
                }
            }
        }
    };

    @Override
    public void init(Context context) {
        instance = this;
        mActivity = (AppActivity) context;
        BillingClient.Builder builder = BillingClient.newBuilder(mActivity).setListener(purchasesUpdatedListener);
        builder.enablePendingPurchases();
        mBillingClient = builder.build();
        Runnable task = new Runnable() {
            public void run() {
                Log.d(TAG, "Setup successful.");
            }
        };
        startConnection(task);
    }

    /**
     * task runs on the UI thread only when setup returns OK. On any other code it is dropped and
     * mIsServiceConnected stays false, so the caller's request is never executed or answered.
     */
    private void startConnection(final Runnable task) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int code = billingResult.getResponseCode();
                if (code == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "startConnection successful.");
                    mIsServiceConnected = true;
                    if (task != null) {
                        mActivity.runOnUiThread(task);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "the connection is disconnected.");
                mIsServiceConnected = false;
            }
        });
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Closes the client only when it is ready and then nulls it; after that, executeServiceRequest
     * drops every request.
     */
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        // BillingClient can only be used once
        if (mBillingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Three cases: with no client, the runnable is silently dropped; when connected, it is posted
     * to the UI thread; otherwise one reconnect is started, and the runnable runs only if that
     * setup succeeds.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mBillingClient == null) {
            return;
        }
        if (mIsServiceConnected) {
            mActivity.runOnUiThread(runnable);
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startConnection(runnable);
        }
    }

    /**
     * Turns ProductDetails into string fields for the script side. An item with one-time offer
     * details also gets priceCurrencyCode and its formatted price; any other item's map stops at
     * title.
     */
    final HashMap<String, String> parsePruduct(ProductDetails it) {
        HashMap<String, String> p = new HashMap<>();
        p.put("productID", it.getProductId());
        p.put("productType", it.getProductType());
        p.put("name", it.getName());
        p.put("description", it.getDescription());
        p.put("title", it.getTitle());
        ProductDetails.OneTimePurchaseOfferDetails price = it.getOneTimePurchaseOfferDetails();
        if (price == null) return p; // a subscription has no one-time price
        p.put("priceCurrencyCode", price.getPriceCurrencyCode());
        p.put("price", price.getFormattedPrice());
        return p;
    }

    /**
     * The product id must have been cached by an earlier GetOnlineList, otherwise the call answers
     * -1. callPay must have set payResolve, since every answering branch here uses it.
     */
    public void launchBillingFlow(final String productId) {
        Runnable paymentTask = new Runnable() {
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow" + productId);
                curentProduct = getProductDetails(productId);
                if (curentProduct == null) {
                    HashMap<String, Object> jsonMap = new HashMap<>();
                    jsonMap.put("code", -1);
                    jsonMap.put("message", "not found productId: " + productId);
                    Log.d(TAG, "not found productId: " + productId);
                    payResolve.resolve(jsonMap);
                    return;
                }
                ImmutableList<BillingFlowParams.ProductDetailsParams> productList;
                // subscribed offerToken
                if ("subs".equals(curentProduct.getProductType())) {
                    List<ProductDetails.SubscriptionOfferDetails> subsList = curentProduct.getSubscriptionOfferDetails();
                    if (subsList.size() <= 0) {
                        HashMap<String, Object> jsonMap = new HashMap<>();
                        jsonMap.put("code", -1);
                        jsonMap.put("message", "the subscriptionOfferDetails's length = 0: " + productId);
                        Log.d(TAG, "the subscriptionOfferDetails's length = 0: " + productId);
                        payResolve.resolve(jsonMap);
                        return;
                    }
                    BillingFlowParams.ProductDetailsParams.Builder productParams = BillingFlowParams.ProductDetailsParams.newBuilder();
                    productParams.setProductDetails(curentProduct);
                    productParams.setOfferToken(subsList.get(0).getOfferToken());
                    productList = ImmutableList.of(productParams.build());
                } else {
                    BillingFlowParams.ProductDetailsParams.Builder productParams = BillingFlowParams.ProductDetailsParams.newBuilder();
                    productParams.setProductDetails(curentProduct);
                    productList = ImmutableList.of(productParams.build());
                }
                BillingFlowParams billingParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productList).setIsOfferPersonalized(true).build();
                BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, billingParams);
                // On a non-OK launch, curentProduct is cleared but payResolve is not called, so
                // the script side gets no answer; on OK, the result arrives later in
                // purchasesUpdatedListener.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "launchBillingFlow success: " + productId);
                } else {
                    curentProduct = null;
                }
            }
        };
        executeServiceRequest(paymentTask);
    }

    /**
     * Wraps both lists in a ProductQueryTask so they are kept until the connection is ready to run
     * the query.
     */
    private void queryProductDetailsAsync(ArrayList<QueryProductDetailsParams.Product> inappRequests, ArrayList<QueryProductDetailsParams.Product> subRequests) {
        ProductQueryTask task = new ProductQueryTask(this, inappRequests, subRequests);
        executeServiceRequest(task);
    }

    /**
     * Consumes by purchase token and answers res with the purchase's fields only on OK; any other
     * code leaves res unanswered. The purchase stays in purchaseMap after it is consumed.
     */
    private void consume(Purchase purchase, JSBridge res) {
        ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
        consumeParams.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeResponseListener onConsumeResponse = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                int code = billingResult.getResponseCode();
                if (code == BillingClient.BillingResponseCode.OK) {
                    HashMap<String, Object> jsonMap = new HashMap<>();
                    jsonMap.put("code", 0);
                    jsonMap.put("message", "Purchase successful");
                    jsonMap.put("products", purchase.getProducts());
                    jsonMap.put("quantity", purchase.getQuantity());
                    jsonMap.put("orderId", purchase.getOrderId());
                    jsonMap.put("dataSignature", purchase.getSignature());
                    jsonMap.put("token", purchase.getPurchaseToken());
                    jsonMap.put("purchaseTime", purchase.getPurchaseTime());
                    res.resolve(jsonMap);
                    Log.d(TAG, "consume success.");
                }
            }
        };
        mBillingClient.consumeAsync(consumeParams.build(), onConsumeResponse);
    }
}
