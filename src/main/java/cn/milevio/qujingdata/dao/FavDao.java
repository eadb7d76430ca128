/*
 * Mutable row of the favourites table. Each saved page keeps its title and URL plus the query
 * values it was opened with: site, parent, area, month, year, action and token. FavActivity reads
 * the rows newest first by id and opens a row using its title, url and sid.
 */
package cn.milevio.qujingdata.dao;

/**
 * 收藏表（xUtils DbUtils 实体，表名 cn_milevio_qujingdata_dao_FavDao，id 为自增主键）
 */
public class FavDao {
    /**
     * Holds Java's default of 0 until a value is set on the row.
     */
    private long id;
    private String title;
    private String url;
    private String type;
    private String sid;
    private String pid;
    private String areaid;
    private String month;
    private String year;
    private String action;
    private String token;
    /**
     * A text flag, not a boolean: a new row starts as the string "false", so checks must compare
     * strings.
     */
    private String checked = "false";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getAreaid() {
        return areaid;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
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

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }
}
