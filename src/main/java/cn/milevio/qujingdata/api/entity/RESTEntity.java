/*
 * Generic list response: the JSON key "data" fills datas through @SerializedName. isOk compares
 * the numeric result with AppConfig.RESULT_SUCCESS, and getDatas gives null when the key is
 * absent.
 */
package cn.milevio.qujingdata.api.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import cn.milevio.qujingdata.AppConfig;

/**
 * 接口返回的列表数据：result为1时成功，列表在data中
 */
public class RESTEntity<T> {

    private int result;
    private String msg;
    @SerializedName("data")
    private List<T> datas;

    public boolean isOk() {
        return result == AppConfig.RESULT_SUCCESS;
    }

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public List<T> getDatas() {
        return datas;
    }
}
