/*
 * Converts HolidayBean objects to and from rows of the HOLIDAY_BEAN table for greenDAO. Properties
 * names the three columns with their indexes; createTable and dropTable manage the schema.
 * bindValues writes an entity into a statement's three slots, and readEntity reads them back in
 * the same column order. Inserting a bean without an id lets SQLite choose the key, which
 * updateKeyAfterInsert then copies into the bean.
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
 * Maps HolidayBean (a named calendar day) to table HOLIDAY_BEAN with a Long key in _id.
 */
public class HolidayBeanDao extends AbstractDao<HolidayBean, Long> {

    public static final String TABLENAME = "HOLIDAY_BEAN";

    /**
     * Properties of entity HolidayBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Indexes 0 to 2 must match the column order in createTable and the cursor offsets in
         * readEntity. The true flag marks id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, String.class, "date", false, "DATE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
    }

    public HolidayBeanDao(DaoConfig config) {
        super(config);
    }

    public HolidayBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing database does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"HOLIDAY_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DATE\" TEXT," + // 1: date
                "\"NAME\" TEXT);"); // 2: name
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOLIDAY_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, HolidayBean entity) {
        // Null fields stay unbound, so they are stored as NULL; a null key lets SQLite assign one.
        stmt.clearBindings();
        if (entity.id != null) {
            // Bind slots start at 1, so id at property index 0 goes to slot 1, date to slot 2 and
            // name to slot 3.
            stmt.bindLong(1, entity.id);
        }
        if (entity.date != null) {
            stmt.bindString(2, entity.date);
        }
        if (entity.name != null) {
            stmt.bindString(3, entity.name);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, HolidayBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. With offset 4, for example,
        // the key is read from column 4 and the name from column 6.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HolidayBean readEntity(Cursor cursor, int offset) {
        HolidayBean entity = new HolidayBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HolidayBean entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.date = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.name = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    @Override
    public final Long updateKeyAfterInsert(HolidayBean entity, long rowId) {
        // Stores the row id SQLite assigned on insert, so the same bean can later be updated or
        // deleted by key.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(HolidayBean entity) {
        // A null entity yields a null key.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(HolidayBean entity) {
        return entity.id != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Allows update and updateInTx on entities of this type.
        return true;
    }

}
