/*
 * Maps CalendarThemeBean to the CALENDAR_THEME_BEAN SQLite table through greenDAO's AbstractDao,
 * keyed by a Long id. Writes go through bindValues, which puts the six stored fields into
 * statement slots 1 to 6; reads go through readKey and readEntity, which take the same fields from
 * cursor columns offset to offset+5. Properties, createTable, both bindValues and both readEntity
 * must keep one column order, so a new column needs an edit in each. After an insert,
 * updateKeyAfterInsert copies the generated row id into the entity.
 */
package com.obtetro.coloringbynumber.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CalendarThemeBeanDao extends AbstractDao<CalendarThemeBean, Long> {

    public static final String TABLENAME = "CALENDAR_THEME_BEAN";

    /**
     * Properties of entity CalendarThemeBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first number is the property ordinal and equals the cursor offset used in
         * readEntity; only Id is the primary key, stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Year = new Property(1, String.class, "year", false, "YEAR");
        public final static Property Month = new Property(2, String.class, "month", false, "MONTH");
        public final static Property BgAnimatorUrl = new Property(3, String.class, "bgAnimatorUrl", false, "BG_ANIMATOR_URL");
        public final static Property ThemeColor = new Property(4, String.class, "themeColor", false, "THEME_COLOR");
        public final static Property BgAnimatorIpadUrl = new Property(5, String.class, "bgAnimatorIpadUrl", false, "BG_ANIMATOR_IPAD_URL");
    }


    public CalendarThemeBeanDao(DaoConfig config) {
        super(config);
    }

    public CalendarThemeBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CALENDAR_THEME_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"YEAR\" TEXT," + // 1: year
                "\"MONTH\" TEXT," + // 2: month
                "\"BG_ANIMATOR_URL\" TEXT," + // 3: bgAnimatorUrl
                "\"THEME_COLOR\" TEXT," + // 4: themeColor
                "\"BG_ANIMATOR_IPAD_URL\" TEXT);"); // 5: bgAnimatorIpadUrl
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CALENDAR_THEME_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, CalendarThemeBean entity) {
        // Resets every slot to NULL first, because a statement may be reused; without this a null
        // field would keep the value bound for the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so SQLite assigns the next AUTOINCREMENT key on insert.
        if (id != null) {
            // Slots are 1-based: slot n holds the property with ordinal n-1.
            stmt.bindLong(1, id);
        }

        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(2, year);
        }

        String month = entity.getMonth();
        if (month != null) {
            stmt.bindString(3, month);
        }

        String bgAnimatorUrl = entity.getBgAnimatorUrl();
        if (bgAnimatorUrl != null) {
            stmt.bindString(4, bgAnimatorUrl);
        }

        String themeColor = entity.getThemeColor();
        if (themeColor != null) {
            stmt.bindString(5, themeColor);
        }

        String bgAnimatorIpadUrl = entity.getBgAnimatorIpadUrl();
        if (bgAnimatorIpadUrl != null) {
            stmt.bindString(6, bgAnimatorIpadUrl);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload but on a raw Android SQLiteStatement; the two
     * must stay identical when columns change.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, CalendarThemeBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(2, year);
        }

        String month = entity.getMonth();
        if (month != null) {
            stmt.bindString(3, month);
        }

        String bgAnimatorUrl = entity.getBgAnimatorUrl();
        if (bgAnimatorUrl != null) {
            stmt.bindString(4, bgAnimatorUrl);
        }

        String themeColor = entity.getThemeColor();
        if (themeColor != null) {
            stmt.bindString(5, themeColor);
        }

        String bgAnimatorIpadUrl = entity.getBgAnimatorIpadUrl();
        if (bgAnimatorIpadUrl != null) {
            stmt.bindString(6, bgAnimatorIpadUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 holds the id; a NULL there yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public CalendarThemeBean readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row, so columns offset
        // to offset+5 follow the Properties order; each NULL becomes null, not 0 or an empty
        // string, and listData and typeId stay unset.
        CalendarThemeBean entity = new CalendarThemeBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // year
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // month
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bgAnimatorUrl
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // themeColor
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // bgAnimatorIpadUrl
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, CalendarThemeBean entity, int offset) {
        // Refills an existing entity in place with the same column mapping, overwriting all six
        // stored fields including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setYear(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMonth(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBgAnimatorUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThemeColor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBgAnimatorIpadUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /**
     * @inheritdoc
     */
    @Override
    public final Long updateKeyAfterInsert(CalendarThemeBean entity, long rowId) {
        // Stores the row id SQLite returned as the entity's id, so a later update or delete of the
        // same object targets that row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(CalendarThemeBean entity) {
        // Returns null for a null entity as well as for one never inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(CalendarThemeBean entity) {
        // False while the id is still null, meaning the entity was neither inserted nor read back.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
