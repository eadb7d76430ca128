/*
 * Carries only an HTTP status code; only code in the net package can create one.
 */
package cn.jiguang.net;

public final class HttpResponse {
    private final int responseCode;

    HttpResponse(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
