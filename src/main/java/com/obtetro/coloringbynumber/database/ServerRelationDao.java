/*
 * Converts ServerRelation beans to and from rows of SERVER_RELATION for greenDAO's AbstractDao.
 * The Property ordinals, the bind indexes (ordinal plus one) and the readEntity reads (offset plus
 * ordinal) follow one column order, which mixes numeric and text columns. All three must change
 * together with the CREATE statement. The String key comes from the server and is never generated;
 * createTable must run first.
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
 * Maps ServerRelation (a template's place in a category) to table SERVER_RELATION; the key is the
 * server's String id.
 */
public class ServerRelationDao extends AbstractDao<ServerRelation, String> {

    public static final String TABLENAME = "SERVER_RELATION";

    /**
     * Properties of entity ServerRelation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property TemplateId = new Property(1, long.class, "templateId", false, "TEMPLATE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property CategoryId = new Property(3, String.class, "categoryId", false, "CATEGORY_ID");
        public final static Property Sequence = new Property(4, int.class, "sequence", false, "SEQUENCE");
        public final static Property Handle = new Property(5, int.class, "handle", false, "HANDLE");
    }

    public ServerRelationDao(DaoConfig config) {
        super(config);
    }

    public ServerRelationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TEMPLATE_ID, SEQUENCE and HANDLE are NOT NULL because the bean holds them as primitives.
        // NAME and CATEGORY_ID may be NULL. ID must be set before insert, since it is a NOT NULL
        // primary key.
        db.execSQL("CREATE TABLE " + constraint + "\"SERVER_RELATION\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TEMPLATE_ID\" INTEGER NOT NULL," + // 1: templateId
                "\"NAME\" TEXT," + // 2: name
                "\"CATEGORY_ID\" TEXT," + // 3: categoryId
                "\"SEQUENCE\" INTEGER NOT NULL," + // 4: sequence
                "\"HANDLE\" INTEGER NOT NULL);"); // 5: handle
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Drops the table and every stored relation. With ifExists false, a missing table is an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SERVER_RELATION\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, ServerRelation entity) {
        // Null fields stay unbound, so they are stored as NULL.
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindString(1, entity.id);
        }
        // templateId binds to parameter 2, between the two String columns. Order follows the
        // ordinal, not the type: name is ordinal 2 and goes to parameter 3.
        stmt.bindLong(2, entity.templateId);
        if (entity.name != null) {
            stmt.bindString(3, entity.name);
        }
        if (entity.categoryId != null) {
            stmt.bindString(4, entity.categoryId);
        }
        // sequence and handle are always bound, so unset values store 0 rather than NULL.
        stmt.bindLong(5, entity.sequence);
        stmt.bindLong(6, entity.handle);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, ServerRelation entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's slice of the cursor row; a NULL there gives
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public ServerRelation readEntity(Cursor cursor, int offset) {
        ServerRelation entity = new ServerRelation();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ServerRelation entity, int offset) {
        // Each field reads column offset plus its ordinal. Only the String columns get an isNull
        // check, because the numeric columns are NOT NULL.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.templateId = cursor.getLong(offset + 1);
        entity.name = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.categoryId = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.sequence = cursor.getInt(offset + 4);
        entity.handle = cursor.getInt(offset + 5);
    }

    @Override
    public final String updateKeyAfterInsert(ServerRelation entity, long rowId) {
        // rowId is ignored, because the key is the caller-supplied id and the bean needs no
        // update.
        return entity.id;
    }

    @Override
    public String getKey(ServerRelation entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(ServerRelation entity) {
        // Dereferences entity, so null must not be passed. A relation without an id is keyless and
        // cannot be stored.
        return entity.id != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
