/*
 * Opens a payment page for an order that the server has already registered. The order, user, role
 * and device fields are joined into one query string. For method "17" the query is appended to the
 * reqserverorder URL and opened with an ACTION_VIEW intent. For any other method it is passed as
 * the "data" extra to the in-app TOAWebView. No result is reported to the pay listener here.
 */
package com.welridor.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welridor.sdk.TOASdkListener;
import com.welridor.sdk.data.model.OrderInfo;
import com.welridor.sdk.payment.SdkManager;
import com.welridor.sdk.payment.UserCache;
import com.welridor.sdk.utils.DeviceUtil;
import com.welridor.sdk.utils.HttpUtils;
import com.welridor.sdk.utils.StringUtils;
import com.welridor.sdk.view.TOAWebView;

import java.util.HashMap;

public class PaymentLauncher {

    final Activity activity;
    final TOASdkListener.IPayListener payListener;

    OrderInfo orderInfo;

    public PaymentLauncher(Context context, OrderInfo orderInfo, TOASdkListener.IPayListener listener) {
        // Must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
        this.orderInfo = orderInfo;
        this.payListener = listener;
    }

    public void launchPayment(String... args) {
        String paymentMethod = "";
        // Only args[0] is read: the method from the server's reply. It falls back to "0" when no
        // argument is given or the value is blank.
        if (args != null && args.length > 0) {
            paymentMethod = args[0];
        }
        if (StringUtils.isBlank(paymentMethod)) {
            paymentMethod = String.valueOf(0);
        }
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("appid", SdkManager.getInstance().getAppId());
        paramsMap.put("userId", UserCache.getInstance().getCurrentUserId());
        paramsMap.put("serverId", orderInfo.getServerId());
        paramsMap.put("gameOrderNo", orderInfo.getCpOrderId());
        paramsMap.put("productId", orderInfo.getGameGoodsId());
        // payAmount is the price that PayOrderRequest copied from the server's reply.
        paramsMap.put("payAmount", String.valueOf(orderInfo.getGoodsPrice()));
        paramsMap.put("extparams", orderInfo.getExtData());
        paramsMap.put("czmethod", paymentMethod);
        paramsMap.put("package", DeviceUtil.getPackageName(activity));
        paramsMap.put("afuid", DeviceUtil.getAppsFlyerUid(activity));
        paramsMap.put("afadid", DeviceUtil.getAdvertisingId(activity));
        paramsMap.put("roleId", SdkManager.getInstance().getRoleInfo().getRoleId());
        paramsMap.put("access_token", UserCache.getInstance().getCurrentUser().getToken());

        String query = HttpUtils.buildQuery(paramsMap);
        Intent intent;
        if ("17".equals(paymentMethod)) {
            // Example: for method "17" the URL is the server root, then
            // "/v1/order/reqserverorder", then "?" and the query. The access token is part of that
            // query.
            String paymentUrl = SdkApi.requestServerOrder();
            if (!StringUtils.isBlank(query)) {
                paymentUrl += "?" + query;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl));
        } else {
            intent = new Intent();
            intent.putExtra("data", query);
            // SINGLE_TOP reuses a TOAWebView already at the top of the stack instead of stacking
            // another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(SdkManager.getInstance().activity, TOAWebView.class);
        }
        // Both intents are started from SdkManager's stored activity, not the one passed to the
        // constructor, so that field must be set.
        SdkManager.getInstance().activity.startActivity(intent);
    }
}
