/*
 * Read-only login result in which every field, result included, is a string, so success checks
 * compare text rather than numbers. token, userid, isUrban and key are null when the server omits
 * them.
 */
package cn.milevio.qujingdata.api.entity;

/**
 * 系统标识验证和用户登录的返回：result为"1"时成功
 */
public class UserEntity {

    private String result;
    private String msg;
    private String token;
    private String userid;
    private String isUrban;
    private String key;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    public String getUserid() {
        return userid;
    }

    public String getIsUrban() {
        return isUrban;
    }

    public String getKey() {
        return key;
    }
}
