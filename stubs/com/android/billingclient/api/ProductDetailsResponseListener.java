// Stand-in for Play Billing's ProductDetailsResponseListener: receives the products found in the catalogue.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
