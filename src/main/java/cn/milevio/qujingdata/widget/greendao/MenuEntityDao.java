/*
 * greenDAO mapping of MenuEntity onto an eleven-column, all-TEXT table with no primary key.
 * Properties, the CREATE TABLE column list, bindValues and readEntity all use the same order, id
 * through token. So property ordinal n is column n, bind index n+1 and cursor position offset+n.
 * Because the key type is Void, the key methods return null or false, and rows have no key the DAO
 * can find or update them by.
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
 * DAO for table "MENU_ENTITY".
 */
public class MenuEntityDao extends AbstractDao<MenuEntity, Void> {

    public static final String TABLENAME = "MENU_ENTITY";

    /**
     * Properties of entity MenuEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals here must match the column order in createTable and the array order in
         * bindValues and readEntity.
         */
        public final static Property Id = new Property(0, String.class, "id", false, "ID");
        public final static Property Pid = new Property(1, String.class, "pid", false, "PID");
        public final static Property Sid = new Property(2, String.class, "sid", false, "SID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property Year = new Property(6, String.class, "year", false, "YEAR");
        public final static Property Month = new Property(7, String.class, "month", false, "MONTH");
        public final static Property Areaid = new Property(8, String.class, "areaid", false, "AREAID");
        public final static Property Action = new Property(9, String.class, "action", false, "ACTION");
        public final static Property Token = new Property(10, String.class, "token", false, "TOKEN");
    }

    public MenuEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on an existing table; without it SQLite
        // raises an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MENU_ENTITY\" (\"ID\" TEXT,\"PID\" TEXT,\"SID\" TEXT,"
                + "\"NAME\" TEXT,\"TYPE\" TEXT,\"URL\" TEXT,\"YEAR\" TEXT,\"MONTH\" TEXT,\"AREAID\" TEXT,"
                + "\"ACTION\" TEXT,\"TOKEN\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MENU_ENTITY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MenuEntity entity) {
        // Clearing first matters because null fields are skipped below. Without it, a reused
        // statement would keep the previous entity's value in that slot; after clearing, a skipped
        // slot binds as NULL.
        stmt.clearBindings();
        String[] values = {entity.getId(), entity.getPid(), entity.getSid(), entity.getName(),
                entity.getType(), entity.getUrl(), entity.getYear(), entity.getMonth(),
                entity.getAreaid(), entity.getAction(), entity.getToken()};
        // SQLite bind indexes start at 1, so values[0] (id) goes to parameter 1 and values[10]
        // (token) to parameter 11.
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 1, values[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MenuEntity entity) {
        // Wraps the raw statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so there is nothing to read.
        return null;
    }

    @Override
    public MenuEntity readEntity(Cursor cursor, int offset) {
        MenuEntity entity = new MenuEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MenuEntity entity, int offset) {
        // Reads columns offset to offset+10; with offset 3, for example, type comes from cursor
        // column 7. Null columns stay null rather than becoming empty strings.
        String[] values = new String[11];
        for (int i = 0; i < values.length; i++) {
            values[i] = cursor.isNull(offset + i) ? null : cursor.getString(offset + i);
        }
        entity.setId(values[0]);
        entity.setPid(values[1]);
        entity.setSid(values[2]);
        entity.setName(values[3]);
        entity.setType(values[4]);
        entity.setUrl(values[5]);
        entity.setYear(values[6]);
        entity.setMonth(values[7]);
        entity.setAreaid(values[8]);
        entity.setAction(values[9]);
        entity.setToken(values[10]);
    }

    /**
     * Nothing is written back after an insert because the entity has no key field; the SQLite row
     * id is discarded.
     */
    @Override
    protected final Void updateKeyAfterInsert(MenuEntity entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(MenuEntity entity) {
        return null;
    }

    @Override
    public boolean hasKey(MenuEntity entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
