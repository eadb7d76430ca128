/*
 * One-method callback, so each receiver must test the runtime type of what it gets.
 */
package cn.milevio.qujingdata.service;

/**
 * 服务回调：下载进度（Integer 百分比）、结果（File）或异常（Exception）
 */
public interface IBinderCallBack {

    void OnBackResult(Object result);
}
