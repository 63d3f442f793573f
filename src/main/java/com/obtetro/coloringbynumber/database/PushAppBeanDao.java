/*
 * Converts PushAppBean objects to and from rows of PUSH_APP_BEAN for greenDAO's AbstractDao, which
 * calls these overrides while inserting, updating, loading and deleting. Column order must agree
 * in three places: the Property ordinals, the bind indexes (ordinal plus one, because SQLite
 * parameters start at 1) and the cursor reads in readEntity (offset plus ordinal). createTable
 * must have run before any read or write. Adding a field means changing all three places and the
 * CREATE statement together.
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
 * Maps PushAppBean (a promoted app and its display state) to table PUSH_APP_BEAN with a Long key
 * in _id; the pushPicture list is not persisted.
 */
public class PushAppBeanDao extends AbstractDao<PushAppBean, Long> {

    public static final String TABLENAME = "PUSH_APP_BEAN";

    /**
     * Properties of entity PushAppBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key, and the fourth argument true marks it as the primary key. Its
         * column is _id rather than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppId = new Property(1, String.class, "appId", false, "APP_ID");
        public final static Property PackageName = new Property(2, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property ApkUrl = new Property(3, String.class, "apkUrl", false, "APK_URL");
        public final static Property PushIcon = new Property(4, String.class, "pushIcon", false, "PUSH_ICON");
        public final static Property DialogPicture = new Property(5, String.class, "dialogPicture", false, "DIALOG_PICTURE");
        public final static Property Version = new Property(6, String.class, "version", false, "VERSION");
        public final static Property UpdateTime = new Property(7, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property ClickTimes = new Property(8, int.class, "clickTimes", false, "CLICK_TIMES");
        public final static Property StaleDays = new Property(9, int.class, "staleDays", false, "STALE_DAYS");
        public final static Property IsFinishFlag = new Property(10, String.class, "isFinishFlag", false, "IS_FINISH_FLAG");
        public final static Property Activate = new Property(11, boolean.class, "activate", false, "ACTIVATE");
    }

    public PushAppBeanDao(DaoConfig config) {
        super(config);
    }

    public PushAppBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // when the table already exists does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so a row inserted without a key gets a new
        // rowid that is never reused after deletes. The four primitive fields are NOT NULL because
        // the entity can never hold null for them.
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_APP_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"APP_ID\" TEXT," + // 1: appId
                "\"PACKAGE_NAME\" TEXT," + // 2: packageName
                "\"APK_URL\" TEXT," + // 3: apkUrl
                "\"PUSH_ICON\" TEXT," + // 4: pushIcon
                "\"DIALOG_PICTURE\" TEXT," + // 5: dialogPicture
                "\"VERSION\" TEXT," + // 6: version
                "\"UPDATE_TIME\" INTEGER NOT NULL," + // 7: updateTime
                "\"CLICK_TIMES\" INTEGER NOT NULL," + // 8: clickTimes
                "\"STALE_DAYS\" INTEGER NOT NULL," + // 9: staleDays
                "\"IS_FINISH_FLAG\" TEXT," + // 10: isFinishFlag
                "\"ACTIVATE\" INTEGER NOT NULL);"); // 11: activate
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes the table and every stored app. With ifExists false, a missing table makes
        // execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUSH_APP_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, PushAppBean entity) {
        // Null fields stay unbound, so they are stored as NULL; a null key lets SQLite assign one.
        stmt.clearBindings();
        // Each bind index is the Property ordinal plus one. For example, appId has ordinal 1 and
        // goes to parameter 2.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.appId != null) {
            stmt.bindString(2, entity.appId);
        }
        if (entity.packageName != null) {
            stmt.bindString(3, entity.packageName);
        }
        if (entity.apkUrl != null) {
            stmt.bindString(4, entity.apkUrl);
        }
        if (entity.pushIcon != null) {
            stmt.bindString(5, entity.pushIcon);
        }
        if (entity.dialogPicture != null) {
            stmt.bindString(6, entity.dialogPicture);
        }
        if (entity.version != null) {
            stmt.bindString(7, entity.version);
        }
        // The primitive fields are always bound, so a bean whose counters were never set stores 0
        // rather than NULL.
        stmt.bindLong(8, entity.updateTime);
        stmt.bindLong(9, entity.clickTimes);
        stmt.bindLong(10, entity.staleDays);
        if (entity.isFinishFlag != null) {
            stmt.bindString(11, entity.isFinishFlag);
        }
        // SQLite has no boolean type, so the flag is stored as 1 or 0; readEntity reverses this.
        stmt.bindLong(12, entity.activate ? 1L : 0L);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, PushAppBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's slice of the row. A NULL there yields a
        // null Long rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PushAppBean readEntity(Cursor cursor, int offset) {
        // Builds an empty bean with the public no-arg constructor, then hands the column reads to
        // the overload below.
        PushAppBean entity = new PushAppBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PushAppBean entity, int offset) {
        // Each field reads column offset plus its ordinal. Nullable columns are checked with
        // isNull first, so a NULL id stays null instead of becoming 0.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.appId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.packageName = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.apkUrl = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.pushIcon = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.dialogPicture = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.version = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        // These columns are NOT NULL, so they are read without an isNull check.
        entity.updateTime = cursor.getLong(offset + 7);
        entity.clickTimes = cursor.getInt(offset + 8);
        entity.staleDays = cursor.getInt(offset + 9);
        entity.isFinishFlag = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        // Any non-zero stored value reads back as true: 1 gives true and 0 gives false.
        entity.activate = cursor.getShort(offset + 11) != 0;
    }

    @Override
    public final Long updateKeyAfterInsert(PushAppBean entity, long rowId) {
        // Receives the row id SQLite assigned, which equals _id because _id aliases the rowid.
        // Storing it in the bean lets later updates and deletes find the row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(PushAppBean entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(PushAppBean entity) {
        // Unlike getKey, this dereferences entity, so it must not be given null.
        return entity.id != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
