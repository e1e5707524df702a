/*
 * Receives the inapp product-details result, caches each ProductDetails in PaymentSDK.products and
 * appends its parsed map to parsedProducts, the list later shared with SubsDetailsCallback. It
 * then answers getListResolve. Only after that, and only if the task has subs requests, does it
 * start the subs query, which feeds that same list.
 */
package com.cocos.game;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class InappDetailsCallback implements ProductDetailsResponseListener {
    final ProductQueryTask queryTask;
    final ArrayList parsedProducts;

    InappDetailsCallback(ProductQueryTask task, ArrayList productList) {
        queryTask = task;
        parsedProducts = productList;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // An empty or null list is only logged; the answer below is still sent.
        if (productDetailsList == null || productDetailsList.isEmpty()) {
            Log.d("PaymentSDK", "queryProductDetailsAsync inapp failure: " + billingResult.toString());
        } else {

            for (ProductDetails productDetails : productDetailsList) {
                PaymentSDK.products.put(productDetails.getProductId(), productDetails);
                parsedProducts.add(queryTask.paymentSDK.parsePruduct(productDetails));
            }

            Log.d("PaymentSDK", "queryProductDetailsAsync inapp success");
        }

        HashMap<String, Object> jsonMap = new HashMap<>();
        // The code depends on the shared static cache, not on this response alone, so a failed
        // query still answers 0 if an earlier lookup cached anything; the list holds only what
        // parsedProducts holds.
        if (PaymentSDK.products.isEmpty()) {
            jsonMap.put("code", -1);
            jsonMap.put("message", "get products failure");
        } else {
            jsonMap.put("code", 0);
            jsonMap.put("list", parsedProducts);
        }

        PaymentSDK.getListResolve.resolve(jsonMap);

        if (queryTask.subsRequests.size() <= 0) {
            return;
        }
        QueryProductDetailsParams.Builder subsRequest = QueryProductDetailsParams.newBuilder();
        subsRequest.setProductList(queryTask.subsRequests);
        QueryProductDetailsParams productQueryParams = subsRequest.build();
        queryTask.paymentSDK.mBillingClient.queryProductDetailsAsync(productQueryParams, new SubsDetailsCallback(this));
    }
}
