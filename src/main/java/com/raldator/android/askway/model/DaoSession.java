/*
 * Builds the greenDAO session for the one entity it registers: the constructor clones the shared
 * config for DownLoadBeanDao, gives the clone an identity scope of the requested type, and
 * registers the resulting DAO under DownLoadBean.
 */
package com.raldator.android.askway.model;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
    private final DownLoadBeanDao downLoadBeanDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloning puts the identity scope on this session's own copy and leaves the shared map
        // entry unchanged; a map with no DownLoadBeanDao entry makes this throw
        // NullPointerException.
        DaoConfig config = daoConfigMap.get(DownLoadBeanDao.class).clone();
        config.initIdentityScope(type);
        downLoadBeanDao = new DownLoadBeanDao(config, this);
        registerDao(DownLoadBean.class, downLoadBeanDao);
    }

    public DownLoadBeanDao getDownLoadBeanDao() {
        return downLoadBeanDao;
    }
}
