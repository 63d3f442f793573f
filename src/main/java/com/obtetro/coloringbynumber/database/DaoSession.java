/*
 * Builds one working set of the twelve DAOs from the configs a DaoMaster registered. Each config
 * is cloned and given its own identity scope, so entity caches belong to this session and not to
 * the master or other sessions. The DAOs are then created from those configs and registered by
 * entity class, which lets the base session's generic insert, load and query calls find the right
 * DAO. clear empties every cache at once, and the getters return the same DAO instances the public
 * fields hold.
 */
package com.obtetro.coloringbynumber.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each carries this session's identity scope.
     */
    public final DaoConfig calendarThemeBeanDaoConfig;
    public final DaoConfig holidayBeanDaoConfig;
    public final DaoConfig imgInfoDaoConfig;
    public final DaoConfig painByNumberInfoBeanDaoConfig;
    public final DaoConfig pushAppBeanDaoConfig;
    public final DaoConfig serverCategoryDaoConfig;
    public final DaoConfig serverLanguageDaoConfig;
    public final DaoConfig serverRelationDaoConfig;
    public final DaoConfig stashPicDaoConfig;
    public final DaoConfig userPropertyBeanDaoConfig;
    public final DaoConfig userWorkDaoConfig;
    public final DaoConfig userWorkThemeBeanDaoConfig;

    /**
     * Built once in the constructor and final, so a session always hands out the same DAO
     * instances.
     */
    public final CalendarThemeBeanDao calendarThemeBeanDao;
    public final HolidayBeanDao holidayBeanDao;
    public final ImgInfoDao imgInfoDao;
    public final PainByNumberInfoBeanDao painByNumberInfoBeanDao;
    public final PushAppBeanDao pushAppBeanDao;
    public final ServerCategoryDao serverCategoryDao;
    public final ServerLanguageDao serverLanguageDao;
    public final ServerRelationDao serverRelationDao;
    public final StashPicDao stashPicDao;
    public final UserPropertyBeanDao userPropertyBeanDao;
    public final UserWorkDao userWorkDao;
    public final UserWorkThemeBeanDao userWorkThemeBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope private to this session; without it sessions would
        // share one cache. get returns null, and clone then throws, if the class was not
        // registered in the map.
        calendarThemeBeanDaoConfig = daoConfigMap.get(CalendarThemeBeanDao.class).clone();
        // With IdentityScopeType.Session this sets up a cache of loaded entities keyed by id; with
        // None no cache is made.
        calendarThemeBeanDaoConfig.initIdentityScope(type);

        holidayBeanDaoConfig = daoConfigMap.get(HolidayBeanDao.class).clone();
        holidayBeanDaoConfig.initIdentityScope(type);

        imgInfoDaoConfig = daoConfigMap.get(ImgInfoDao.class).clone();
        imgInfoDaoConfig.initIdentityScope(type);

        painByNumberInfoBeanDaoConfig = daoConfigMap.get(PainByNumberInfoBeanDao.class).clone();
        painByNumberInfoBeanDaoConfig.initIdentityScope(type);

        pushAppBeanDaoConfig = daoConfigMap.get(PushAppBeanDao.class).clone();
        pushAppBeanDaoConfig.initIdentityScope(type);

        serverCategoryDaoConfig = daoConfigMap.get(ServerCategoryDao.class).clone();
        serverCategoryDaoConfig.initIdentityScope(type);

        serverLanguageDaoConfig = daoConfigMap.get(ServerLanguageDao.class).clone();
        serverLanguageDaoConfig.initIdentityScope(type);

        serverRelationDaoConfig = daoConfigMap.get(ServerRelationDao.class).clone();
        serverRelationDaoConfig.initIdentityScope(type);

        stashPicDaoConfig = daoConfigMap.get(StashPicDao.class).clone();
        stashPicDaoConfig.initIdentityScope(type);

        userPropertyBeanDaoConfig = daoConfigMap.get(UserPropertyBeanDao.class).clone();
        userPropertyBeanDaoConfig.initIdentityScope(type);

        userWorkDaoConfig = daoConfigMap.get(UserWorkDao.class).clone();
        userWorkDaoConfig.initIdentityScope(type);

        userWorkThemeBeanDaoConfig = daoConfigMap.get(UserWorkThemeBeanDao.class).clone();
        userWorkThemeBeanDaoConfig.initIdentityScope(type);

        // The configs must be initialised before this point, because each DAO takes its identity
        // scope from the config passed in.
        calendarThemeBeanDao = new CalendarThemeBeanDao(calendarThemeBeanDaoConfig, this);
        holidayBeanDao = new HolidayBeanDao(holidayBeanDaoConfig, this);
        imgInfoDao = new ImgInfoDao(imgInfoDaoConfig, this);
        painByNumberInfoBeanDao = new PainByNumberInfoBeanDao(painByNumberInfoBeanDaoConfig, this);
        pushAppBeanDao = new PushAppBeanDao(pushAppBeanDaoConfig, this);
        serverCategoryDao = new ServerCategoryDao(serverCategoryDaoConfig, this);
        serverLanguageDao = new ServerLanguageDao(serverLanguageDaoConfig, this);
        serverRelationDao = new ServerRelationDao(serverRelationDaoConfig, this);
        stashPicDao = new StashPicDao(stashPicDaoConfig, this);
        userPropertyBeanDao = new UserPropertyBeanDao(userPropertyBeanDaoConfig, this);
        userWorkDao = new UserWorkDao(userWorkDaoConfig, this);
        userWorkThemeBeanDao = new UserWorkThemeBeanDao(userWorkThemeBeanDaoConfig, this);

        // Maps each entity class to its DAO so the AbstractDaoSession methods that take an entity
        // or a class, such as insert or load, reach the right one.
        registerDao(CalendarThemeBean.class, calendarThemeBeanDao);
        registerDao(HolidayBean.class, holidayBeanDao);
        registerDao(ImgInfo.class, imgInfoDao);
        registerDao(PainByNumberInfoBean.class, painByNumberInfoBeanDao);
        registerDao(PushAppBean.class, pushAppBeanDao);
        registerDao(ServerCategory.class, serverCategoryDao);
        registerDao(ServerLanguage.class, serverLanguageDao);
        registerDao(ServerRelation.class, serverRelationDao);
        registerDao(StashPic.class, stashPicDao);
        registerDao(UserPropertyBean.class, userPropertyBeanDao);
        registerDao(UserWork.class, userWorkDao);
        registerDao(UserWorkThemeBean.class, userWorkThemeBeanDao);
    }

    /**
     * Drops every cached entity so later loads read rows fresh from the database; needed when rows
     * change outside these DAOs, or cached objects would keep stale values.
     */
    public void clear() {
        calendarThemeBeanDaoConfig.clearIdentityScope();
        holidayBeanDaoConfig.clearIdentityScope();
        imgInfoDaoConfig.clearIdentityScope();
        painByNumberInfoBeanDaoConfig.clearIdentityScope();
        pushAppBeanDaoConfig.clearIdentityScope();
        serverCategoryDaoConfig.clearIdentityScope();
        serverLanguageDaoConfig.clearIdentityScope();
        serverRelationDaoConfig.clearIdentityScope();
        stashPicDaoConfig.clearIdentityScope();
        userPropertyBeanDaoConfig.clearIdentityScope();
        userWorkDaoConfig.clearIdentityScope();
        userWorkThemeBeanDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the DAO built in the constructor; the public field holds the same instance.
     */
    public CalendarThemeBeanDao getCalendarThemeBeanDao() {
        return calendarThemeBeanDao;
    }

    public HolidayBeanDao getHolidayBeanDao() {
        return holidayBeanDao;
    }

    public ImgInfoDao getImgInfoDao() {
        return imgInfoDao;
    }

    public PainByNumberInfoBeanDao getPainByNumberInfoBeanDao() {
        return painByNumberInfoBeanDao;
    }

    public PushAppBeanDao getPushAppBeanDao() {
        return pushAppBeanDao;
    }

    public ServerCategoryDao getServerCategoryDao() {
        return serverCategoryDao;
    }

    public ServerLanguageDao getServerLanguageDao() {
        return serverLanguageDao;
    }

    public ServerRelationDao getServerRelationDao() {
        return serverRelationDao;
    }

    public StashPicDao getStashPicDao() {
        return stashPicDao;
    }

    public UserPropertyBeanDao getUserPropertyBeanDao() {
        return userPropertyBeanDao;
    }

    public UserWorkDao getUserWorkDao() {
        return userWorkDao;
    }

    public UserWorkThemeBeanDao getUserWorkThemeBeanDao() {
        return userWorkThemeBeanDao;
    }

}
