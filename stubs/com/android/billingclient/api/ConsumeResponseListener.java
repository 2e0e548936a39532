/* Stand-in for the Google Play Billing library (a billing service, not rebuilt here); see BillingClient. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
