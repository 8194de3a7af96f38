/*
 * Checks query encoding for GET and OAuth2 urls and the parsing of values from a redirect's query,
 * fragment and "k=v" pairs.
 */
package com.ixvetia.vmall.sdk.android.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The query encoding of GET requests and OAuth2 urls, and the parsing of redirects. */
@RunWith(RobolectricTestRunner.class)
public class StringOperateTest {

    @Test
    public void paramsBecomeAnEncodedQuery() {
        ServiceRequest request = new ServiceRequest();
        // A request with no params gives an empty string, not a bare "?".
        assertEquals("", StringOperate.urlEncode(request));
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("address", "a b&c=d 北");
        // A null value still produces the name followed by "=".
        params.put("count", null);
        request.setParams(params);
        // The space becomes "+", "&" becomes "%26", "=" becomes "%3D", and the CJK character
        // becomes its three UTF-8 bytes as escapes; LinkedHashMap keeps the order fixed.
        assertEquals("?address=a+b%26c%3Dd+%E5%8C%97&count=", StringOperate.urlEncode(request));

        ParameterList list = new ParameterList();
        list.add("z", "1");
        list.add("a", "http://x/?y");
        // The insertion order "z" then "a" is kept, not sorted.
        assertEquals("z=1&a=http%3A%2F%2Fx%2F%3Fy", StringOperate.urlEncode(list));
    }

    @Test
    public void redirectsAreParsedFromQueryAndFragment() {
        // Two values come from the query and one from the fragment, and "+" and "%21" are decoded.
        Bundle values = StringOperate.urlParse("https://app.example/cb?access_token_status=error"
                + "&error_description=bad+code%21#uid=42");
        assertEquals("error", values.getString("access_token_status"));
        assertEquals("bad code!", values.getString("error_description"));
        assertEquals("42", values.getString("uid"));

        String[] pairs = "access_token=t=1&expires_in=60".split("&");
        // Only the first "=" after the key splits, so the value keeps its own "=".
        assertEquals("t=1", StringOperate.getValueFromArray("access_token", pairs));
        assertNull(StringOperate.getValueFromArray("refresh_token", pairs));
    }
}
