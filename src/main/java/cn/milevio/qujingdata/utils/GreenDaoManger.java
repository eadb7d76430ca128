/*
 * Lazily opens the app database once and keeps one process-wide DaoMaster and DaoSession.
 * getSession builds its session from getMaster, so both share the same database handle.
 */
package cn.milevio.qujingdata.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.milevio.qujingdata.AppConfig;
import cn.milevio.qujingdata.widget.greendao.DaoMaster;
import cn.milevio.qujingdata.widget.greendao.DaoSession;

/**
 * 类描述：
 * <p>
 * 公用类
 * <p>
 */

public class GreenDaoManger {
    private static DaoMaster master;
    private static DaoSession session;

    // 以可写或只读方式打开数据库
    public static DaoMaster getMaster(Context context, boolean writable) {
        // The writable flag only matters on the first call. Later calls return the cached master
        // whatever flag they pass.
        if (master == null) {

            DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context, AppConfig.DB_NAME, null);
            SQLiteDatabase db = writable
                    ? devOpenHelper.getWritableDatabase() : devOpenHelper.getReadableDatabase();
            master = new DaoMaster(db);
        }

        return master;
    }

    public static DaoSession getSession(Context context, boolean writable) {
        if (session == null) {
            session = getMaster(context, writable).newSession();
        }
        return session;
    }
}
