/*
 * Persists ImgInfo entities in SQLite through greenDAO's AbstractDao. Properties fixes each
 * column's ordinal, Java type and column name. createTable and dropTable manage the schema,
 * bindValues copies an entity into an insert or update statement, and readEntity copies a cursor
 * row back. All of these follow one positional rule: a field with ordinal n is bound at statement
 * index n + 1 and read from cursor column offset + n. So the Properties list, the CREATE TABLE
 * column order and both mapping methods must change together. The key is a nullable Long whose
 * database-chosen value updateKeyAfterInsert writes back into the entity.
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
 * Maps ImgInfo (templates) to table IMG_INFO with the Long key in _id (the server's template
 * id, or a new row id when absent); the fifty constructor properties are persisted, the other fields
 * (countryExclude, enterLocation, proportion, sequence, deprecated ones) are not.
 */
public class ImgInfoDao extends AbstractDao<ImgInfo, Long> {

    /**
     * Must match the quoted table name hard-coded in createTable and dropTable; the SQL there does
     * not read this constant.
     */
    public static final String TABLENAME = "IMG_INFO";

    /**
     * Properties of entity ImgInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property lists ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal is the column's position: bind index minus one, and the distance from the
         * cursor offset. Id is the only key column and maps to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property ThumbnailUrl = new Property(2, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property ContentUrl = new Property(3, String.class, "contentUrl", false, "CONTENT_URL");
        public final static Property OkUrl = new Property(4, String.class, "okUrl", false, "OK_URL");
        /**
         * Times are kept as TEXT exactly as supplied; this DAO neither parses nor formats them.
         */
        public final static Property UpdateTime = new Property(5, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property ActiveTime = new Property(6, String.class, "activeTime", false, "ACTIVE_TIME");
        public final static Property SaleType = new Property(7, int.class, "saleType", false, "SALE_TYPE");
        public final static Property Path = new Property(8, String.class, "path", false, "PATH");
        public final static Property TypeId = new Property(9, String.class, "typeId", false, "TYPE_ID");
        /**
         * IsPainted, IsSubscriptionUsed and IsNew are int rather than boolean, so they go through
         * bindLong and getInt as plain numbers and are not limited to 0 and 1.
         */
        public final static Property IsPainted = new Property(10, int.class, "isPainted", false, "IS_PAINTED");
        public final static Property PaintTime = new Property(11, String.class, "paintTime", false, "PAINT_TIME");
        public final static Property IsSubscriptionUsed = new Property(12, int.class, "isSubscriptionUsed", false, "IS_SUBSCRIPTION_USED");
        public final static Property IsNew = new Property(13, int.class, "isNew", false, "IS_NEW");
        /**
         * The float progress lives in a REAL column, widened to double when bound and narrowed
         * back to float when read.
         */
        public final static Property PaintProgress = new Property(14, float.class, "paintProgress", false, "PAINT_PROGRESS");
        /**
         * boolean properties are stored as INTEGER 1 or 0 and read back as true for any nonzero
         * value.
         */
        public final static Property IsHide = new Property(15, boolean.class, "isHide", false, "IS_HIDE");
        public final static Property BestWeekLike = new Property(16, boolean.class, "bestWeekLike", false, "BEST_WEEK_LIKE");
        public final static Property MallAddress = new Property(17, String.class, "mallAddress", false, "MALL_ADDRESS");
        public final static Property LipstickTitle = new Property(18, String.class, "lipstickTitle", false, "LIPSTICK_TITLE");
        public final static Property LipstickContent = new Property(19, String.class, "lipstickContent", false, "LIPSTICK_CONTENT");
        public final static Property Month = new Property(20, String.class, "month", false, "MONTH");
        public final static Property Year = new Property(21, String.class, "year", false, "YEAR");
        public final static Property ThemeId = new Property(22, String.class, "themeId", false, "THEME_ID");
        public final static Property Title = new Property(23, String.class, "title", false, "TITLE");
        public final static Property Sub_title = new Property(24, String.class, "sub_title", false, "SUB_TITLE");
        public final static Property Shape = new Property(25, String.class, "shape", false, "SHAPE");
        public final static Property IsShare = new Property(26, boolean.class, "isShare", false, "IS_SHARE");
        public final static Property Introduce = new Property(27, String.class, "introduce", false, "INTRODUCE");
        public final static Property Android_saleType = new Property(28, int.class, "android_saleType", false, "ANDROID_SALE_TYPE");
        public final static Property IsShowIntroduce = new Property(29, boolean.class, "isShowIntroduce", false, "IS_SHOW_INTRODUCE");
        public final static Property ContentColor = new Property(30, String.class, "contentColor", false, "CONTENT_COLOR");
        public final static Property IntroduceBg_top = new Property(31, String.class, "introduceBg_top", false, "INTRODUCE_BG_TOP");
        public final static Property IntroduceBg_bottom = new Property(32, String.class, "introduceBg_bottom", false, "INTRODUCE_BG_BOTTOM");
        public final static Property IntroduceBg_color = new Property(33, String.class, "introduceBg_color", false, "INTRODUCE_BG_COLOR");
        public final static Property Continue_btn_color = new Property(34, String.class, "continue_btn_color", false, "CONTINUE_BTN_COLOR");
        public final static Property ToolGiftCount = new Property(35, int.class, "toolGiftCount", false, "TOOL_GIFT_COUNT");
        public final static Property FixToolGiftCount = new Property(36, boolean.class, "fixToolGiftCount", false, "FIX_TOOL_GIFT_COUNT");
        public final static Property Signature = new Property(37, String.class, "signature", false, "SIGNATURE");
        public final static Property IsNewbiePic = new Property(38, boolean.class, "isNewbiePic", false, "IS_NEWBIE_PIC");
        public final static Property BonusId = new Property(39, int.class, "bonusId", false, "BONUS_ID");
        public final static Property FinishPicUrl = new Property(40, String.class, "finishPicUrl", false, "FINISH_PIC_URL");
        public final static Property Audio1 = new Property(41, String.class, "audio1", false, "AUDIO1");
        public final static Property Audio2 = new Property(42, String.class, "audio2", false, "AUDIO2");
        public final static Property Relation = new Property(43, String.class, "relation", false, "RELATION");
        public final static Property Audios = new Property(44, String.class, "audios", false, "AUDIOS");
        public final static Property AudioDomain = new Property(45, String.class, "audioDomain", false, "AUDIO_DOMAIN");
        public final static Property Handle = new Property(46, int.class, "handle", false, "HANDLE");
        public final static Property Weight = new Property(47, int.class, "weight", false, "WEIGHT");
        public final static Property Category = new Property(48, String.class, "category", false, "CATEGORY");
        public final static Property IsSocialVoteLike = new Property(49, boolean.class, "isSocialVoteLike", false, "IS_SOCIAL_VOTE_LIKE");
    }

    /**
     * DaoConfig supplies the database and the table metadata; this form is built without a
     * session.
     */
    public ImgInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Also hands the owning DaoSession to AbstractDao.
     */
    public ImgInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table, so it can run on
        // every schema setup; with false SQLite rejects a second creation.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order mirrors the Properties ordinals. _id is INTEGER PRIMARY KEY without NOT
        // NULL, so it aliases SQLite's rowid and an inserted NULL gets a new id. Primitive fields
        // carry NOT NULL because bindValues always binds them.
        db.execSQL("CREATE TABLE " + constraint + "\"IMG_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"THUMBNAIL_URL\" TEXT," + // 2: thumbnailUrl
                "\"CONTENT_URL\" TEXT," + // 3: contentUrl
                "\"OK_URL\" TEXT," + // 4: okUrl
                "\"UPDATE_TIME\" TEXT," + // 5: updateTime
                "\"ACTIVE_TIME\" TEXT," + // 6: activeTime
                "\"SALE_TYPE\" INTEGER NOT NULL," + // 7: saleType
                "\"PATH\" TEXT," + // 8: path
                "\"TYPE_ID\" TEXT," + // 9: typeId
                "\"IS_PAINTED\" INTEGER NOT NULL," + // 10: isPainted
                "\"PAINT_TIME\" TEXT," + // 11: paintTime
                "\"IS_SUBSCRIPTION_USED\" INTEGER NOT NULL," + // 12: isSubscriptionUsed
                "\"IS_NEW\" INTEGER NOT NULL," + // 13: isNew
                "\"PAINT_PROGRESS\" REAL NOT NULL," + // 14: paintProgress
                "\"IS_HIDE\" INTEGER NOT NULL," + // 15: isHide
                "\"BEST_WEEK_LIKE\" INTEGER NOT NULL," + // 16: bestWeekLike
                "\"MALL_ADDRESS\" TEXT," + // 17: mallAddress
                "\"LIPSTICK_TITLE\" TEXT," + // 18: lipstickTitle
                "\"LIPSTICK_CONTENT\" TEXT," + // 19: lipstickContent
                "\"MONTH\" TEXT," + // 20: month
                "\"YEAR\" TEXT," + // 21: year
                "\"THEME_ID\" TEXT," + // 22: themeId
                "\"TITLE\" TEXT," + // 23: title
                "\"SUB_TITLE\" TEXT," + // 24: sub_title
                "\"SHAPE\" TEXT," + // 25: shape
                "\"IS_SHARE\" INTEGER NOT NULL," + // 26: isShare
                "\"INTRODUCE\" TEXT," + // 27: introduce
                "\"ANDROID_SALE_TYPE\" INTEGER NOT NULL," + // 28: android_saleType
                "\"IS_SHOW_INTRODUCE\" INTEGER NOT NULL," + // 29: isShowIntroduce
                "\"CONTENT_COLOR\" TEXT," + // 30: contentColor
                "\"INTRODUCE_BG_TOP\" TEXT," + // 31: introduceBg_top
                "\"INTRODUCE_BG_BOTTOM\" TEXT," + // 32: introduceBg_bottom
                "\"INTRODUCE_BG_COLOR\" TEXT," + // 33: introduceBg_color
                "\"CONTINUE_BTN_COLOR\" TEXT," + // 34: continue_btn_color
                "\"TOOL_GIFT_COUNT\" INTEGER NOT NULL," + // 35: toolGiftCount
                "\"FIX_TOOL_GIFT_COUNT\" INTEGER NOT NULL," + // 36: fixToolGiftCount
                "\"SIGNATURE\" TEXT," + // 37: signature
                "\"IS_NEWBIE_PIC\" INTEGER NOT NULL," + // 38: isNewbiePic
                "\"BONUS_ID\" INTEGER NOT NULL," + // 39: bonusId
                "\"FINISH_PIC_URL\" TEXT," + // 40: finishPicUrl
                "\"AUDIO1\" TEXT," + // 41: audio1
                "\"AUDIO2\" TEXT," + // 42: audio2
                "\"RELATION\" TEXT," + // 43: relation
                "\"AUDIOS\" TEXT," + // 44: audios
                "\"AUDIO_DOMAIN\" TEXT," + // 45: audioDomain
                "\"HANDLE\" INTEGER NOT NULL," + // 46: handle
                "\"WEIGHT\" INTEGER NOT NULL," + // 47: weight
                "\"CATEGORY\" TEXT," + // 48: category
                "\"IS_SOCIAL_VOTE_LIKE\" INTEGER NOT NULL);"); // 49: isSocialVoteLike
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping removes every stored template row; without ifExists a missing table makes
        // execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMG_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Statement indices are 1-based, so each field goes to its Property ordinal plus one: name,
     * ordinal 1, is bound at index 2, and isSocialVoteLike, ordinal 49, at index 50.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, ImgInfo entity) {
        // Null fields stay unbound, so they are stored as NULL; a null key lets SQLite assign one.
        stmt.clearBindings();
        // clearBindings above matters wherever a bind is skipped: a reused statement would
        // otherwise keep the previous entity's id or string in a position this entity leaves null.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.name != null) {
            stmt.bindString(2, entity.name);
        }
        if (entity.thumbnailUrl != null) {
            stmt.bindString(3, entity.thumbnailUrl);
        }
        if (entity.contentUrl != null) {
            stmt.bindString(4, entity.contentUrl);
        }
        if (entity.okUrl != null) {
            stmt.bindString(5, entity.okUrl);
        }
        if (entity.updateTime != null) {
            stmt.bindString(6, entity.updateTime);
        }
        if (entity.activeTime != null) {
            stmt.bindString(7, entity.activeTime);
        }
        // Primitive fields are bound unconditionally, matching their NOT NULL columns; an unset
        // int goes in as 0.
        stmt.bindLong(8, entity.saleType);
        if (entity.path != null) {
            stmt.bindString(9, entity.path);
        }
        if (entity.typeId != null) {
            stmt.bindString(10, entity.typeId);
        }
        stmt.bindLong(11, entity.isPainted);
        if (entity.paintTime != null) {
            stmt.bindString(12, entity.paintTime);
        }
        stmt.bindLong(13, entity.isSubscriptionUsed);
        stmt.bindLong(14, entity.isNew);
        // Widened to double, which is exact, and narrowed back by getFloat in readEntity.
        stmt.bindDouble(15, entity.paintProgress);
        // true is stored as 1 and false as 0.
        stmt.bindLong(16, entity.isHide ? 1L : 0L);
        stmt.bindLong(17, entity.bestWeekLike ? 1L : 0L);
        if (entity.mallAddress != null) {
            stmt.bindString(18, entity.mallAddress);
        }
        if (entity.lipstickTitle != null) {
            stmt.bindString(19, entity.lipstickTitle);
        }
        if (entity.lipstickContent != null) {
            stmt.bindString(20, entity.lipstickContent);
        }
        if (entity.month != null) {
            stmt.bindString(21, entity.month);
        }
        if (entity.year != null) {
            stmt.bindString(22, entity.year);
        }
        if (entity.themeId != null) {
            stmt.bindString(23, entity.themeId);
        }
        if (entity.title != null) {
            stmt.bindString(24, entity.title);
        }
        if (entity.sub_title != null) {
            stmt.bindString(25, entity.sub_title);
        }
        if (entity.shape != null) {
            stmt.bindString(26, entity.shape);
        }
        stmt.bindLong(27, entity.isShare ? 1L : 0L);
        if (entity.introduce != null) {
            stmt.bindString(28, entity.introduce);
        }
        stmt.bindLong(29, entity.android_saleType);
        stmt.bindLong(30, entity.isShowIntroduce ? 1L : 0L);
        if (entity.contentColor != null) {
            stmt.bindString(31, entity.contentColor);
        }
        if (entity.introduceBg_top != null) {
            stmt.bindString(32, entity.introduceBg_top);
        }
        if (entity.introduceBg_bottom != null) {
            stmt.bindString(33, entity.introduceBg_bottom);
        }
        if (entity.introduceBg_color != null) {
            stmt.bindString(34, entity.introduceBg_color);
        }
        if (entity.continue_btn_color != null) {
            stmt.bindString(35, entity.continue_btn_color);
        }
        stmt.bindLong(36, entity.toolGiftCount);
        stmt.bindLong(37, entity.fixToolGiftCount ? 1L : 0L);
        if (entity.signature != null) {
            stmt.bindString(38, entity.signature);
        }
        stmt.bindLong(39, entity.isNewbiePic ? 1L : 0L);
        stmt.bindLong(40, entity.bonusId);
        if (entity.finishPicUrl != null) {
            stmt.bindString(41, entity.finishPicUrl);
        }
        if (entity.audio1 != null) {
            stmt.bindString(42, entity.audio1);
        }
        if (entity.audio2 != null) {
            stmt.bindString(43, entity.audio2);
        }
        if (entity.relation != null) {
            stmt.bindString(44, entity.relation);
        }
        if (entity.audios != null) {
            stmt.bindString(45, entity.audios);
        }
        if (entity.audioDomain != null) {
            stmt.bindString(46, entity.audioDomain);
        }
        stmt.bindLong(47, entity.handle);
        stmt.bindLong(48, entity.weight);
        if (entity.category != null) {
            stmt.bindString(49, entity.category);
        }
        // The last position. A new column needs a bind here, a read in readEntity, a Property and
        // a CREATE TABLE entry, all at the same ordinal.
        stmt.bindLong(50, entity.isSocialVoteLike ? 1L : 0L);
    }

    /**
     * Adapts the raw Android statement to the DatabaseStatement interface, so both bind paths
     * share the single mapping above.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, ImgInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Reads only the key column at offset, returning null for a NULL _id rather than a number that
     * would look like a real key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Creates an empty ImgInfo and fills it through the three-argument form; offset is the first
     * column of this entity in the cursor row.
     */
    @Override
    public ImgInfo readEntity(Cursor cursor, int offset) {
        ImgInfo entity = new ImgInfo();
        readEntity(cursor, entity, offset);
        // No key check happens here, so a row read with a NULL _id still yields an entity, with a
        // null id.
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ImgInfo entity, int offset) {
        // Every column is read at offset plus its ordinal; with offset 0, name comes from column
        // 1. Nullable columns are tested with isNull first, so a stored NULL comes back as null.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.thumbnailUrl = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.contentUrl = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.okUrl = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.updateTime = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.activeTime = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        // Primitive columns are read without an isNull check, relying on their NOT NULL
        // constraint.
        entity.saleType = cursor.getInt(offset + 7);
        entity.path = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.typeId = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.isPainted = cursor.getInt(offset + 10);
        entity.paintTime = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        entity.isSubscriptionUsed = cursor.getInt(offset + 12);
        entity.isNew = cursor.getInt(offset + 13);
        // getFloat narrows the REAL value that bindDouble wrote.
        entity.paintProgress = cursor.getFloat(offset + 14);
        // Any nonzero stored value reads as true, so a value other than 0 or 1 still counts as
        // true.
        entity.isHide = cursor.getShort(offset + 15) != 0;
        entity.bestWeekLike = cursor.getShort(offset + 16) != 0;
        entity.mallAddress = cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17);
        entity.lipstickTitle = cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18);
        entity.lipstickContent = cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19);
        entity.month = cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20);
        entity.year = cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21);
        entity.themeId = cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22);
        entity.title = cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23);
        entity.sub_title = cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24);
        entity.shape = cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25);
        entity.isShare = cursor.getShort(offset + 26) != 0;
        entity.introduce = cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27);
        entity.android_saleType = cursor.getInt(offset + 28);
        entity.isShowIntroduce = cursor.getShort(offset + 29) != 0;
        entity.contentColor = cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30);
        entity.introduceBg_top = cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31);
        entity.introduceBg_bottom = cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32);
        entity.introduceBg_color = cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33);
        entity.continue_btn_color = cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34);
        entity.toolGiftCount = cursor.getInt(offset + 35);
        entity.fixToolGiftCount = cursor.getShort(offset + 36) != 0;
        entity.signature = cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37);
        entity.isNewbiePic = cursor.getShort(offset + 38) != 0;
        entity.bonusId = cursor.getInt(offset + 39);
        entity.finishPicUrl = cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40);
        entity.audio1 = cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41);
        entity.audio2 = cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42);
        entity.relation = cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43);
        entity.audios = cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44);
        entity.audioDomain = cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45);
        entity.handle = cursor.getInt(offset + 46);
        entity.weight = cursor.getInt(offset + 47);
        entity.category = cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48);
        entity.isSocialVoteLike = cursor.getShort(offset + 49) != 0;
    }

    /**
     * Receives the row id after an insert. Because _id aliases the rowid, this equals the bound id
     * when one was set, or the new one when id was null. For example, inserting with a null id
     * into a table whose largest _id is 41 usually yields 42.
     */
    @Override
    public final Long updateKeyAfterInsert(ImgInfo entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    /**
     * Null-safe on the entity itself; returns null both for a null entity and for one not yet
     * given an id.
     */
    @Override
    public Long getKey(ImgInfo entity) {
        return entity != null ? entity.id : null;
    }

    /**
     * Unlike getKey this dereferences entity, so a null entity throws NullPointerException; an
     * ImgInfo with a null id reports false.
     */
    @Override
    public boolean hasKey(ImgInfo entity) {
        return entity.id != null;
    }

    /**
     * Returning true allows existing rows to be updated through this DAO.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
