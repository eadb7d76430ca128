/*
 * Downloads content over HTTP with bounded retries, either as a whole response object or as a raw
 * byte array. fetchResponse sends GET requests through the HttpUtils helper until one returns 200.
 * fetchBytes repeats downloadBytes, which opens its own HttpURLConnection for each attempt and
 * reads the body. All request headers and log text come from the STRINGS table, which the static
 * initializer fills when the class loads, before any method can run.
 */
package cn.jpush.android.http;

import android.os.Build;

import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;
import cn.jiguang.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class HttpFetcher {
    /**
     * Filled once by the static block; index 1 is the first argument of every log call, and
     * indices 3, 5, 0 and 8 supply the request header names and values.
     */
    private static final String[] STRINGS;

    /**
     * Fetch the response from URL, retrying until the server answers with 200.
     * @param url
     * @param timeout delay between attempts
     * @return the last response, or null if none was received
     */
    public static HttpResponse fetchResponse(String url, int maxReties, long timeout) {
        Logger.debug(STRINGS[1], STRINGS[10] + url);
        // A delay outside 200 ms to one minute falls back to 2000 ms, so 100 or 90000 both become
        // 2000.
        if (timeout < 200 || timeout > 60 * 1000) {
            timeout = 2000;
        }
        HttpResponse hr = null;
        // Counts failed attempts, so up to maxReties + 1 requests are sent; with maxReties = 2,
        // attempts run at i = 0, 1 and 2 before the loop stops.
        int i = 0;
        do {
            try {
                HttpRequest request = new HttpRequest( url );
                //set the user-agent so that it would not be rejected by some server
                request.setRequestProperty( STRINGS[3], STRINGS[8] );
                request.setRequestProperty( STRINGS[5], STRINGS[0] );
                // Build.VERSION.SDK is a string and must be parsed; the system property set here
                // on API levels below 8 stays for the whole process.
                if (Integer.parseInt( Build.VERSION.SDK ) < 8) {
                    System.setProperty( STRINGS[4], STRINGS[7] );
                }
                hr = HttpUtils.httpGet( null, request );
                int statusCode = hr.getResponseCode();
                Logger.verbose(STRINGS[1], STRINGS[9] + statusCode);
                // A non-200 response is kept in hr, so the caller may receive it after retries run
                // out; an exception leaves hr holding the previous attempt's response.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    break;
                }
            } catch ( Exception e) {
                Logger.warn(STRINGS[1], STRINGS[6], e);
            } catch ( AssertionError e ) {
                Logger.info(STRINGS[1], STRINGS[2] + e.toString());
            }
            if (i >= maxReties) {
                break;
            }
            i++;
            try {
                Thread.sleep( timeout );
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets callers see the interruption after the loop
                // ends early.
                Thread.currentThread().interrupt();
                break;
            }
        } while (true);

        return hr;
    }

    /**
     * Each of the maxTries rounds lets downloadBytes make up to retry + 1 attempts, so maxTries =
     * 2 and retry = 3 allow up to 8 requests; maxTries of zero or less returns null without any
     * request.
     */
    public static byte[] fetchBytes( String url, int maxTries, long timeout, int retry ) {
        byte[] rb = null;
        for ( int i = 0; i < maxTries; i++ ) {
            rb = downloadBytes( url, retry, timeout );
            if ( rb != null || Thread.currentThread().isInterrupted() ) { //If downloaded successfully or interrupted, break;
                break;
            }
        }
        return rb;
    }

    private static byte[] downloadBytes( String url, int retryTime, long retryDelayTime ) {
        byte[] results = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        int resCode = -1;
        int len = 0;

        // Values outside 1 to 10 become 1, which still allows two attempts, because the loop exits
        // only once i exceeds retryTime.
        if (retryTime <= 0 || retryTime > 10) { // max = 10
            retryTime = 1;
        }

        if (retryDelayTime < 200 || retryDelayTime > 60 * 1000) { // - 1 min
            retryDelayTime = 2000;
        }

        Logger.debug(STRINGS[1], STRINGS[16] + url);
        // The loop leaves through break only after a 200, so code after the loop sees resCode
        // equal to 200; every other path returns null inside the loop.
        for ( int i = 0; ; i++ ) {
            try {
                //convert string to URL
                URL mURL = new URL( url );
                conn = (HttpURLConnection) mURL.openConnection();
                conn.setRequestProperty( STRINGS[5], STRINGS[0] );
                conn.addRequestProperty( STRINGS[3], STRINGS[8] );
                if (Integer.parseInt( Build.VERSION.SDK ) < 8) {
                    System.setProperty( STRINGS[4], STRINGS[7] );
                }

                // Calling getResponseCode() implicitly calls connect(), so you don't have to call connect() explicitly.
                resCode = conn.getResponseCode();
                Logger.verbose(STRINGS[1], STRINGS[9] + resCode);
                if ( resCode == HttpURLConnection.HTTP_OK ) {//200

                    // Read before the stream so the body length can be checked below; it is -1
                    // when the server sends no length.
                    len = conn.getContentLength();
                    is = conn.getInputStream();
                    if ( is != null ) {
                        results = HttpUtils.readInputStream( is );
                    }
                    break;
                }
                // any other response code is retried
            } catch ( SSLPeerUnverifiedException se ) {
                Logger.error(STRINGS[1], STRINGS[14] );
            } catch ( Exception e ) {
                Logger.warn(STRINGS[1], STRINGS[6], e );
            } finally { //Close the connection
                if ( is != null ) {
                    try {
                        is.close();
                    } catch ( IOException e ) {
                    }
                }
                if ( conn != null ) {
                    conn.disconnect();
                }
            }

            if ( i >= retryTime ) {
                return null;
            }

            // wait a little longer after each failed attempt
            try {
                // With the default 2000 ms, the waits are 2000, 4000, 6000 ms and so on.
                Thread.sleep( retryDelayTime * ( i + 1 ) );
            } catch ( InterruptedException e ) {
                Thread.currentThread().interrupt();
                return null;
            }

        }

        //final checking of the downloaded results
        if ( HttpURLConnection.HTTP_OK == resCode ) {
            // To verify the legality of length
            try {
                // A declared length of zero discards the body; a length of -1 never fails the size
                // check, so the body is kept. If no stream was read, results.length throws and the
                // catch clears the result.
                if ( len == 0 ) {
                    Logger.debug( STRINGS[1], STRINGS[17] );
                    results = null;
                } else if ( results.length < len ) {
                    Logger.debug( STRINGS[1], STRINGS[13] );
                    results = null;
                }
            } catch ( Exception e ) {
                Logger.warn( STRINGS[1], STRINGS[18], e );
                results = null;
            }
        } else if ( HttpURLConnection.HTTP_BAD_REQUEST == resCode ) {//400
            Logger.debug(STRINGS[1], STRINGS[11] + url );
            results = null;
        } else if ( HttpURLConnection.HTTP_NOT_FOUND == resCode ) {//404
            Logger.debug(STRINGS[1], STRINGS[15] + url );
            results = null;
        } else {
            Logger.debug(STRINGS[1], STRINGS[12] + resCode + STRINGS[19] + url );
            results = null;
        }

        return results;
    }

    static {
        String[] strs = new String[20];
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };

        // Each entry is decoded position by position with the five-value key below, so entry i of
        // STRINGS matches entry i of encoded.
        for ( int i = 0; i < strs.length; i++ ) {
            char[] chars = encoded[i].toCharArray();
            int length = chars.length;
            int n2 = 0;
            // each char is XORed with a key cycling over five values; the first char is always decoded
            do {
                int n4;
                switch (n2 % 5) {
                    case 0:
                        n4 = 111;
                        break;
                    case 1:
                        n4 = 109;
                        break;
                    case 2:
                        n4 = 18;
                        break;
                    case 3:
                        n4 = 77;
                        break;
                    default:
                        n4 = 1;
                        break;
                }
                // XOR with the same key restores the text; the key index comes from the character
                // position, e.g. position 7 uses 7 % 5 = 2, giving 18.
                chars[n2] = (char)(n4 ^ chars[n2]);
                n2++;
            } while (n2 < length);
            strs[i] = new String( chars ).intern();
        }
        // Assigned only after all entries are decoded, so no method sees a partly filled table.
        STRINGS = strs;
    }
}
