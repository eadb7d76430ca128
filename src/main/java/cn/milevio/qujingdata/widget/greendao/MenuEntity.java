/*
 * Menu node passed between screens and stored as a MENU_ENTITY row, made of plain string fields
 * with getters and setters. AppBase chooses the screen from type and reads year as an integer. It
 * also puts the entity into an intent as a Serializable, which is why the class implements that
 * interface.
 */
package cn.milevio.qujingdata.widget.greendao;

import java.io.Serializable;

public class MenuEntity implements Serializable {
    /**
     * Fixed so that serialized forms stay readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String pid;
    private String sid;
    private String name;
    /**
     * Matched against AppBase's type lists to choose the screen that opens this menu.
     */
    private String type;
    private String url;
    /**
     * Expected to be empty or numeric: AppBase.getMenuYear falls back to the current year when it
     * is empty and parses it otherwise.
     */
    private String year;
    private String month;
    private String areaid;
    private String action;
    private String token;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getAreaid() {
        return areaid;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
