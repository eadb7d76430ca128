/*
 * Opens an HttpURLConnection for an HttpRequest, applies its headers in insertion order, and wraps
 * the status code in an HttpResponse. readInputStream separately drains any stream into a byte
 * array.
 */
package cn.jiguang.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class HttpUtils {

    public static HttpResponse httpGet(Context context, HttpRequest request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            for (Map.Entry<String, String> property : request.properties.entrySet()) {
                conn.setRequestProperty(property.getKey(), property.getValue());
            }
            // getResponseCode sends the request, so every header has to be set before this line.
            // The body is never read, and finally disconnects whether or not it throws.
            return new HttpResponse(conn.getResponseCode());
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Reads in 4096-byte chunks until read returns -1; the caller still owns the stream and must
     * close it.
     */
    public static byte[] readInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
