// Stand-in for Play Billing's ProductDetails: one catalogue entry (in-app price or subscription offers).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String name;
    private final String title;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    ProductDetails(JSONObject entry) throws JSONException {
        productId = entry.getString("productId");
        productType = entry.getString("type");
        name = entry.optString("name");
        title = entry.optString("title");
        description = entry.optString("description");
        if (BillingClient.SUBS.equals(productType)) {
            oneTimeOffer = null;
            List<SubscriptionOfferDetails> offers = new ArrayList<>();
            JSONArray array = entry.optJSONArray("offers");
            for (int i = 0; array != null && i < array.length(); i++) {
                offers.add(new SubscriptionOfferDetails(array.getJSONObject(i).getString("offerToken")));
            }
            subscriptionOffers = Collections.unmodifiableList(offers);
        } else {
            oneTimeOffer = new OneTimePurchaseOfferDetails(entry.getString("formattedPrice"), entry.getString("priceCurrencyCode"));
            subscriptionOffers = null;
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    boolean hasOfferToken(String token) {
        if (subscriptionOffers == null || token == null) {
            return false;
        }
        for (SubscriptionOfferDetails offer : subscriptionOffers) {
            if (offer.getOfferToken().equals(token)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + productId + ", " + productType + ", " + title + "}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
