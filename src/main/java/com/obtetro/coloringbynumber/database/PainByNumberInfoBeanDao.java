/*
 * Persists PainByNumberInfoBean rows through greenDAO's AbstractDao with the same positional rule
 * as ImgInfoDao: ordinal n is statement index n + 1 and cursor column offset + n. Apart from the
 * two date strings every field is primitive, so nearly every column is NOT NULL and always bound.
 * The key is a primitive long that can never be absent: each insert writes the bean's own id, and
 * updateKeyAfterInsert echoes it back. hasKey is unsupported, so callers pick insert, update or
 * replace explicitly.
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
 * Maps PainByNumberInfoBean (the single app info row: tool counts and flags) to table
 * PAIN_BY_NUMBER_INFO_BEAN. The key is the primitive id, always bound, so a fresh bean is row 0.
 */
public class PainByNumberInfoBeanDao extends AbstractDao<PainByNumberInfoBean, Long> {

    /**
     * Must match the literal table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "PAIN_BY_NUMBER_INFO_BEAN";

    /**
     * Properties of entity PainByNumberInfoBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * long.class rather than Long.class: the key is a primitive and is never null on an
         * entity.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property IsUserSubscription = new Property(1, boolean.class, "isUserSubscription", false, "IS_USER_SUBSCRIPTION");
        public final static Property UserType = new Property(2, int.class, "userType", false, "USER_TYPE");
        public final static Property EditHintCount = new Property(3, int.class, "editHintCount", false, "EDIT_HINT_COUNT");
        public final static Property ToolWandCount = new Property(4, int.class, "toolWandCount", false, "TOOL_WAND_COUNT");
        public final static Property ToolBrushCount = new Property(5, int.class, "toolBrushCount", false, "TOOL_BRUSH_COUNT");
        /**
         * The only long besides the key; stored as a 64-bit INTEGER, so the value round-trips
         * whole.
         */
        public final static Property DownLoadJsonTime = new Property(6, long.class, "downLoadJsonTime", false, "DOWN_LOAD_JSON_TIME");
        public final static Property InitAppCount = new Property(7, int.class, "initAppCount", false, "INIT_APP_COUNT");
        public final static Property DisplaySubscriptionCount = new Property(8, int.class, "displaySubscriptionCount", false, "DISPLAY_SUBSCRIPTION_COUNT");
        public final static Property InterstitialIntervalTime = new Property(9, int.class, "interstitialIntervalTime", false, "INTERSTITIAL_INTERVAL_TIME");
        public final static Property IsPurchaseNoAd = new Property(10, boolean.class, "isPurchaseNoAd", false, "IS_PURCHASE_NO_AD");
        /**
         * The column name must stay exactly as written, double underscore included, or it will no
         * longer match the column createTable makes.
         */
        public final static Property An_InterstitialActiveInterval_100 = new Property(11, int.class, "an_InterstitialActiveInterval_100", false, "AN__INTERSTITIAL_ACTIVE_INTERVAL_100");
        public final static Property FinishTemplatePaintCount = new Property(12, int.class, "finishTemplatePaintCount", false, "FINISH_TEMPLATE_PAINT_COUNT");
        public final static Property IsFirstShowShareSocialWindow = new Property(13, boolean.class, "isFirstShowShareSocialWindow", false, "IS_FIRST_SHOW_SHARE_SOCIAL_WINDOW");
        public final static Property IsFirstShowRateUsWindow = new Property(14, boolean.class, "isFirstShowRateUsWindow", false, "IS_FIRST_SHOW_RATE_US_WINDOW");
        /**
         * The two date fields are the only nullable columns, held as TEXT.
         */
        public final static Property DownLoadNetDataDate = new Property(15, String.class, "downLoadNetDataDate", false, "DOWN_LOAD_NET_DATA_DATE");
        public final static Property DownLoadTestDataDate = new Property(16, String.class, "downLoadTestDataDate", false, "DOWN_LOAD_TEST_DATA_DATE");
    }

    public PainByNumberInfoBeanDao(DaoConfig config) {
        super(config);
    }

    public PainByNumberInfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS turns repeated setup into a no-op instead of an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY NOT NULL, so the key is the rowid and is always supplied by
        // the bean. Columns 1 to 14 hold primitives and are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PAIN_BY_NUMBER_INFO_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"IS_USER_SUBSCRIPTION\" INTEGER NOT NULL," + // 1: isUserSubscription
                "\"USER_TYPE\" INTEGER NOT NULL," + // 2: userType
                "\"EDIT_HINT_COUNT\" INTEGER NOT NULL," + // 3: editHintCount
                "\"TOOL_WAND_COUNT\" INTEGER NOT NULL," + // 4: toolWandCount
                "\"TOOL_BRUSH_COUNT\" INTEGER NOT NULL," + // 5: toolBrushCount
                "\"DOWN_LOAD_JSON_TIME\" INTEGER NOT NULL," + // 6: downLoadJsonTime
                "\"INIT_APP_COUNT\" INTEGER NOT NULL," + // 7: initAppCount
                "\"DISPLAY_SUBSCRIPTION_COUNT\" INTEGER NOT NULL," + // 8: displaySubscriptionCount
                "\"INTERSTITIAL_INTERVAL_TIME\" INTEGER NOT NULL," + // 9: interstitialIntervalTime
                "\"IS_PURCHASE_NO_AD\" INTEGER NOT NULL," + // 10: isPurchaseNoAd
                "\"AN__INTERSTITIAL_ACTIVE_INTERVAL_100\" INTEGER NOT NULL," + // 11: an_InterstitialActiveInterval_100
                "\"FINISH_TEMPLATE_PAINT_COUNT\" INTEGER NOT NULL," + // 12: finishTemplatePaintCount
                "\"IS_FIRST_SHOW_SHARE_SOCIAL_WINDOW\" INTEGER NOT NULL," + // 13: isFirstShowShareSocialWindow
                "\"IS_FIRST_SHOW_RATE_US_WINDOW\" INTEGER NOT NULL," + // 14: isFirstShowRateUsWindow
                "\"DOWN_LOAD_NET_DATA_DATE\" TEXT," + // 15: downLoadNetDataDate
                "\"DOWN_LOAD_TEST_DATA_DATE\" TEXT);"); // 16: downLoadTestDataDate
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes the table and all stored info; without ifExists a missing table is an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAIN_BY_NUMBER_INFO_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Binds each field at its ordinal plus one; for example, toolWandCount, ordinal 4, goes to
     * index 5.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, PainByNumberInfoBean entity) {
        // Null fields stay unbound, so they are stored as NULL; a null key lets SQLite assign one.
        stmt.clearBindings();
        // The id is bound even when it is 0, so a new bean inserts as key 0 rather than receiving
        // a fresh row id. A second plain insert with the same id fails on the primary-key
        // constraint.
        stmt.bindLong(1, entity.id);
        stmt.bindLong(2, entity.isUserSubscription ? 1L : 0L);
        stmt.bindLong(3, entity.userType);
        stmt.bindLong(4, entity.editHintCount);
        stmt.bindLong(5, entity.toolWandCount);
        stmt.bindLong(6, entity.toolBrushCount);
        // bindLong carries the full long time value.
        stmt.bindLong(7, entity.downLoadJsonTime);
        stmt.bindLong(8, entity.initAppCount);
        stmt.bindLong(9, entity.displaySubscriptionCount);
        stmt.bindLong(10, entity.interstitialIntervalTime);
        // Booleans become 1 or 0.
        stmt.bindLong(11, entity.isPurchaseNoAd ? 1L : 0L);
        stmt.bindLong(12, entity.an_InterstitialActiveInterval_100);
        stmt.bindLong(13, entity.finishTemplatePaintCount);
        stmt.bindLong(14, entity.isFirstShowShareSocialWindow ? 1L : 0L);
        stmt.bindLong(15, entity.isFirstShowRateUsWindow ? 1L : 0L);
        // Only the dates may be skipped, leaving NULL in their columns. clearBindings above keeps
        // a previous bean's date from surviving in a reused statement.
        if (entity.downLoadNetDataDate != null) {
            stmt.bindString(16, entity.downLoadNetDataDate);
        }
        if (entity.downLoadTestDataDate != null) {
            stmt.bindString(17, entity.downLoadTestDataDate);
        }
    }

    /**
     * Wraps the Android statement so this overload reuses the mapping above.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, PainByNumberInfoBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Reads the key at offset; since _id is NOT NULL, the null branch does not arise for rows of
     * this table.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new bean and fills it from the row columns starting at offset.
     */
    @Override
    public PainByNumberInfoBean readEntity(Cursor cursor, int offset) {
        PainByNumberInfoBean entity = new PainByNumberInfoBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PainByNumberInfoBean entity, int offset) {
        // Read without a null check because every column up to offset + 14 is NOT NULL; only the
        // two dates test isNull.
        entity.id = cursor.getLong(offset + 0);
        // Any nonzero value reads as true.
        entity.isUserSubscription = cursor.getShort(offset + 1) != 0;
        entity.userType = cursor.getInt(offset + 2);
        entity.editHintCount = cursor.getInt(offset + 3);
        entity.toolWandCount = cursor.getInt(offset + 4);
        entity.toolBrushCount = cursor.getInt(offset + 5);
        entity.downLoadJsonTime = cursor.getLong(offset + 6);
        entity.initAppCount = cursor.getInt(offset + 7);
        entity.displaySubscriptionCount = cursor.getInt(offset + 8);
        entity.interstitialIntervalTime = cursor.getInt(offset + 9);
        entity.isPurchaseNoAd = cursor.getShort(offset + 10) != 0;
        entity.an_InterstitialActiveInterval_100 = cursor.getInt(offset + 11);
        entity.finishTemplatePaintCount = cursor.getInt(offset + 12);
        entity.isFirstShowShareSocialWindow = cursor.getShort(offset + 13) != 0;
        entity.isFirstShowRateUsWindow = cursor.getShort(offset + 14) != 0;
        entity.downLoadNetDataDate = cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15);
        entity.downLoadTestDataDate = cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16);
    }

    /**
     * With the id always bound, rowId equals the bean's id, so this leaves it unchanged; inserting
     * id 0 returns 0.
     */
    @Override
    public final Long updateKeyAfterInsert(PainByNumberInfoBean entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    /**
     * Boxes the id; for any non-null bean the result is non-null, 0 included.
     */
    @Override
    public Long getKey(PainByNumberInfoBean entity) {
        return entity != null ? entity.id : null;
    }

    /**
     * Always throws, so any path that asks whether a bean has a key fails with
     * UnsupportedOperationException for this entity.
     */
    @Override
    public boolean hasKey(PainByNumberInfoBean entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * Allows the stored row to be updated by its id.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
