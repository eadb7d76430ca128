/*
 * Abstract contract that requires subclasses to read and write a string id.
 */
package cn.milevio.qujingdata.api.entity;

/**
 * 带id的实体的基类
 */
public abstract class BaseEntity {

    public abstract String getId();

    public abstract void setId(String id);
}
