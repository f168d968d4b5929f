/*
 * Builds a URL query string from a map, joining pairs with '&' in the map's iteration order.
 */
package com.lorvara.reader.Utils;

import android.net.Uri;

import java.util.Map;

public class HttpParamUtils {

    /**
     * 参数拼成 URL 查询串 k=v&k2=v2
     */
    public static String getParamString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Keys and values are each percent-encoded, so {q: "a b"} gives q=a%20b; an empty map
            // gives an empty string.
            builder.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        return builder.toString();
    }
}
