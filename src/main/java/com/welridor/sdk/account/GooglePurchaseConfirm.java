/*
 * Sends a completed Google Play purchase to the SDK server for confirmation. Only after the server
 * answers with error code 0 does it consume the purchase and report success to the game. The
 * request combines the cached user, the app id and the purchase's account id, first SKU, signature
 * and original JSON.
 */
package com.welridor.sdk.account;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.hjq.toast.ToastUtils;
import com.welridor.sdk.TOASdkListener;
import com.welridor.sdk.data.model.ServerOrder;
import com.welridor.sdk.payment.PayManager;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.payment.UserCache;
import com.welridor.sdk.utils.DeviceUtil;
import com.welridor.sdk.utils.JsonUtils;

import java.io.IOException;
import java.util.HashMap;

public class GooglePurchaseConfirm {
    final Activity activity;
    final TOASdkListener.IPayListener payListener;
    Purchase purchase;

    public GooglePurchaseConfirm(Context context, Purchase purchase, TOASdkListener.IPayListener payListener) {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        this.activity = (Activity) context;
        this.purchase = purchase;
        this.payListener = payListener;
    }

    public void confirmPurchase(String... args) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", UserCache.getInstance().getCurrentUserId());
        paramsMap.put("appid", SdkManager.getInstance().getAppId());
        if (purchase.getAccountIdentifiers() != null) {
            // The account id attached to the purchase is sent as orderId. When the purchase has no
            // account identifiers, the orderId key is left out.
            paramsMap.put("orderId", purchase.getAccountIdentifiers().getObfuscatedAccountId());
        }
        paramsMap.put("payStatus", "0");
        // Only the first SKU is sent, so a purchase with several products is confirmed as its
        // first one.
        paramsMap.put("goodsId", purchase.getSkus().get(0));
        // The signature goes as transactionNumber next to the signed JSON in purchaseData.
        paramsMap.put("transactionNumber", purchase.getSignature());
        paramsMap.put("purchaseData", purchase.getOriginalJson());
        paramsMap.put("package", DeviceUtil.getPackageName(activity));
        // A cached current user is needed, because the token is read from it.
        paramsMap.put("access_token", UserCache.getInstance().getCurrentUser().getToken());
        SdkApi.confirmOrder(paramsMap, new TOASdkListener.IHttpListener() {
            @Override
            public void requestSuccess(String response) {
                ServerOrder serverOrder = JsonUtils.fromJson(response, ServerOrder.class);
                if (serverOrder != null) {
                    if (serverOrder.getErrorCode() == 0) {
                        // The purchase is consumed only after the server confirms it. On any
                        // failure path it stays unconsumed.
                        PayManager.getInstance().consumePurchase(purchase);
                        if (payListener != null) {
                            payListener.paySuccess("");
                        }
                    } else if (payListener != null) {
                        ToastUtils.show(serverOrder.getErrorMessage());
                        payListener.payFail(serverOrder.getErrorMessage());
                    }
                } else if (payListener != null) {
                    payListener.payError("");
                }
            }

            @Override
            public void requestFail(IOException ex) {
                if (payListener != null) {
                    payListener.payError("");
                }
            }
        });
    }
}
