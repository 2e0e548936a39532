/*
 * Builds the SDK server's endpoint URLs and sends each API call as a POST through HttpUtils,
 * passing the caller's parameter map and listener. Every URL is the server root, then "/v1", then
 * the endpoint path. requestServerOrder is the one member that returns a URL instead of posting,
 * because PaymentLauncher opens that URL in a browser.
 */
package com.welridor.sdk.account;

import com.welridor.sdk.TOASdkListener;
import com.welridor.sdk.utils.HttpUtils;
import com.welridor.sdk.utils.StringUtils;

import java.util.HashMap;

public class SdkApi {

    private static final String API_PREFIX = "/v1";

    /**
     * Example: root R with path "/order/regorder" gives R + "/v1/order/regorder". Because the
     * prefix starts with a slash, the root must not end with one.
     */
    private static String buildUrl(String path) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(getServerRoot())
                .append(API_PREFIX)
                .append(path);
        return urlBuilder.toString();
    }

    /**
     * The server root; the system property toa.server replaces the default one.
     */
    public static String getServerRoot() {
        // Read on every call, so setting the toa.server property at runtime changes every URL
        // built afterwards. Without the property, the host comes from the encoded string decoded
        // by StringUtils.
        return System.getProperty("toa.server", "https://" + StringUtils.decodeReversedBase64("t92YuUWbhdWevpGc15iblB3b"));
    }

    public static void confirmCode(HashMap<String, String> paramsMap, TOASdkListener.IHttpListener responseListener) {
        HttpUtils.post(buildUrl("/user/confirmcode"), paramsMap, responseListener);
    }

    public static void confirmOrder(HashMap<String, String> paramsMap, TOASdkListener.IHttpListener responseListener) {
        // Used by GooglePurchaseConfirm; its reply is parsed as a ServerOrder, and error code 0
        // means the purchase is confirmed.
        HttpUtils.post(buildUrl("/order/confirmorder"), paramsMap, responseListener);
    }

    public static void initUser(HashMap<String, String> paramsMap, TOASdkListener.IHttpListener responseListener) {
        HttpUtils.post(buildUrl("/user/init"), paramsMap, responseListener);
    }

    public static void loginUser(HashMap<String, String> paramsMap, TOASdkListener.IHttpListener responseListener) {
        HttpUtils.post(buildUrl("/user/login"), paramsMap, responseListener);
    }

    public static void quickLogin(HashMap<String, String> paramsMap, TOASdkListener.IHttpListener responseListener) {
        HttpUtils.post(buildUrl("/user/quicklogin"), paramsMap, responseListener);
    }

    public static void registerOrder(HashMap<String, String> paramsMap, TOASdkListener.IHttpListener responseListener) {
        // Used by PayOrderRequest; the czmethod in the reply decides the payment route.
        HttpUtils.post(buildUrl("/order/regorder"), paramsMap, responseListener);
    }

    public static void modifyPassword(HashMap<String, String> paramsMap, TOASdkListener.IHttpListener responseListener) {
        HttpUtils.post(buildUrl("/user/mofpwd"), paramsMap, responseListener);
    }

    public static void resetPassword(HashMap<String, String> paramsMap, TOASdkListener.IHttpListener responseListener) {
        HttpUtils.post(buildUrl("/user/resetpwd"), paramsMap, responseListener);
    }

    public static void registerUser(HashMap<String, String> paramsMap, TOASdkListener.IHttpListener responseListener) {
        HttpUtils.post(buildUrl("/user/register"), paramsMap, responseListener);
    }

    public static void registerPushToken(HashMap<String, String> paramsMap, TOASdkListener.IHttpListener responseListener) {
        // Used by PushTokenRequest, which only logs the reply.
        HttpUtils.post(buildUrl("/user/registerpushtoken"), paramsMap, responseListener);
    }

    public static String requestServerOrder() {
        // Makes no request; PaymentLauncher appends its query to this URL for method "17".
        return buildUrl("/order/reqserverorder");
    }

    public static void sendCode(HashMap<String, String> paramsMap, TOASdkListener.IHttpListener responseListener) {
        HttpUtils.post(buildUrl("/user/sendcode"), paramsMap, responseListener);
    }

    public static void bindUser(HashMap<String, String> paramsMap, TOASdkListener.IHttpListener responseListener) {
        HttpUtils.post(buildUrl("/user/bind"), paramsMap, responseListener);
    }

    public static void updateExtData(HashMap<String, String> paramsMap, TOASdkListener.IHttpListener responseListener) {
        HttpUtils.post(buildUrl("/user/extdata"), paramsMap, responseListener);
    }
}
