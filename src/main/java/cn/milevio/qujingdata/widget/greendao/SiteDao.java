/*
 * greenDAO mapping of Site onto a four-column TEXT table without a primary key. Properties,
 * createTable, bindValues and readEntity share the order id, pid, code, name. So ordinal n maps to
 * bind index n+1 and to cursor column offset+n. The Void key type makes the key methods return
 * null or false.
 */
package cn.milevio.qujingdata.widget.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SITE".
 */
public class SiteDao extends AbstractDao<Site, Void> {

    public static final String TABLENAME = "SITE";

    /**
     * Properties of entity Site.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must follow the column order in createTable.
         */
        public final static Property Id = new Property(0, String.class, "id", false, "ID");
        public final static Property Pid = new Property(1, String.class, "pid", false, "PID");
        public final static Property Code = new Property(2, String.class, "code", false, "CODE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
    }

    public SiteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Adds IF NOT EXISTS only on request; a plain CREATE on an existing table makes SQLite
        // throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SITE\" (\"ID\" TEXT,\"PID\" TEXT,\"CODE\" TEXT,\"NAME\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SITE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Site entity) {
        // Clears old bindings so that a null field, which is skipped, binds as NULL rather than
        // keeping a previous value.
        stmt.clearBindings();
        String[] values = {entity.getId(), entity.getPid(), entity.getCode(), entity.getName()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                // Parameter indexes are 1-based, so code at values[2] binds to parameter 3.
                stmt.bindString(i + 1, values[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Site entity) {
        // Routes the raw SQLite statement through the shared binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public Site readEntity(Cursor cursor, int offset) {
        Site entity = new Site();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Site entity, int offset) {
        // Each column is read as null when it holds SQL NULL; with offset 2, name comes from
        // cursor column 5.
        entity.setId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setPid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /**
     * The row id returned by the insert is not stored, since Site has no key field.
     */
    @Override
    protected final Void updateKeyAfterInsert(Site entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(Site entity) {
        return null;
    }

    @Override
    public boolean hasKey(Site entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
