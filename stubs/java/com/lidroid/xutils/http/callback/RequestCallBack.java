// Stand-in for xUtils 2's RequestCallBack, written for this project.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Outcome of an HttpUtils request; every method runs on the main thread.
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /**
     * Bytes received so far out of total (called only when the server gives the length).
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
