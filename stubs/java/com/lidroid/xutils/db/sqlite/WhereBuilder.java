// Stand-in for xUtils 2's WhereBuilder, written for this project.
package com.lidroid.xutils.db.sqlite;

/**
 * One condition of a WHERE clause, its value passed as a parameter.
 */
public class WhereBuilder {
    private final String sql;
    private final String[] args;

    private WhereBuilder(String sql, String[] args) {
        this.sql = sql;
        this.args = args;
    }

    /**
     * columnName op ?, e.g. b("title", "=", title); a null value gives IS NULL ("=") or
     * IS NOT NULL (any other op).
     */
    public static WhereBuilder b(String columnName, String op, Object value) {
        if (value == null) {
            return new WhereBuilder("\"" + columnName + "\" IS " + ("=".equals(op) ? "" : "NOT ") + "NULL",
                    new String[0]);
        }
        return new WhereBuilder("\"" + columnName + "\" " + op + " ?", new String[]{String.valueOf(value)});
    }

    public String[] getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return sql;
    }
}
