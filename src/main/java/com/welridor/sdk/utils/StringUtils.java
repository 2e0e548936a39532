/*
 * String helpers: blank checks, a regular-expression email test, reversed Base64 decoding through
 * Base64Utils, and random strings drawn from lowercase, uppercase and digit alphabets.
 */
package com.welridor.sdk.utils;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * 判断是否为正确的email地址
     */
    public static boolean isEmail(String s) {
        if (isBlank(s)) {
            return false;
        }
        Pattern pattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
        Matcher match = pattern.matcher(s);
        return match.matches();
    }

    /**
     * 检查字符串是否为空
     */
    public static boolean isBlank(String s) {
        // Only space, tab, CR and LF count as blank; any other character, other Unicode whitespace
        // included, makes the string non-blank.
        if (s == null || "".equals(s)) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * 解码字符串
     */
    public static String decodeReversedBase64(String base64String) {
        if (isBlank(base64String)) {
            return "";
        }
        // The text is reversed before decoding, so the stored form is Base64 written backwards;
        // blank input returns "" without decoding.
        return Base64Utils.decodeToString(new StringBuffer(base64String).reverse().toString());
    }

    /**
     * generate random string
     */
    public static String randomAlphanumeric(int count, boolean containUpperCase) {
        // The alphabet has 36 characters, or 62 when upper case is included.
        String source = "abcdefghijklmnopqrstuvwxyz0123456789";
        if (containUpperCase) {
            source = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        }
        return randomString(count, source);
    }

    public static String randomLetters(int count, boolean containUpperCase) {
        String source = "abcdefghijklmnopqrstuvwxyz";
        if (containUpperCase) {
            source = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        }
        return randomString(count, source);
    }

    private static String randomString(int count, String source) {
        Random rand = new Random();
        StringBuilder s = new StringBuilder();
        int l = source.length();
        // Each character is picked uniformly from source with a new Random per call; a count of
        // zero or less returns an empty string.
        for (int i = 0; i < count; i++) {
            s.append(source.charAt(rand.nextInt(l)));
        }
        return s.toString();
    }
}
