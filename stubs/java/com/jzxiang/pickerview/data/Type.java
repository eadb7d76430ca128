// Stand-in for the jzxiang pickerview library's Type, written for this project.
package com.jzxiang.pickerview.data;

/**
 * Which parts of the time the picker offers: the first `fields` of year, month, day, hour, minute.
 */
public enum Type {
    ALL(5), YEAR_MONTH_DAY(3), YEAR_MONTH(2);

    public final int fields;

    Type(int fields) {
        this.fields = fields;
    }
}
