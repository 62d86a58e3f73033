/*
 * Stand-in for the T store in-app billing SDK class com.skplanet.dodo.IapResponse (billing): the
 * body of a store answer, a JSON text.
 */
package com.skplanet.dodo;

import java.nio.charset.Charset;

public class IapResponse {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final byte[] content;

    IapResponse(String content) {
        this.content = content.getBytes(UTF_8);
    }

    public int getContentLength() {
        return content.length;
    }

    public String getContentToString() {
        return new String(content, UTF_8);
    }
}
