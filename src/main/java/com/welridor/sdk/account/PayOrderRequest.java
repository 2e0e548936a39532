/*
 * First step of a payment: registers the game's order with the SDK server while a loading
 * indicator is shown, then routes by the payment method that the server's reply names. On success
 * the OrderInfo is filled with the server's order id, price and unit. Method "18" then goes to
 * PayManager.buy, and any other method goes to PaymentLauncher. Errors reach the pay listener, and
 * the loading indicator is hidden on every response path.
 */
package com.welridor.sdk.account;

import android.app.Activity;
import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.welridor.sdk.TOASdkListener;
import com.welridor.sdk.data.model.OrderInfo;
import com.welridor.sdk.data.model.ServerOrder;
import com.welridor.sdk.payment.PayManager;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.payment.UserCache;
import com.welridor.sdk.utils.DeviceUtil;
import com.welridor.sdk.utils.JsonUtils;

import java.io.IOException;
import java.util.HashMap;

public class PayOrderRequest {

    final Context context;
    final TOASdkListener.IPayListener payListener;

    OrderInfo orderInfo;

    public PayOrderRequest(Context context, OrderInfo orderInfo, TOASdkListener.IPayListener listener) {
        this.context = context;
        this.payListener = listener;
        this.orderInfo = orderInfo;
    }

    public void requestPayOrder(String... args) {
        // The context must be an Activity, both for this cast and for PaymentLauncher later.
        SdkManager.getInstance().showLoading((Activity) context);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", UserCache.getInstance().getCurrentUserId());
        paramsMap.put("appid", SdkManager.getInstance().getAppId());
        paramsMap.put("serverId", orderInfo.getServerId());
        paramsMap.put("cpOrderId", orderInfo.getCpOrderId());
        paramsMap.put("goodsId", orderInfo.getGameGoodsId());
        // The request asks for method 18, but the route taken below follows the czmethod in the
        // server's reply.
        paramsMap.put("czmethod", String.valueOf(18));
        paramsMap.put("extParams", orderInfo.getExtData());
        // Role info must already be present in SdkManager, such as after TOASdkEvents.trackRole,
        // because roleId is read from it.
        paramsMap.put("roleId", SdkManager.getInstance().getRoleInfo().getRoleId());
        paramsMap.put("package", DeviceUtil.getPackageName(context));
        paramsMap.put("afuid", DeviceUtil.getAppsFlyerUid(context));
        paramsMap.put("afadid", DeviceUtil.getAdvertisingId(context));
        paramsMap.put("access_token", UserCache.getInstance().getCurrentUser().getToken());

        SdkApi.registerOrder(paramsMap, new TOASdkListener.IHttpListener() {
            @Override
            public void requestSuccess(String response) {
                // Hidden before parsing, so the indicator clears on success, error code and
                // unparseable reply alike.
                SdkManager.getInstance().hideLoading();
                ServerOrder serverOrder = JsonUtils.fromJson(response, ServerOrder.class);
                if (serverOrder != null) {
                    if (serverOrder.getErrorCode() == 0) {
                        // The same OrderInfo object is updated and passed on, so buy and the
                        // launcher both see the server's order id and price.
                        orderInfo.setOrderId(serverOrder.getOrderId());
                        orderInfo.setGoodsPrice(serverOrder.getPrice());
                        orderInfo.setGoodsPriceUnit(serverOrder.getUnit());
                        String paymentMethod = serverOrder.getCzmethod();
                        // Example: a reply czmethod of "18" calls PayManager.buy(orderInfo). "17"
                        // or any other value calls PaymentLauncher.launchPayment with that value.
                        if (String.valueOf(18).equals(paymentMethod)) {
                            PayManager.getInstance().buy(orderInfo);
                        } else {
                            new PaymentLauncher(context, orderInfo, payListener).launchPayment(paymentMethod);
                        }
                    } else {
                        // The toast is shown even when there is no listener; payFail receives the
                        // server's message.
                        ToastUtils.show(serverOrder.getErrorMessage());
                        if (payListener != null) {
                            payListener.payFail(serverOrder.getErrorMessage());
                        }
                    }
                } else if (payListener != null) {
                    // An unparseable reply is reported as payFail with an empty note, not as
                    // payError.
                    payListener.payFail("");
                }
            }

            @Override
            public void requestFail(IOException ex) {
                SdkManager.getInstance().hideLoading();
                if (payListener != null) {
                    payListener.payError("");
                }
            }
        });
    }
}
