/*
 * Site row mapped by SiteDao onto the SITE table: id, pid, code and name, all strings, in the
 * table's column order, with no field treated as a primary key.
 */
package cn.milevio.qujingdata.widget.greendao;

public class Site {
    private String id;
    private String pid;
    private String code;
    private String name;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
