/*
 * Session built by DaoMaster that owns one DAO per entity. The constructor clones each shared
 * DaoConfig before giving it this session's identity scope, so sessions with different scope types
 * don't share cached entities. It then creates the DAOs and registers them by entity class for the
 * base session's generic methods.
 */
package cn.milevio.qujingdata.widget.greendao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig menuEntityDaoConfig;
    private final DaoConfig siteDaoConfig;

    private final MenuEntityDao menuEntityDao;
    private final SiteDao siteDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from changing the config held by DaoMaster and used by
        // other sessions.
        menuEntityDaoConfig = daoConfigMap.get(MenuEntityDao.class).clone();
        menuEntityDaoConfig.initIdentityScope(type);

        siteDaoConfig = daoConfigMap.get(SiteDao.class).clone();
        siteDaoConfig.initIdentityScope(type);

        menuEntityDao = new MenuEntityDao(menuEntityDaoConfig, this);
        siteDao = new SiteDao(siteDaoConfig, this);

        registerDao(MenuEntity.class, menuEntityDao);
        registerDao(Site.class, siteDao);
    }

    public MenuEntityDao getMenuEntityDao() {
        return menuEntityDao;
    }

    public SiteDao getSiteDao() {
        return siteDao;
    }

}
