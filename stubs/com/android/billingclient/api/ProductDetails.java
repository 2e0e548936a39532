/* Stand-in for the Google Play Billing library (a billing service, not rebuilt here); see BillingClient. */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
