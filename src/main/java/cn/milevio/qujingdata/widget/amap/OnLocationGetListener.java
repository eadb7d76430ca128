/*
 * Receives location outcomes from LocationTask: a Position on success or the error code on
 * failure.
 */
package cn.milevio.qujingdata.widget.amap;

import cn.milevio.qujingdata.widget.greendao.Position;

/**
 * 定位结果回调
 */
public interface OnLocationGetListener {

    void onLocationGet(Position entity);

    void onRegecodeGet(Position entity);

    void onFailedGet(int errorCode);
}
