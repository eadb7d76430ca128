/*
 * Holds a target URL and headers kept in insertion order; HttpUtils reads both package-private
 * fields directly. Setting the same key again replaces its value.
 */
package cn.jiguang.net;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HttpRequest {
    final String url;
    final Map<String, String> properties = new LinkedHashMap<String, String>();

    public HttpRequest(String url) {
        this.url = url;
    }

    public void setRequestProperty(String key, String value) {
        properties.put(key, value);
    }
}
