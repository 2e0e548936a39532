/*
 * Wraps Gson so that errors are logged instead of thrown: fromJson returns null on malformed JSON
 * (only JsonSyntaxException is caught), and toJson returns an empty string on any exception. A new
 * Gson instance is built for each call.
 */
package com.welridor.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> classOfT) {
        Gson gson = new Gson();
        T result = null;
        try {
            result = gson.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            LogUtils.logWarn(e.getLocalizedMessage());
        }
        return result;
    }

    public static String toJson(Object src) {
        Gson gson = new Gson();
        String result = "";
        try {
            result = gson.toJson(src);
        } catch (Exception e) {
            LogUtils.logWarn(e.getLocalizedMessage());
        }
        return result;
    }

}
