/*
 * Holds one index response: a site id and name, a banner list, and a list of greendao MenuEntity
 * rows, all exposed read-only through getters. isOk compares result with AppConfig.RESULT_SUCCESS.
 * Without @SerializedName, the JSON keys must match the field names exactly.
 */
package cn.milevio.qujingdata.api.entity;

import java.util.List;

import cn.milevio.qujingdata.AppConfig;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;

/**
 * 站点首页数据：站点名称、轮播图和菜单列表
 */
public class RESTIndexEntity {

    private int result;
    private String msg;
    private String sid;
    private String sitename;
    private List<ScrollBannerEntity> flashList;
    private List<MenuEntity> menulist;

    public boolean isOk() {
        return result == AppConfig.RESULT_SUCCESS;
    }

    public String getSid() {
        return sid;
    }

    public String getSitename() {
        return sitename;
    }

    public List<ScrollBannerEntity> getFlashList() {
        return flashList;
    }

    public List<MenuEntity> getMenulist() {
        return menulist;
    }
}
