/*
 * Sends signed form POSTs with OkHttp and delivers results to a listener on the main thread.
 * buildSignedBody adds a language field, computes an MD5 sign over the parameter values in key
 * order plus a fixed suffix, and wraps the whole map as Base64-encoded JSON in a single data
 * field. post sends that body with the user agent set through setUserAgent, if any. Status 200
 * bodies are Base64-decoded before reaching the listener; other statuses and transport errors go
 * to requestFail. The OkHttpClient is created on first use and reused afterwards.
 */
package com.welridor.sdk.utils;

import android.text.TextUtils;

import com.welridor.sdk.TOASdkListener;
import com.welridor.sdk.payment.SdkManager;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    private static OkHttpClient client;

    private static String userAgent;

    /**
     * Joins entries as key=value pairs separated by '&' in the map's iteration order, without
     * URL-encoding; {a=1, b=2} in that order gives "a=1&b=2", and an empty map gives "".
     */
    public static String buildQuery(Map<String, String> params) {
        StringBuffer content = new StringBuffer("");
        if (!params.isEmpty()) {
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            Iterator<Map.Entry<String, String>> it = entrySet.iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                content.append(entry.getKey()).append("=");
                content.append(entry.getValue());
                content.append("&");
            }
            // Drops the '&' left after the last pair; this runs only for a non-empty map, so an
            // empty buffer is never touched.
            content.deleteCharAt(content.length() - 1);
        }
        return content.toString();
    }

    private static void notifySuccess(final String data, final TOASdkListener.IHttpListener listener) {
        if (listener != null) {
            SdkManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The body is treated as Base64 text and decoded here, on the main thread,
                    // before the listener sees it.
                    listener.requestSuccess(Base64Utils.decodeToString(data));
                }
            });
        }
    }

    private static void notifyFailure(final IOException e, final TOASdkListener.IHttpListener listener) {
        if (listener != null) {
            SdkManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.requestFail(e);
                }
            });
        }
    }


    /**
     * Stored statically, so it applies to every later post; a null or empty value leaves OkHttp's
     * default User-Agent header in place.
     */
    public static void setUserAgent(String userAgent) {
        HttpUtils.userAgent = userAgent;
    }

    public static void post(String url, final HashMap<String, String> params, final TOASdkListener.IHttpListener listener) {
        final Request.Builder builder = new Request.Builder()
                .post(buildSignedBody(params))
                .url(url);
        if (!TextUtils.isEmpty(userAgent)) {
            builder.removeHeader("User-Agent").addHeader("User-Agent", userAgent);
        }
        getClient().newCall(builder.build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.logError(e.getLocalizedMessage());
                        notifyFailure(e, listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only status 200 counts as success; any other code, including other 2xx
                        // codes, is reported as an IOException carrying the HTTP reason message.
                        if (response.code() == 200) {
                            notifySuccess(response.body().string(), listener);
                        } else {
                            notifyFailure(new IOException(response.message()), listener);
                        }
                    }
                });
    }

    private static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .build();
        }
        return client;
    }

    /**
     * Changes the caller's map: language is added when absent and sign is always written, so both
     * are present in that map after the call; a null map is replaced by a new one.
     */
    public static RequestBody buildSignedBody(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        if (!params.containsKey("language")) {
            params.put("language", DeviceUtil.getLanguage());
        }

        // Values are concatenated in ascending key order for the signature
        Map<String, String> map = new TreeMap<String, String>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        // Only values are joined, not keys, and language takes part because it was added above;
        // {b=2, a=1, language=en} signs "12en" followed by the decoded suffix.
        map.putAll(params);
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        StringBuilder builder = new StringBuilder();
        while (it.hasNext()) {
            Map.Entry<String, String> pair = it.next();
            builder.append(pair.getValue());
        }
        // The hex MD5 of the joined values plus a constant decoded with decodeReversedBase64 is
        // stored as sign; a sign value already in the map would be part of the signed text and
        // then replaced.
        params.put("sign", DigestUtils.md5(builder.append(StringUtils.decodeReversedBase64("=YHc2YWc0BVWVdGUS90RTZ2QhVnauJXc2gDMhB1Q6dkc")).toString()));
        // The request carries one form field, data, holding the Base64 of the JSON for every
        // parameter, including sign.
        return new FormBody.Builder()
                .add("data", Base64Utils.encodeToString(JsonUtils.toJson(params)))
                .build();

    }
}
