/*
 * Converts StashPic beans to and from rows of STASH_PIC for greenDAO's AbstractDao. Property
 * ordinals, bind indexes (ordinal plus one) and readEntity reads (offset plus ordinal) follow one
 * column order. An insert with a null id gets a generated key, which updateKeyAfterInsert copies
 * into the bean so the same bean can later be deleted by key. createTable must run before use.
 */
package com.obtetro.coloringbynumber.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps StashPic (a cloud work waiting to be read back) to table STASH_PIC with a Long key in _id.
 */
public class StashPicDao extends AbstractDao<StashPic, Long> {

    public static final String TABLENAME = "STASH_PIC";

    /**
     * Properties of entity StashPic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PicName = new Property(1, String.class, "picName", false, "PIC_NAME");
        public final static Property Progress = new Property(2, float.class, "progress", false, "PROGRESS");
    }

    public StashPicDao(DaoConfig config) {
        super(config);
    }

    public StashPicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PROGRESS is REAL NOT NULL because progress is a primitive float. _id uses AUTOINCREMENT,
        // so keys from deleted rows are never handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"STASH_PIC\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PIC_NAME\" TEXT," + // 1: picName
                "\"PROGRESS\" REAL NOT NULL);"); // 2: progress
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Drops the table along with every pending stashed work. With ifExists false, a missing
        // table is an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STASH_PIC\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, StashPic entity) {
        // Null fields stay unbound, so they are stored as NULL; a null key lets SQLite assign one.
        stmt.clearBindings();
        // id goes to parameter 1 and picName to parameter 2; a null picName is stored as NULL.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.picName != null) {
            stmt.bindString(2, entity.picName);
        }
        // The float is widened to double for binding, which is exact. readEntity narrows it back
        // with getFloat, so 0.75f is stored as 0.75 and read back as 0.75f.
        stmt.bindDouble(3, entity.progress);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, StashPic entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's slice of the row; a NULL gives null rather
        // than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public StashPic readEntity(Cursor cursor, int offset) {
        StashPic entity = new StashPic();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StashPic entity, int offset) {
        // Fields read column offset plus ordinal. progress needs no isNull check because its
        // column is NOT NULL.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.picName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.progress = cursor.getFloat(offset + 2);
    }

    @Override
    public final Long updateKeyAfterInsert(StashPic entity, long rowId) {
        // Receives the rowid SQLite assigned, which equals _id. Writing it into the bean lets
        // later updates and deletes address the row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(StashPic entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(StashPic entity) {
        // Dereferences entity, so null must not be passed. A null id means the bean has not been
        // inserted.
        return entity.id != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
