/*
 * Carries one area code, fixed at construction and then only read.
 */
package cn.milevio.qujingdata.ui.event;

public class SiteChangeEvent {
    private String areacode;

    public SiteChangeEvent(String areacode) {
        this.areacode = areacode;
    }

    public String getAreacode() {
        return areacode;
    }
}
