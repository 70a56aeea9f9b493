// Stand-in for the Google Play Billing Library (not the real library): only what this app calls.
package com.android.billingclient.api;

/** Every asked product exists, priced with a text that says it comes from the stand-in. */
public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }

    @Override
    public String toString() {
        return "ProductDetails(" + productId + ")";
    }

    public static class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return "stand-in price";
        }
    }
}
