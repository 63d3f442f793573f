/*
 * Translates UserWork objects to and from rows of USER_WORK for the greenDAO base class.
 * Properties, createTable, bindValues and readEntity share one column order: ordinal n is cursor
 * column offset + n and statement slot n + 1. Booleans are written as 1 or 0 and read back as true
 * for any nonzero value, and the float progress goes through a REAL column. A new field must be
 * placed at the same position in all four.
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
 * Maps UserWork (a picture the user painted) to table USER_WORK with a Long key in _id.
 */
public class UserWorkDao extends AbstractDao<UserWork, Long> {

    public static final String TABLENAME = "USER_WORK";

    /**
     * Properties of entity UserWork.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag makes id the key the base class uses for loads,
         * updates and deletes.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ImgInfoId = new Property(1, Long.class, "imgInfoId", false, "IMG_INFO_ID");
        public final static Property SvgFileName = new Property(2, String.class, "svgFileName", false, "SVG_FILE_NAME");
        public final static Property TypeId = new Property(3, String.class, "typeId", false, "TYPE_ID");
        public final static Property ActiveTime = new Property(4, String.class, "activeTime", false, "ACTIVE_TIME");
        public final static Property PaintTime = new Property(5, long.class, "paintTime", false, "PAINT_TIME");
        public final static Property PaintProgress = new Property(6, float.class, "paintProgress", false, "PAINT_PROGRESS");
        public final static Property PaintPathJson = new Property(7, String.class, "paintPathJson", false, "PAINT_PATH_JSON");
        public final static Property IsFinished = new Property(8, int.class, "isFinished", false, "IS_FINISHED");
        /**
         * Declared boolean though stored as INTEGER; bindValues and readEntity do the 1/0
         * conversion.
         */
        public final static Property IsHide = new Property(9, boolean.class, "isHide", false, "IS_HIDE");
        public final static Property IsDelete = new Property(10, int.class, "isDelete", false, "IS_DELETE");
        public final static Property IsRemotePic = new Property(11, boolean.class, "isRemotePic", false, "IS_REMOTE_PIC");
        public final static Property NeedSave = new Property(12, boolean.class, "needSave", false, "NEED_SAVE");
        public final static Property Signature = new Property(13, String.class, "signature", false, "SIGNATURE");
        public final static Property ThumbnailUrl = new Property(14, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property FinishPicUrl = new Property(15, String.class, "finishPicUrl", false, "FINISH_PIC_URL");
    }

    public UserWorkDao(DaoConfig config) {
        super(config);
    }

    public UserWorkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing USER_WORK and its rows are left as they are; with
        // false, creating it again fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // IMG_INFO_ID is a nullable INTEGER to match the Long field, while primitive fields get
        // NOT NULL columns; AUTOINCREMENT stops SQLite from reusing a deleted work's id.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_WORK\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"IMG_INFO_ID\" INTEGER," + // 1: imgInfoId
                "\"SVG_FILE_NAME\" TEXT," + // 2: svgFileName
                "\"TYPE_ID\" TEXT," + // 3: typeId
                "\"ACTIVE_TIME\" TEXT," + // 4: activeTime
                "\"PAINT_TIME\" INTEGER NOT NULL," + // 5: paintTime
                "\"PAINT_PROGRESS\" REAL NOT NULL," + // 6: paintProgress
                "\"PAINT_PATH_JSON\" TEXT," + // 7: paintPathJson
                "\"IS_FINISHED\" INTEGER NOT NULL," + // 8: isFinished
                "\"IS_HIDE\" INTEGER NOT NULL," + // 9: isHide
                "\"IS_DELETE\" INTEGER NOT NULL," + // 10: isDelete
                "\"IS_REMOTE_PIC\" INTEGER NOT NULL," + // 11: isRemotePic
                "\"NEED_SAVE\" INTEGER NOT NULL," + // 12: needSave
                "\"SIGNATURE\" TEXT," + // 13: signature
                "\"THUMBNAIL_URL\" TEXT," + // 14: thumbnailUrl
                "\"FINISH_PIC_URL\" TEXT);"); // 15: finishPicUrl
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Drops every stored work along with the table; with ifExists false, a missing table makes
        // execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_WORK\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, UserWork entity) {
        // Null fields stay unbound, so they are stored as NULL; a null key lets SQLite assign one.
        stmt.clearBindings();
        // Statement slot n holds Properties ordinal n - 1, e.g. svgFileName, ordinal 2, goes to
        // slot 3 and finishPicUrl, ordinal 15, to slot 16.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.imgInfoId != null) {
            stmt.bindLong(2, entity.imgInfoId);
        }
        if (entity.svgFileName != null) {
            stmt.bindString(3, entity.svgFileName);
        }
        if (entity.typeId != null) {
            stmt.bindString(4, entity.typeId);
        }
        if (entity.activeTime != null) {
            stmt.bindString(5, entity.activeTime);
        }
        // Primitive fields are bound every time, so a new work with default values writes
        // paintTime 0 and progress 0.0, not NULL.
        stmt.bindLong(6, entity.paintTime);
        // The float is widened to double for the REAL column, and readEntity narrows it back with
        // getFloat.
        stmt.bindDouble(7, entity.paintProgress);
        if (entity.paintPathJson != null) {
            stmt.bindString(8, entity.paintPathJson);
        }
        stmt.bindLong(9, entity.isFinished);
        // Booleans become 1L or 0L because SQLite has no boolean type.
        stmt.bindLong(10, entity.isHide ? 1L : 0L);
        stmt.bindLong(11, entity.isDelete);
        stmt.bindLong(12, entity.isRemotePic ? 1L : 0L);
        stmt.bindLong(13, entity.needSave ? 1L : 0L);
        if (entity.signature != null) {
            stmt.bindString(14, entity.signature);
        }
        if (entity.thumbnailUrl != null) {
            stmt.bindString(15, entity.thumbnailUrl);
        }
        if (entity.finishPicUrl != null) {
            stmt.bindString(16, entity.finishPicUrl);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, UserWork entity) {
        // Wraps the Android statement so both overloads share the binding above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checking isNull first keeps a missing key as null instead of the 0 that getLong would
        // return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserWork readEntity(Cursor cursor, int offset) {
        UserWork entity = new UserWork();
        // Delegates so that new and refreshed entities read columns the same way.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserWork entity, int offset) {
        // offset is where this table's columns begin in the cursor; with offset 0, id is column 0
        // and finishPicUrl column 15.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.imgInfoId = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
        entity.svgFileName = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.typeId = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.activeTime = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        // NOT NULL columns are read directly, without an isNull check.
        entity.paintTime = cursor.getLong(offset + 5);
        entity.paintProgress = cursor.getFloat(offset + 6);
        entity.paintPathJson = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.isFinished = cursor.getInt(offset + 8);
        // Any nonzero value reads as true, so a stored 1 gives true and 0 gives false.
        entity.isHide = cursor.getShort(offset + 9) != 0;
        entity.isDelete = cursor.getInt(offset + 10);
        entity.isRemotePic = cursor.getShort(offset + 11) != 0;
        entity.needSave = cursor.getShort(offset + 12) != 0;
        entity.signature = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);
        entity.thumbnailUrl = cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14);
        entity.finishPicUrl = cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15);
    }

    @Override
    public final Long updateKeyAfterInsert(UserWork entity, long rowId) {
        // Stores the new row id on the object so later updates and deletes of it address this row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(UserWork entity) {
        // A null entity gives null, the same as an entity not yet inserted.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(UserWork entity) {
        // Unlike getKey, this does not guard against a null entity and throws on one.
        return entity.id != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // true lets the base class update existing USER_WORK rows by key.
        return true;
    }

}
