package com.velvitix.mzkk.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The server sends image and video addresses Base64-encoded.
 */
public class Base64Util {

    /**
     * Decodes Base64 text into the UTF-8 string it encodes. Null stays null, so Glide shows its
     * placeholder.
     */
    public static String decodeString(String encoded) {
        if (encoded == null) {
            return null;
        }
        return new String(Base64.decode(encoded, Base64.DEFAULT), Charset.forName("UTF-8"));
    }
}
