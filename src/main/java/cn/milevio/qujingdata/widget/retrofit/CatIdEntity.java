/*
 * Response body for a site column lookup; only catid has a getter.
 */
package cn.milevio.qujingdata.widget.retrofit;

/**
 * 站点栏目：所选站点中对应的栏目id
 */
public class CatIdEntity {

    private int result;
    private String msg;
    private String catid;

    public String getCatid() {
        return catid;
    }
}
