/*
 * Entry point to the greenDAO schema at version 1: it registers one DAO class per entity, creates
 * or drops all twelve tables in one pass, and hands out DaoSession objects that share its database
 * and DAO configs. OpenHelper creates the tables when the database file is first made, and
 * DevOpenHelper handles upgrades by dropping every table and creating it again. newDevSession
 * shows the call order: open a helper, wrap its writable database in a DaoMaster, then call
 * newSession.
 */
package com.obtetro.coloringbynumber.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the helpers and AbstractDaoMaster; raising it makes an opened helper run
     * onUpgrade, which for DevOpenHelper deletes all stored rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO creates its own table; this list must match the classes registered in the
        // constructor and the ones dropped in dropAllTables.
        CalendarThemeBeanDao.createTable(db, ifNotExists);
        HolidayBeanDao.createTable(db, ifNotExists);
        ImgInfoDao.createTable(db, ifNotExists);
        PainByNumberInfoBeanDao.createTable(db, ifNotExists);
        PushAppBeanDao.createTable(db, ifNotExists);
        ServerCategoryDao.createTable(db, ifNotExists);
        ServerLanguageDao.createTable(db, ifNotExists);
        ServerRelationDao.createTable(db, ifNotExists);
        StashPicDao.createTable(db, ifNotExists);
        UserPropertyBeanDao.createTable(db, ifNotExists);
        UserWorkDao.createTable(db, ifNotExists);
        UserWorkThemeBeanDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, tables that were never created are skipped rather than raising an
        // SQL error.
        CalendarThemeBeanDao.dropTable(db, ifExists);
        HolidayBeanDao.dropTable(db, ifExists);
        ImgInfoDao.dropTable(db, ifExists);
        PainByNumberInfoBeanDao.dropTable(db, ifExists);
        PushAppBeanDao.dropTable(db, ifExists);
        ServerCategoryDao.dropTable(db, ifExists);
        ServerLanguageDao.dropTable(db, ifExists);
        ServerRelationDao.dropTable(db, ifExists);
        StashPicDao.dropTable(db, ifExists);
        UserPropertyBeanDao.dropTable(db, ifExists);
        UserWorkDao.dropTable(db, ifExists);
        UserWorkThemeBeanDao.dropTable(db, ifExists);
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // Opens or creates the named database for writing with the drop-on-upgrade helper, and
        // returns a session using the Session identity scope.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's Database interface so both constructors share
        // one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Each registerDaoClass adds a DaoConfig to daoConfigMap; DaoSession looks up every one of
        // these twelve classes, so dropping a line here makes session creation fail.
        super(db, SCHEMA_VERSION);
        registerDaoClass(CalendarThemeBeanDao.class);
        registerDaoClass(HolidayBeanDao.class);
        registerDaoClass(ImgInfoDao.class);
        registerDaoClass(PainByNumberInfoBeanDao.class);
        registerDaoClass(PushAppBeanDao.class);
        registerDaoClass(ServerCategoryDao.class);
        registerDaoClass(ServerLanguageDao.class);
        registerDaoClass(ServerRelationDao.class);
        registerDaoClass(StashPicDao.class);
        registerDaoClass(UserPropertyBeanDao.class);
        registerDaoClass(UserWorkDao.class);
        registerDaoClass(UserWorkThemeBeanDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope: within one session, loading the same key again returns the cached object
        // instead of a new one.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the identity scope, for example None to skip the per-session
        // cache.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link DaoMaster#createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate only runs for a newly made database file.
            createAllTables(db, false);
        }
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Ignores both version numbers: every table is dropped with IF EXISTS and rebuilt by
            // onCreate, so all rows are lost on any upgrade.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
