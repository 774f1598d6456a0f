/*
 * Maps DownLoadBean objects to and from the DOWN_LOAD_BEAN table for greenDAO. createTable,
 * bindValues (parameters 1 to 10) and readEntity (columns offset to offset+9) all follow the
 * Properties ordinal order, so all three must change together. After an insert, the generated row
 * id is written back into the entity, and getKey and hasKey then use it to address the row.
 */
package com.raldator.android.askway.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for DownLoadBean, written by hand in the shape greenDAO generates. */
public class DownLoadBeanDao extends AbstractDao<DownLoadBean, Long> {

    public static final String TABLENAME = "DOWN_LOAD_BEAN";

    /** Columns, in table order (greenDAO reads them by reflection). */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Album = new Property(1, String.class, "album", false, "ALBUM");
        public final static Property Goods = new Property(2, String.class, "goods", false, "GOODS");
        public final static Property Albumid = new Property(3, String.class, "albumid", false, "ALBUMID");
        public final static Property Path = new Property(4, String.class, "path", false, "PATH");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property Statues = new Property(6, int.class, "statues", false, "STATUES");
        public final static Property Progress = new Property(7, String.class, "progress", false, "PROGRESS");
        public final static Property Total = new Property(8, String.class, "total", false, "TOTAL");
        public final static Property Downloadid = new Property(9, String.class, "downloadid", false, "DOWNLOADID");
    }

    public DownLoadBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists false, a call on an existing table fails with an SQL error; onCreate passes
     * false because it runs only for a new database.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + TABLENAME + "\" ("
                + "\"_id\" INTEGER PRIMARY KEY, \"ALBUM\" TEXT, \"GOODS\" TEXT, \"ALBUMID\" TEXT, \"PATH\" TEXT,"
                + " \"URL\" TEXT, \"STATUES\" INTEGER NOT NULL, \"PROGRESS\" TEXT, \"TOTAL\" TEXT, \"DOWNLOADID\" TEXT);");
    }

    /**
     * Parameter n holds the column whose Properties ordinal is n-1; for example, STATUES has
     * ordinal 6 and is bound at 7.
     */
    @Override
    protected void bindValues(DatabaseStatement stmt, DownLoadBean entity) {
        // Statements are reused across entities, so the old values must be cleared; any parameter
        // left unbound afterwards is written as NULL.
        stmt.clearBindings();
        // A null id leaves _id unbound, so on insert the INTEGER PRIMARY KEY column gets a new row
        // id.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        bindText(stmt, 2, entity.album);
        bindText(stmt, 3, entity.goods);
        bindText(stmt, 4, entity.albumid);
        bindText(stmt, 5, entity.path);
        bindText(stmt, 6, entity.url);
        // Always bound, because the column is NOT NULL.
        stmt.bindLong(7, entity.statues);
        bindText(stmt, 8, entity.progress);
        bindText(stmt, 9, entity.total);
        bindText(stmt, 10, entity.downloadid);
    }

    /**
     * Skipping a null value relies on the earlier clearBindings, so the parameter reads as SQL
     * NULL and not as a previous entity's value.
     */
    private static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DownLoadBean entity) {
        // Wraps the raw SQLite statement so that both overloads share one binding order.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // A NULL _id becomes null, so a missing key is never read as a number.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected DownLoadBean readEntity(Cursor cursor, int offset) {
        DownLoadBean entity = new DownLoadBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DownLoadBean entity, int offset) {
        // Each column is read at offset plus its ordinal; with offset 0, _id is column 0 and
        // DOWNLOADID is column 9.
        entity.id = readKey(cursor, offset);
        entity.album = cursor.getString(offset + 1);
        entity.goods = cursor.getString(offset + 2);
        entity.albumid = cursor.getString(offset + 3);
        entity.path = cursor.getString(offset + 4);
        entity.url = cursor.getString(offset + 5);
        entity.statues = cursor.getInt(offset + 6);
        entity.progress = cursor.getString(offset + 7);
        entity.total = cursor.getString(offset + 8);
        entity.downloadid = cursor.getString(offset + 9);
    }

    @Override
    protected Long updateKeyAfterInsert(DownLoadBean entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(DownLoadBean entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean hasKey(DownLoadBean entity) {
        return entity.id != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
