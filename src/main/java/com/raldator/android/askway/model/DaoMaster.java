/*
 * Ties the greenDAO schema together. The constructor registers DownLoadBeanDao on a Database at
 * SCHEMA_VERSION, newSession builds DaoSession objects from the shared config map, and OpenHelper
 * creates the table in a new database.
 */
package com.raldator.android.askway.model;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** Entry point to the greenDAO schema (one entity: DownLoadBean). */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Both the master and OpenHelper take this value, so they agree on the schema version.
     */
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DownLoadBeanDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Default sessions use session identity scope, so within one session a given key maps to
        // one cached entity object.
        return newSession(IdentityScopeType.Session);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the table when the database file is new. */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            DownLoadBeanDao.createTable(db, false);
        }
    }
}
