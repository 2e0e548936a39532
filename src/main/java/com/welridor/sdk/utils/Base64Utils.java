/*
 * Converts between plain strings and Base64 text using Android's Base64 with the DEFAULT flag;
 * input strings become UTF-8 bytes, through a Charset lookup below KitKat and through
 * StandardCharsets from KitKat on.
 */
package com.welridor.sdk.utils;

import android.os.Build;
import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Base64Utils {

    /**
     * base64 decode
     */
    public static String decodeToString(String s) {
        String result = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Input that is not valid Base64 makes Android's decoder throw
            // IllegalArgumentException, which is not caught here and reaches the caller.
            result = new String(Base64.decode(s.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
        } else {
            result = new String(Base64.decode(s.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        }
        return result;
    }

    /**
     * base64 encode
     */
    public static String encodeToString(String s) {
        String result = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // With DEFAULT the encoder breaks lines every 76 output characters and ends with a
            // newline, so the result is not a single line.
            result = Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        } else {
            result = Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        }
        return result;
    }

}
