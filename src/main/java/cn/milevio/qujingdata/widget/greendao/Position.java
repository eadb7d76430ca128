/*
 * Location result holder that LocationTask fills with the area code and district of a successful
 * lookup.
 */
package cn.milevio.qujingdata.widget.greendao;

public class Position {
    private String adcode;
    private String district;

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
