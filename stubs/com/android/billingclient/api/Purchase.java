// Stand-in for the Google Play Billing Library (not the real library): only what this app calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Made only when a test has set BillingClient.testPaid. */
public class Purchase {
    private final String productId;

    Purchase(String productId) {
        this.productId = productId;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public int getQuantity() {
        return 1;
    }

    public String getPurchaseToken() {
        return "stand-in-token-" + productId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public interface PurchaseState {
        int PURCHASED = 1;
    }
}
