/*
 * OkHttp interceptor that rebuilds each outgoing request with a fixed User-Agent and then
 * continues the chain. header() replaces any existing User-Agent rather than adding a second one.
 */
package cn.milevio.qujingdata.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 给每个请求加上 User-Agent
 */
public class ApiInterceptor implements Interceptor {

    private final String userAgent;

    public ApiInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build();
        return chain.proceed(request);
    }
}
