/*
 * Caches one Retrofit per site root, each built on the shared OkHttp client with Gson conversion
 * and with callbacks posted to the main thread. Callers may pass any URL under a host. It is
 * reduced to its root, so all menu URLs on one host share an instance.
 */
package cn.milevio.qujingdata.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 获取Retrofit的类：每个域名一个实例
 */
public abstract class RetrofitUtils {

    /**
     * Keyed by the root URL string and only touched inside the synchronized getInstance, which
     * keeps concurrent first calls from building two instances for one host.
     */
    private static final Map<String, Retrofit> instances = new HashMap<String, Retrofit>();

    /**
     * @param baseUrl 域名，可带路径（菜单地址）
     */
    public static synchronized Retrofit getInstance(Context context, String baseUrl) {
        // 只取域名："http://host" 与 "http://host/Api/x" 都为 "http://host/"，菜单地址经 @Url 传入
        HttpUrl base = HttpUrl.get(baseUrl).resolve("/");
        Retrofit retrofit = instances.get(base.toString());
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(base)
                    .client(OkHttpUtils.getInstance(context))
                    .addConverterFactory(GsonConverterFactory.create())
                    // 回调在主线程执行，与 Retrofit 在 Android 上的默认一致（非 Dalvik 的虚拟机上它不会这样做）
                    .callbackExecutor(new Executor() {
                        private final Handler main = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable r) {
                            main.post(r);
                        }
                    })
                    .build();
            instances.put(base.toString(), retrofit);
        }
        return retrofit;
    }
}
