/*
 * Translates UserWorkThemeBean objects to and from rows of USER_WORK_THEME_BEAN for the greenDAO
 * base class. Properties, createTable, bindValues and readEntity share one column order: ordinal n
 * is cursor column offset + n and statement slot n + 1, so a new field must go at the same
 * position in all four.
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
 * Maps UserWorkThemeBean (a theme the user opened) to table USER_WORK_THEME_BEAN with a Long key in _id.
 */
public class UserWorkThemeBeanDao extends AbstractDao<UserWorkThemeBean, Long> {

    public static final String TABLENAME = "USER_WORK_THEME_BEAN";

    /**
     * Properties of entity UserWorkThemeBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag makes id the key for loads, updates and deletes.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ThemeUrl = new Property(1, String.class, "themeUrl", false, "THEME_URL");
        public final static Property ThemeImg = new Property(2, String.class, "themeImg", false, "THEME_IMG");
        public final static Property ThemeFlag = new Property(3, String.class, "themeFlag", false, "THEME_FLAG");
        public final static Property InsertTime = new Property(4, long.class, "insertTime", false, "INSERT_TIME");
        public final static Property NeedSave = new Property(5, int.class, "needSave", false, "NEED_SAVE");
    }

    public UserWorkThemeBeanDao(DaoConfig config) {
        super(config);
    }

    public UserWorkThemeBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table and its rows are kept; with false, a second
        // create fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INSERT_TIME and NEED_SAVE are NOT NULL to match their primitive fields; the three text
        // columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_WORK_THEME_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"THEME_URL\" TEXT," + // 1: themeUrl
                "\"THEME_IMG\" TEXT," + // 2: themeImg
                "\"THEME_FLAG\" TEXT," + // 3: themeFlag
                "\"INSERT_TIME\" INTEGER NOT NULL," + // 4: insertTime
                "\"NEED_SAVE\" INTEGER NOT NULL);"); // 5: needSave
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_WORK_THEME_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, UserWorkThemeBean entity) {
        // Null fields stay unbound, so they are stored as NULL; a null key lets SQLite assign one.
        stmt.clearBindings();
        // themeFlag, ordinal 3, goes to slot 4, and needSave, ordinal 5, goes to slot 6.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.themeUrl != null) {
            stmt.bindString(2, entity.themeUrl);
        }
        if (entity.themeImg != null) {
            stmt.bindString(3, entity.themeImg);
        }
        if (entity.themeFlag != null) {
            stmt.bindString(4, entity.themeFlag);
        }
        // The long time and the int flag are bound every time, so a fresh bean writes 0 for both.
        stmt.bindLong(5, entity.insertTime);
        stmt.bindLong(6, entity.needSave);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, UserWorkThemeBean entity) {
        // Lets both statement types share the binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checking isNull first keeps an absent key as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserWorkThemeBean readEntity(Cursor cursor, int offset) {
        UserWorkThemeBean entity = new UserWorkThemeBean();
        // Delegates so that new and refreshed entities map columns the same way.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserWorkThemeBean entity, int offset) {
        // With offset 0, id is column 0 and needSave column 5.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.themeUrl = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.themeImg = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.themeFlag = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        // NOT NULL columns are read without an isNull check.
        entity.insertTime = cursor.getLong(offset + 4);
        entity.needSave = cursor.getInt(offset + 5);
    }

    @Override
    public final Long updateKeyAfterInsert(UserWorkThemeBean entity, long rowId) {
        // Writes the new row id back so later updates of this object target the inserted row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(UserWorkThemeBean entity) {
        // A null entity and a not-yet-inserted entity both give null.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(UserWorkThemeBean entity) {
        // Throws NullPointerException on a null entity, unlike getKey.
        return entity.id != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // true allows existing rows to be updated by key.
        return true;
    }

}
