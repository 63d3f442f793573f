/*
 * Converts ServerLanguage beans to and from rows of SERVER_LANGUAGE for greenDAO's AbstractDao.
 * Column order is shared by the Property ordinals, the bind indexes (ordinal plus one) and the
 * readEntity reads (offset plus ordinal); all three must change together when a field is added.
 * The String key is supplied by the server, never generated, and createTable must have run before
 * use.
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
 * Maps ServerLanguage (one translated text) to table SERVER_LANGUAGE; the key is the server's String id.
 */
public class ServerLanguageDao extends AbstractDao<ServerLanguage, String> {

    public static final String TABLENAME = "SERVER_LANGUAGE";

    /**
     * Properties of entity ServerLanguage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Language = new Property(2, String.class, "language", false, "LANGUAGE");
        public final static Property Text = new Property(3, String.class, "text", false, "TEXT");
        public final static Property Handle = new Property(4, int.class, "handle", false, "HANDLE");
    }

    public ServerLanguageDao(DaoConfig config) {
        super(config);
    }

    public ServerLanguageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column names are quoted, so names such as KEY and TEXT are taken as identifiers. Only ID
        // and HANDLE are NOT NULL; key, language and text may be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SERVER_LANGUAGE\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"LANGUAGE\" TEXT," + // 2: language
                "\"TEXT\" TEXT," + // 3: text
                "\"HANDLE\" INTEGER NOT NULL);"); // 4: handle
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Drops the table and every stored text. With ifExists false, a missing table is an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SERVER_LANGUAGE\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, ServerLanguage entity) {
        // Null fields stay unbound, so they are stored as NULL.
        stmt.clearBindings();
        // Bind index equals ordinal plus one; for example, text has ordinal 3 and binds to
        // parameter 4. A null id leaves the NOT NULL key column empty, so such a row cannot be
        // inserted.
        if (entity.id != null) {
            stmt.bindString(1, entity.id);
        }
        if (entity.key != null) {
            stmt.bindString(2, entity.key);
        }
        if (entity.language != null) {
            stmt.bindString(3, entity.language);
        }
        if (entity.text != null) {
            stmt.bindString(4, entity.text);
        }
        // handle is a primitive and is always bound, so an unset value stores 0.
        stmt.bindLong(5, entity.handle);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, ServerLanguage entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's slice of the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public ServerLanguage readEntity(Cursor cursor, int offset) {
        ServerLanguage entity = new ServerLanguage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ServerLanguage entity, int offset) {
        // Fields read column offset plus ordinal. The four String columns are checked with isNull
        // so a NULL stays null; handle is read directly because its column is NOT NULL.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.key = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.language = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.text = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.handle = cursor.getInt(offset + 4);
    }

    @Override
    public final String updateKeyAfterInsert(ServerLanguage entity, long rowId) {
        // rowId is ignored, because the key is the caller-supplied String id and nothing needs to
        // be written back.
        return entity.id;
    }

    @Override
    public String getKey(ServerLanguage entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(ServerLanguage entity) {
        // Dereferences entity, so it must not be called with null. A text without an id counts as
        // keyless.
        return entity.id != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
