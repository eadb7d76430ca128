/*
 * Lazily builds one shared OkHttpClient with a disk cache in the external cache directory,
 * AppConfig timeouts in milliseconds, and an ApiInterceptor applied to every request.
 */
package cn.milevio.qujingdata.utils;

import android.content.Context;

import cn.milevio.qujingdata.AppConfig;
import cn.milevio.qujingdata.api.ApiInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * 获取OKHttpClient的类
 *
 *
 */
public abstract class OkHttpUtils {

    private static OkHttpClient singleton;

    /**
     * 获取Http请求的实例
     *
     * @param context
     * @return
     */
    public static OkHttpClient getInstance(Context context) {
        if (singleton == null) {
            // The outer test skips locking once the client exists. The inner test stops two
            // threads that both saw null from building it twice.
            synchronized (OkHttpUtils.class) {
                if (singleton == null) {

                    File cacheDir = new File(context.getExternalCacheDir(), AppConfig.HTTP_CACHE);

                    try {
                        singleton = new OkHttpClient.Builder()
                                .cache(new Cache(cacheDir, AppConfig.HTTP_CACHE_SIZE))
                                .connectTimeout(AppConfig.HTTP_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                                .readTimeout(AppConfig.HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                                .addInterceptor(new ApiInterceptor("example-android"))
                                .build();
                    } catch (Exception e) {
                        // If building fails, the error is logged and null is returned. singleton
                        // stays null, so the next call tries again.
                        e.printStackTrace();
                        LogUtils.e(AppConfig.LogTag.TAG_ERROR,e.toString());
                    }


                }
            }
        }

        return singleton;
    }

}
