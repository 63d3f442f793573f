/*
 * Translates UserPropertyBean objects to and from rows of USER_PROPERTY_BEAN for the greenDAO base
 * class. Properties, createTable, bindValues and readEntity share one column order: ordinal n is
 * cursor column offset + n and statement slot n + 1. A new field must go in the same position in
 * all four, and createTable only builds a new table, never alters an existing one.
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
 * Maps UserPropertyBean (the single row of analytics user properties) to table USER_PROPERTY_BEAN.
 */
public class UserPropertyBeanDao extends AbstractDao<UserPropertyBean, Long> {

    public static final String TABLENAME = "USER_PROPERTY_BEAN";

    /**
     * Properties of entity UserPropertyBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag makes id the entity key; ordinals match readEntity's
         * offsets, e.g. Open_day is 9 and is read at offset + 9.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Abt_segment = new Property(1, String.class, "abt_segment", false, "ABT_SEGMENT");
        public final static Property App_opened = new Property(2, int.class, "app_opened", false, "APP_OPENED");
        public final static Property Hint_acquired = new Property(3, int.class, "hint_acquired", false, "HINT_ACQUIRED");
        public final static Property Kouzhao_activity_state = new Property(4, int.class, "kouzhao_activity_state", false, "KOUZHAO_ACTIVITY_STATE");
        public final static Property Pic_finished = new Property(5, int.class, "pic_finished", false, "PIC_FINISHED");
        public final static Property Pic_taped = new Property(6, int.class, "pic_taped", false, "PIC_TAPED");
        public final static Property Reward_watched = new Property(7, int.class, "reward_watched", false, "REWARD_WATCHED");
        public final static Property Open_date = new Property(8, String.class, "open_date", false, "OPEN_DATE");
        public final static Property Open_day = new Property(9, int.class, "open_day", false, "OPEN_DAY");
    }

    public UserPropertyBeanDao(DaoConfig config) {
        super(config);
    }

    public UserPropertyBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so an existing
        // table and its rows stay as they are; with false, creating it again fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Counters are NOT NULL to match their int fields, while ABT_SEGMENT and OPEN_DATE accept
        // NULL; AUTOINCREMENT stops SQLite from reusing a deleted row's id.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_PROPERTY_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ABT_SEGMENT\" TEXT," + // 1: abt_segment
                "\"APP_OPENED\" INTEGER NOT NULL," + // 2: app_opened
                "\"HINT_ACQUIRED\" INTEGER NOT NULL," + // 3: hint_acquired
                "\"KOUZHAO_ACTIVITY_STATE\" INTEGER NOT NULL," + // 4: kouzhao_activity_state
                "\"PIC_FINISHED\" INTEGER NOT NULL," + // 5: pic_finished
                "\"PIC_TAPED\" INTEGER NOT NULL," + // 6: pic_taped
                "\"REWARD_WATCHED\" INTEGER NOT NULL," + // 7: reward_watched
                "\"OPEN_DATE\" TEXT," + // 8: open_date
                "\"OPEN_DAY\" INTEGER NOT NULL);"); // 9: open_day
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_PROPERTY_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, UserPropertyBean entity) {
        // Null fields stay unbound, so they are stored as NULL; a null key lets SQLite assign one.
        stmt.clearBindings();
        // Statement slot n holds Properties ordinal n - 1, so id goes to slot 1 and open_day to
        // slot 10.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.abt_segment != null) {
            stmt.bindString(2, entity.abt_segment);
        }
        // Primitive counters are always bound, so a fresh bean writes 0 for each of them.
        stmt.bindLong(3, entity.app_opened);
        stmt.bindLong(4, entity.hint_acquired);
        stmt.bindLong(5, entity.kouzhao_activity_state);
        stmt.bindLong(6, entity.pic_finished);
        stmt.bindLong(7, entity.pic_taped);
        stmt.bindLong(8, entity.reward_watched);
        if (entity.open_date != null) {
            stmt.bindString(9, entity.open_date);
        }
        stmt.bindLong(10, entity.open_day);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, UserPropertyBean entity) {
        // Wraps the Android statement so both overloads share the one binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checking isNull first keeps a missing key as null instead of the 0 that getLong would
        // return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserPropertyBean readEntity(Cursor cursor, int offset) {
        UserPropertyBean entity = new UserPropertyBean();
        // Delegates so that creating and refreshing an entity read columns the same way.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserPropertyBean entity, int offset) {
        // offset is where this table's columns begin in the cursor; with offset 0, id is column 0
        // and open_day column 9.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.abt_segment = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        // These columns are NOT NULL in the schema, so they are read without an isNull check.
        entity.app_opened = cursor.getInt(offset + 2);
        entity.hint_acquired = cursor.getInt(offset + 3);
        entity.kouzhao_activity_state = cursor.getInt(offset + 4);
        entity.pic_finished = cursor.getInt(offset + 5);
        entity.pic_taped = cursor.getInt(offset + 6);
        entity.reward_watched = cursor.getInt(offset + 7);
        entity.open_date = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.open_day = cursor.getInt(offset + 9);
    }

    @Override
    public final Long updateKeyAfterInsert(UserPropertyBean entity, long rowId) {
        // Copies the SQLite row id into the bean so later updates or deletes of this object target
        // the inserted row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(UserPropertyBean entity) {
        // Gives null both for a null entity and for one not yet inserted.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(UserPropertyBean entity) {
        // Unlike getKey, throws NullPointerException for a null entity.
        return entity.id != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // true lets the base class update existing rows in place by their key.
        return true;
    }

}
