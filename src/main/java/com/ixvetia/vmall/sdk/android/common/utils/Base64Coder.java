/*
 * Base64-encodes a string's UTF-8 bytes with the standard alphabet and padding.
 */
package com.ixvetia.vmall.sdk.android.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 of text, as Basic credentials carry it.
 */
public class Base64Coder {

    /**
     * The Base64 of the text's UTF-8 bytes: "u:p" gives "dTpw".
     */
    public static String encodeString(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
