// Stand-in for xUtils 2's Selector, written for this project.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;

/**
 * A SELECT over one entity's table: Selector.from(X.class).where(...).orderBy(...).
 */
public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        // Each call replaces the previous order in this stub, whereas xUtils 2 appends each
        // orderBy call to a list of sort columns.
        orderBy = "\"" + columnName + "\"" + (desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String[] getArgs() {
        return where == null ? new String[0] : where.getArgs();
    }

    @Override
    public String toString() {
        return "SELECT * FROM " + DbUtils.tableName(entityType)
                + (where == null ? "" : " WHERE " + where)
                + (orderBy == null ? "" : " ORDER BY " + orderBy);
    }
}
