// Stand-in for xUtils 2's DbUtils, written for this project.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores plain objects in SQLite, one table per class (its full name with '.' as '_'), one column
 * per non-static field; the field "id" is the autoincrement key. Tables are made on first use.
 */
public class DbUtils {
    private static final String ID = "id";

    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context) {
        return create(context, "xUtils.db");
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public static String tableName(Class<?> entityType) {
        return entityType.getName().replace('.', '_');
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /**
     * xUtils 2 answers null here when the entity's table does not exist yet; this stub creates the
     * table through columns and answers an empty list instead.
     */
    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, selector.toString());
    }

    /**
     * The first row the selector finds, or null.
     */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, selector + " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Inserts the entity as a new row (its id is ignored) and sets the row's id on it.
     */
    public void save(Object entity) throws DbException {
        try {
            Class<?> c = entity.getClass();
            List<Field> fields = columns(c);
            StringBuilder names = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            Field id = null;
            for (Field f : fields) {
                if (ID.equals(f.getName())) {
                    id = f;
                    continue;
                }
                names.append(names.length() > 0 ? ",\"" : "\"").append(f.getName()).append('"');
                marks.append(marks.length() > 0 ? ",?" : "?");
            }
            SQLiteStatement stmt = db.compileStatement("INSERT INTO " + tableName(c)
                    + " (" + names + ") VALUES (" + marks + ")");
            int index = 1;
            for (Field f : fields) {
                if (f != id) {
                    DatabaseUtils.bindObjectToProgram(stmt, index++, f.get(entity));
                }
            }
            long rowId = stmt.executeInsert();
            stmt.close();
            // xUtils 2's save leaves the entity's id field untouched, and saveBindingId is the
            // call that writes the new id back; this stub writes the id in save as well.
            if (id != null) {
                id.set(entity, id.getType() == int.class || id.getType() == Integer.class
                        ? (Object) (int) rowId : (Object) rowId);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        try {
            columns(entityType);
            db.delete(tableName(entityType), whereBuilder.toString(), whereBuilder.getArgs());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Deletes the rows of these entities by their ids, all or none.
     */
    public void deleteAll(List<?> entities) throws DbException {
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                Field id = entity.getClass().getDeclaredField(ID);
                id.setAccessible(true);
                delete(entity.getClass(), WhereBuilder.b(ID, "=", id.get(entity)));
            }
            db.setTransactionSuccessful();
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            db.endTransaction();
        }
    }

    private <T> List<T> query(Selector selector, String sql) throws DbException {
        List<T> list = new ArrayList<T>();
        try {
            @SuppressWarnings("unchecked")
            Class<T> c = (Class<T>) selector.getEntityType();
            List<Field> fields = columns(c);
            Cursor cursor = db.rawQuery(sql, selector.getArgs());
            try {
                while (cursor.moveToNext()) {
                    T entity = c.getDeclaredConstructor().newInstance();
                    for (Field f : fields) {
                        int i = cursor.getColumnIndex(f.getName());
                        if (i >= 0 && !cursor.isNull(i)) {
                            f.set(entity, read(cursor, i, f.getType()));
                        }
                    }
                    list.add(entity);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return list;
    }

    private static Object read(Cursor cursor, int i, Class<?> type) {
        if (type == long.class || type == Long.class) {
            return cursor.getLong(i);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(i);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(i) != 0;
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(i);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(i);
        }
        return cursor.getString(i);
    }

    /**
     * The class's stored fields, made accessible; creates its table the first time.
     */
    private List<Field> columns(Class<?> c) {
        List<Field> fields = new ArrayList<Field>();
        StringBuilder sql = new StringBuilder();
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                continue;
            }
            f.setAccessible(true);
            fields.add(f);
            Class<?> t = f.getType();
            sql.append(sql.length() > 0 ? ", \"" : "\"").append(f.getName()).append("\" ")
                    .append(ID.equals(f.getName()) ? "INTEGER PRIMARY KEY AUTOINCREMENT"
                            : t == String.class ? "TEXT"
                            : t == double.class || t == Double.class || t == float.class
                                    || t == Float.class ? "REAL" : "INTEGER");
        }
        if (tables.add(c)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName(c) + " (" + sql + ")");
        }
        return fields;
    }
}
