/*
 * Stand-in for the xUtils HTTP library (not served by any registry): the answer of HttpUtils.sendSync.
 */
package com.lidroid.xutils.http;

import java.io.IOException;

public class ResponseStream {

    private final String text;

    public ResponseStream(String text) {
        this.text = text;
    }

    public String readString() throws IOException {
        return text;
    }
}
