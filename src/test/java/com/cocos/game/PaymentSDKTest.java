/*
 * Checks PaymentSDK's store calls against the test billing and install-referrer clients. Before
 * each test, two in-app products and one subscription are listed under callback 90, because paying
 * looks products up in that list. The After step resets both test switches to their defaults, so
 * approvals and referrer details set in one test do not reach the next.
 */
package com.cocos.game;

import static com.cocos.game.EngineHost.answer;
import static com.cocos.game.EngineHost.call;
import static com.cocos.game.EngineHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentSDKTest {
    @Before
    public void listProducts() throws Exception {
        start();
        call("PaymentSDK", "GetOnlineList", 90, "{\"ids\":[\"gem_small\",\"gem_large\"],\"subIds\":[\"vip_monthly\"]}");
    }

    @After
    public void storeAsShipped() {
        // Both switches are set through static methods, so they are reset after every test, even
        // one that fails.
        BillingClient.setApprovePurchasesForTest(false);
        InstallReferrerClient.setReferrerDetailsForTest(null);
    }

    @Test
    public void onlineListGivesTheInappProducts() throws Exception {
        assertEquals(0, answer(90).getInt("code"));
        JSONArray list = answer(90).getJSONArray("list");
        // Only the two in-app ids come back in the list, and the subscription is left out. The
        // order is not assumed, so the small gem is picked by its productID.
        assertEquals(2, list.length());
        JSONObject gem = list.getJSONObject(0).getString("productID").equals("gem_small") ? list.getJSONObject(0) : list.getJSONObject(1);
        assertEquals("inapp", gem.getString("productType"));
        assertEquals("Small Gem Pack", gem.getString("name"));
        assertEquals("$0.99", gem.getString("price"));
        assertEquals("USD", gem.getString("priceCurrencyCode"));
        assertTrue(gem.has("title") && gem.has("description"));

        // Empty id lists make the listing fail with code -1.
        call("PaymentSDK", "GetOnlineList", 1, "{\"ids\":[],\"subIds\":[]}");
        assertEquals(-1, answer(1).getInt("code"));
    }

    @Test
    public void payingAnUnknownProductOrInTheUnpaidStore() throws Exception {
        // An id missing from the listed products fails with code -1 and names the id in the
        // message.
        call("PaymentSDK", "callPay", 1, "not_listed");
        assertEquals(-1, answer(1).getInt("code"));
        assertEquals("not found productId: not_listed", answer(1).getString("message"));
        // A listed product answers code 1 while the test billing client does not approve
        // purchases.
        call("PaymentSDK", "callPay", 2, "gem_small");
        assertEquals(1, answer(2).getInt("code"));
    }

    @Test
    public void approvedPurchasesAreRestoredAndConsumed() throws Exception {
        call("PaymentSDK", "callInappRestore", 1);
        assertEquals(0, answer(1).getJSONArray("items").length());
        // Once approvals are on, a purchase answers code 0 with its product ids, a non-empty token
        // and an orderId.
        BillingClient.setApprovePurchasesForTest(true);
        call("PaymentSDK", "callPay", 2, "gem_small");
        JSONObject bought = answer(2);
        assertEquals(0, bought.getInt("code"));
        assertEquals("gem_small", bought.getJSONArray("products").getString(0));
        assertFalse(bought.getString("token").isEmpty());

        // The unconsumed purchase shows up in the restore, matched by orderId. Consuming that
        // orderId removes it, so the next restore is empty.
        call("PaymentSDK", "callInappRestore", 3);
        assertEquals(bought.getString("orderId"), answer(3).getJSONArray("items").getJSONObject(0).getString("orderId"));
        call("PaymentSDK", "consume", 4, bought.getString("orderId"));
        assertEquals(0, answer(4).getInt("code"));
        call("PaymentSDK", "callInappRestore", 5);
        assertEquals(0, answer(5).getJSONArray("items").length());
    }

    @Test
    public void subscriptionStateFollowsTheOwnedSubscription() throws Exception {
        // Without an owned subscription, the state fails with code -1 and "No data".
        call("PaymentSDK", "getSubsState", 1);
        assertEquals(-1, answer(1).getInt("code"));
        assertEquals("No data", answer(1).getString("message"));

        BillingClient.setApprovePurchasesForTest(true);
        call("PaymentSDK", "callPay", 2, "vip_monthly");
        assertEquals(0, answer(2).getInt("code"));
        call("PaymentSDK", "callSubsRestore", 3);
        assertEquals(1, answer(3).getJSONArray("items").length());
        call("PaymentSDK", "getSubsState", 4);
        assertEquals(0, answer(4).getInt("code"));
        // The state describes the subscription bought in callback 2: the purchaseTime is the same,
        // and the message contains its orderId.
        assertEquals(answer(2).getLong("purchaseTime"), answer(4).getLong("purchaseTime"));
        assertTrue(answer(4).getString("message").contains(answer(2).getString("orderId")));
    }

    @Test
    public void referrerDetailsOnlyWhenTheDeviceHasThem() throws Exception {
        // With no referrer details set on the test client, the answer's code is 2.
        call("PaymentSDK", "getReferrerDetails", 1);
        assertEquals(2, answer(1).getInt("code"));

        Bundle referrer = new Bundle();
        referrer.putString(ReferrerDetails.KEY_INSTALL_REFERRER, "utm_source=ad");
        referrer.putLong(ReferrerDetails.KEY_INSTALL_BEGIN_TIMESTAMP, 1700000000L);
        // referrerUrl and appInstallTime in the answer are expected to come from the
        // install-referrer and install-begin-timestamp values of these details.
        InstallReferrerClient.setReferrerDetailsForTest(new ReferrerDetails(referrer));
        call("PaymentSDK", "getReferrerDetails", 2);
        assertEquals(0, answer(2).getInt("code"));
        assertEquals("utm_source=ad", answer(2).getString("referrerUrl"));
        assertEquals(1700000000L, answer(2).getLong("appInstallTime"));
    }
}
