/*
 * Uploads one JSON report in a single POST to the URL that ReportCache returns for index 0,
 * optionally gzip-compressed.
 */
package cn.jiguang.wake;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

final class ReportSender {

    // Posts the report as JSON to the report server; answers the HTTP status, or -1 when it was not sent
    static int send(Context context, JSONObject report, boolean gzip) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ReportCache.getServerUrl(0)).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            if (gzip) {
                // This header has to match the stream chosen on the next line, or the server reads
                // compressed bytes as plain JSON.
                conn.setRequestProperty("Content-Encoding", "gzip");
            }
            OutputStream out = gzip ? new GZIPOutputStream(conn.getOutputStream()) : conn.getOutputStream();
            out.write(report.toString().getBytes("UTF-8"));
            // Closing the GZIPOutputStream writes the gzip trailer; it must happen before
            // getResponseCode, which completes the request.
            out.close();
            return conn.getResponseCode();
        } catch (IOException e) {
            // Any IOException, including a malformed URL, becomes -1; finally still disconnects
            // whenever a connection was opened.
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
