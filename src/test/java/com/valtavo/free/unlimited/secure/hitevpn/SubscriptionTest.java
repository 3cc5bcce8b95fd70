/*
 * Checks the premium card, MainActivity's billing callback and the Security signature helpers.
 * Purchases are built from the PURCHASE JSON and signed locally by sign with a freshly generated
 * RSA key, never the app's own. This shows that Security.verify accepts only the exact data under
 * the matching key. Billing results come from result, which sets nothing but the response code.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.valtavo.free.unlimited.secure.hitevpn.util.Security;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * The purchase token t1 is changed to t2 in the verification test to alter the signed data.
     */
    private static final String PURCHASE = "{\"productId\":\"YOUR_SUBSCRIPTION_SKU\",\"purchaseToken\":\"t1\",\"purchaseState\":0,\"acknowledged\":true}";

    @Before
    public void setUp() throws Exception {
        AppHarness.startServers();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static String sign(KeyPair keys, String data) throws Exception {
        // The signature is SHA1withRSA over the UTF-8 bytes, and Base64 with NO_WRAP keeps it on
        // one line with no breaks.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    @Test
    public void nonSubscriberSeesCardSkipHidesItAndSubscribeEndsUnpaid() throws Exception {
        MainActivity main = AppHarness.launch();
        View card = main.findViewById(R.id.premium_contain);
        assertEquals(View.VISIBLE, card.getVisibility());

        main.findViewById(R.id.subscribe).performClick();
        AppHarness.idle();
        // With no real store purchase, Subscribe ends in the cancelled toast and leaves the
        // subscribed flag false.
        assertEquals("Subscription Cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(App.isSubscribed());

        View skip = main.findViewById(R.id.btnSkip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void subscriberCardHiddenAndStartRestoresFromStore() throws Exception {
        // Setting the flag before launch hides the card. The start then restores from the store,
        // which knows no purchase, so the flag ends up false.
        App.setSubscribed(true);
        MainActivity main = AppHarness.launch();
        assertEquals(View.GONE, main.findViewById(R.id.premium_contain).getVisibility());
        assertFalse("the store knows no purchase", App.isSubscribed());
    }

    @Test
    public void purchaseHandedInCountsOnlyWithValidSignature() throws Exception {
        MainActivity main = AppHarness.launch();
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The flag is set to true first, so finding it false afterwards shows that a purchase
        // signed with a foreign key cleared it.
        App.setSubscribed(true);
        main.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new Purchase(PURCHASE, sign(keys, PURCHASE))));
        assertFalse("signed by a key that is not the app's", App.isSubscribed());
    }

    @Test
    public void billingFailuresGiveTheirToasts() throws Exception {
        MainActivity main = AppHarness.launch();
        int[] codes = {BillingClient.BillingResponseCode.ERROR, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE};
        // Toasts line up with codes by index. ERROR, whose value is 6, gets the generic message
        // ending in its numeric code.
        String[] toasts = {"Unknown error while trying to subscribe : 6", "Billing Unavailable. Please restart app and try again",
                "You already own this item", "Error while trying to subscribe"};
        for (int i = 0; i < codes.length; i++) {
            main.onPurchasesUpdated(result(codes[i]), null);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void securityVerifiesOnlyTheSignedDataUnderItsKey() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        PublicKey publicKey = Security.generatePublicKey(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        String signature = sign(keys, PURCHASE);
        assertTrue(Security.verify(publicKey, PURCHASE, signature));
        // Three kinds of rejection are checked: changed data, a signature made over other data,
        // and a signature that is not Base64. After that, generatePublicKey gives null for text
        // that is not a key, and verify gives false for a null key.
        assertFalse(Security.verify(publicKey, PURCHASE.replace("t1", "t2"), signature));
        assertFalse(Security.verify(publicKey, PURCHASE, sign(keys, "other data")));
        assertFalse(Security.verify(publicKey, PURCHASE, "not base64 !"));
        assertNull(Security.generatePublicKey("YOUR_IAB_PUBLIC_KEY"));
        assertFalse(Security.verify(null, PURCHASE, signature));
    }
}
