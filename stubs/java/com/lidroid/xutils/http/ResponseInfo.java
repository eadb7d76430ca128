// Stand-in for xUtils 2's ResponseInfo, written for this project.
package com.lidroid.xutils.http;

/**
 * The outcome of a request: the body text for HttpUtils.send, the file for HttpUtils.download.
 */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
