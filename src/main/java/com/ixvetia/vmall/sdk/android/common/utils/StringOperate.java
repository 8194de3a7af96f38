/*
 * Converts params to and from url-encoded text: queries for GET urls and form strings on the way
 * out, and query and fragment pairs of a redirect url on the way in.
 */
package com.ixvetia.vmall.sdk.android.common.utils;

import android.net.Uri;
import android.os.Bundle;

import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Url encoding and parsing of request params.
 */
public class StringOperate {

    private static final String UTF_8 = "UTF-8";

    /**
     * The request's params as the query of a GET url, "?k=v&...", encoded in UTF-8; a null value
     * is sent empty, and no params give "".
     */
    public static String urlEncode(ServiceRequest request) {
        if (request.getParams() == null || request.getParams().isEmpty()) {
            return "";
        }
        // Only the map overload adds the leading "?"; the ParameterList form returns the bare
        // pairs.
        return "?" + urlEncode(request.getParams().entrySet());
    }

    /**
     * The pairs as "k=v&...", encoded in UTF-8.
     */
    public static String urlEncode(ParameterList params) {
        // The cast picks the private Iterable overload; without it this call would resolve to this
        // same method and recurse forever.
        return urlEncode((Iterable<Map.Entry<String, String>>) params);
    }

    private static String urlEncode(Iterable<Map.Entry<String, String>> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params) {
                // The separator goes in before every pair but the first, so "a=1" then "b=2" gives
                // "a=1&b=2".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder writes a space as "+" and a reserved character as a percent escape,
                // for example "a b&c" becomes "a+b%26c".
                sb.append(URLEncoder.encode(param.getKey(), UTF_8)).append('=');
                if (param.getValue() != null) {
                    sb.append(URLEncoder.encode(param.getValue(), UTF_8));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * The decoded params of the url's query and fragment.
     */
    public static Bundle urlParse(String url) {
        Bundle values = new Bundle();
        Uri uri = Uri.parse(url);
        decodeInto(values, uri.getEncodedQuery());
        // The fragment is read after the query, so a key found in both keeps the fragment's value.
        decodeInto(values, uri.getEncodedFragment());
        return values;
    }

    private static void decodeInto(Bundle values, String encoded) {
        if (encoded == null) {
            return;
        }
        try {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                // A pair with no "=" or with an empty name is skipped. Only the first "=" splits,
                // so "a=b=c" stores a as "b=c".
                if (eq > 0) {
                    values.putString(URLDecoder.decode(pair.substring(0, eq), UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The value of key among "k=v" pairs, or null where it is missing.
     */
    public static String getValueFromArray(String key, String[] pairs) {
        for (String pair : pairs) {
            // Matching "key=" rather than just "key" keeps "access_token_x=1" from matching
            // "access_token". The first match wins, and the remainder may itself contain "=".
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1);
            }
        }
        return null;
    }
}
