/*
 * Read-only banner record holding an id, title, description, image path and link. Because it is
 * Serializable, it can travel as an Intent or Bundle extra. imgurl must be joined to a server base
 * before it can be loaded.
 */
package cn.milevio.qujingdata.api.entity;

import java.io.Serializable;

/**
 * 首页轮播图：imgurl为服务器上的相对路径
 */
public class ScrollBannerEntity implements Serializable {

    private String id;
    private String title;
    private String description;
    private String imgurl;
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getUrl() {
        return url;
    }
}
