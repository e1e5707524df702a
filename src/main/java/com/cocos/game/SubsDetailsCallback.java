/*
 * Handles the subs product-details result chained from InappDetailsCallback. Each item is cached
 * in PaymentSDK.products, and its parsed map is appended to that callback's parsedProducts. It
 * sends no answer of its own, and an empty or null list is only logged.
 */
package com.cocos.game;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

class SubsDetailsCallback implements ProductDetailsResponseListener {
    final InappDetailsCallback inappCallback;

    SubsDetailsCallback(InappDetailsCallback callback) {
        inappCallback = callback;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (productDetailsList == null || productDetailsList.isEmpty()) {
            Log.d("PaymentSDK", "queryProductDetailsAsync subs failure");
            return;
        }

        for (ProductDetails productDetails : productDetailsList) {
            PaymentSDK.products.put(productDetails.getProductId(), productDetails);
            inappCallback.parsedProducts.add(inappCallback.queryTask.paymentSDK.parsePruduct(productDetails));
        }

        Log.d("PaymentSDK", "queryProductDetailsAsync subs success");
    }
}
