/*
 * Mutable holder that backs BaseEntity's id accessors with its own field and adds a display name.
 * Both fields stay null until set.
 */
package cn.milevio.qujingdata.api.entity;

/**
 * 选择项（年份、月份等）：id为值，name为显示的文字
 */
public class ItemEntity extends BaseEntity {

    private String id;
    private String name;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
