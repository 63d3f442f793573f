/*
 * Converts ServerCategory beans to and from rows of SERVER_CATEGORY for greenDAO's AbstractDao.
 * The Property ordinals, the bind indexes (ordinal plus one) and the readEntity reads (offset plus
 * ordinal) must keep the same column order. Because the key comes from the server, an insert never
 * generates one. The table must exist through createTable before any read or write.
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
 * Maps ServerCategory (a catalogue tab) to table SERVER_CATEGORY; the key is the server's String id.
 */
public class ServerCategoryDao extends AbstractDao<ServerCategory, String> {

    public static final String TABLENAME = "SERVER_CATEGORY";

    /**
     * Properties of entity ServerCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Handle = new Property(2, int.class, "handle", false, "HANDLE");
    }

    public ServerCategoryDao(DaoConfig config) {
        super(config);
    }

    public ServerCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is TEXT PRIMARY KEY NOT NULL, so a category needs its id before it is stored. A
        // second insert with the same id fails on the key unless greenDAO's insertOrReplace is
        // used.
        db.execSQL("CREATE TABLE " + constraint + "\"SERVER_CATEGORY\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"HANDLE\" INTEGER NOT NULL);"); // 2: handle
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Drops the table and all stored categories. With ifExists false, a missing table is an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SERVER_CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, ServerCategory entity) {
        // Null fields stay unbound, so they are stored as NULL.
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindString(1, entity.id);
        }
        if (entity.name != null) {
            stmt.bindString(2, entity.name);
        }
        // handle is always bound. An unset handle stores 0, which is none of the patch codes.
        stmt.bindLong(3, entity.handle);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, ServerCategory entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's slice of the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public ServerCategory readEntity(Cursor cursor, int offset) {
        ServerCategory entity = new ServerCategory();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ServerCategory entity, int offset) {
        // Each field reads column offset plus its ordinal. name may be NULL; handle is NOT NULL
        // and is read without a check.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.handle = cursor.getInt(offset + 2);
    }

    @Override
    public final String updateKeyAfterInsert(ServerCategory entity, long rowId) {
        // rowId is ignored: the key is the caller-supplied id, so nothing is written back into the
        // bean.
        return entity.id;
    }

    @Override
    public String getKey(ServerCategory entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(ServerCategory entity) {
        // A category without an id counts as keyless and cannot be stored, because the ID column
        // is NOT NULL.
        return entity.id != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
