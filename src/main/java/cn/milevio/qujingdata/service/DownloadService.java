/*
 * Downloads one APK through the Retrofit ReadyService. The file goes into app-specific external
 * storage, or the cache directory when none is available, and is named after the title extra.
 * Binding stores the URL and title from the intent; the client then registers callbacks and calls
 * start, which runs the download on a new thread. Progress percentages, the finished File or the
 * IOException are posted to the main thread and handed to every registered callback, and then the
 * service stops itself.
 */
package cn.milevio.qujingdata.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.milevio.qujingdata.api.core.ReadyService;
import cn.milevio.qujingdata.utils.RetrofitUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * 下载新版本安装包：extras "download_url"、"title"（版本名）
 */
public class DownloadService extends Service {

    private String downloadUrl;
    private String title;
    /**
     * Iterated only inside runnables posted to the main looper; the download thread posts reports
     * but never walks this list itself.
     */
    private final List<IBinderCallBack> callbacks = new ArrayList<IBinderCallBack>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        downloadUrl = intent.getStringExtra("download_url");
        title = intent.getStringExtra("title");
        return new DownloadBinder();
    }

    public class DownloadBinder extends Binder {

        public void addCallback(IBinderCallBack callBack) {
            callbacks.add(callBack);
        }

        /**
         * Register callbacks before calling start: a posted report reaches only the callbacks
         * present when its runnable runs.
         */
        public void start() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download();
                }
            }).start();
        }
    }

    private void download() {
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to the cache directory.
        File dir = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getCacheDir();
        File file = new File(dir, title + ".apk");
        try {
            ReadyService service = RetrofitUtils.getInstance(this, downloadUrl).create(ReadyService.class);
            Response<ResponseBody> response = service.downloadApp(downloadUrl).execute();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            long total = body.contentLength();
            long done = 0;
            int percent = -1;
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                // Reports only when the length is known and the whole percent changes. With a
                // 2,000,000-byte body, the first 8192 bytes give 0 (which differs from the initial
                // -1), and 20,000 bytes give 1. So each percent is posted once, not once per
                // chunk. contentLength is -1 when unknown, which skips progress entirely.
                if (total > 0 && done * 100 / total != percent) {
                    percent = (int) (done * 100 / total);
                    report(percent);
                }
            }
            out.close();
            in.close();
            report(file);
        } catch (IOException e) {
            report(e);
        }
        // Reached after both success and IOException, so the service ends once its single download
        // is over.
        stopSelf();
    }

    // 回调在主线程执行
    private void report(final Object result) {
        // Results arrive on the main looper in the order they were posted, so progress always
        // comes before the final File.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IBinderCallBack callBack : callbacks) {
                    callBack.OnBackResult(result);
                }
            }
        });
    }
}
