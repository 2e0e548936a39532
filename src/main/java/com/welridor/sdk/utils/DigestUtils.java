/*
 * Hashes a string's UTF-8 bytes with a named MessageDigest algorithm and returns the digest as
 * lowercase hex; md5 is the form HttpUtils uses to build its sign field.
 */
package com.welridor.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    public static String md5(String strSrc) {
        return digest(strSrc, "MD5");
    }

    /**
     * Returns null, after printing the stack trace, when the algorithm name is unknown, so callers
     * must handle a null result.
     */
    public static String digest(String strSrc, String encName) {
        MessageDigest md = null;
        String strDes = null;

        try {
            byte[] bt = strSrc.getBytes("UTF-8");
            //MD5，SHA-256
            md = MessageDigest.getInstance(encName);
            md.reset();
            md.update(bt);
            strDes = bytes2Hex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return strDes;
    }

    private static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF maps the signed byte to 0..255, so -1 becomes 255 and prints as
            // "ff"; one-digit values such as 10 ("a") get a leading zero, so every byte yields two
            // characters, 32 in all for MD5.
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }
}
