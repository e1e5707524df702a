/*
 * Holds the inapp and subs request lists so the lookup can be deferred by executeServiceRequest.
 * When run, it queries only the inapp list and creates the result list that InappDetailsCallback
 * fills, and the subs query is started later from InappDetailsCallback.
 */
package com.cocos.game;

import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;

class ProductQueryTask implements Runnable {
    final PaymentSDK paymentSDK;
    final ArrayList inappRequests;
    final ArrayList subsRequests;

    ProductQueryTask(PaymentSDK sdk, ArrayList inappList, ArrayList subsList) {
        paymentSDK = sdk;
        inappRequests = inappList;
        subsRequests = subsList;
    }

    public void run() {
        QueryProductDetailsParams.Builder inappRequest = QueryProductDetailsParams.newBuilder();
        inappRequest.setProductList(inappRequests);
        QueryProductDetailsParams inappQueryParams = inappRequest.build();
        ArrayList parsedProducts = new ArrayList();
        paymentSDK.mBillingClient.queryProductDetailsAsync(inappQueryParams, new InappDetailsCallback(this, parsedProducts));
    }
}
