// Stand-in for Play Billing's ProductDetails: one catalogue entry, an in-app price or a
// subscription's offers.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ProductDetails {
    private final JSONObject entry;

    ProductDetails(JSONObject entry) {
        this.entry = entry;
    }

    public String getProductId() {
        return entry.optString("productId");
    }

    public String getProductType() {
        return entry.optString("type");
    }

    public String getName() {
        return entry.optString("name");
    }

    public String getTitle() {
        return entry.optString("title");
    }

    public String getDescription() {
        return entry.optString("description");
    }

    /** Null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return entry.has("formattedPrice") ? new OneTimePurchaseOfferDetails() : null;
    }

    /** Null for an in-app product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        JSONArray offers = entry.optJSONArray("offers");
        if (offers == null) return null;
        List<SubscriptionOfferDetails> list = new ArrayList<>();
        // Each offer carries only its token, without the pricing phases that Play Billing's offers
        // give.
        for (int i = 0; i < offers.length(); i++) list.add(new SubscriptionOfferDetails(offers.optJSONObject(i).optString("offerToken")));
        return list;
    }

    boolean hasOffer(String offerToken) {
        for (SubscriptionOfferDetails offer : getSubscriptionOfferDetails()) {
            if (offer.getOfferToken().equals(offerToken)) return true;
        }
        return false;
    }

    /**
     * Gives only the formatted price and currency code of Play Billing's one-time offer details.
     */
    public class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return entry.optString("formattedPrice");
        }

        public String getPriceCurrencyCode() {
            return entry.optString("priceCurrencyCode");
        }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
