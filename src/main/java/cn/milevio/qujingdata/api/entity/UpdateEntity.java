/*
 * Read-only release record. @SerializedName maps the snake_case JSON keys onto version code, name,
 * download URL and change log. A missing version_code leaves versionCode at 0, and the string
 * fields stay null.
 */
package cn.milevio.qujingdata.api.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 最新版本信息
 */
public class UpdateEntity {

    @SerializedName("version_code")
    private int versionCode;
    @SerializedName("version_name")
    private String versionName;
    @SerializedName("download_url")
    private String downloadUrl;
    @SerializedName("update_log")
    private String updateLog;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }
}
