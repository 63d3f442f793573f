package com.obtetro.coloringbynumber.database;

import android.content.Context;
import android.text.TextUtils;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * The app's database layer over one DaoSession. init must run first (Application.onCreate).
 * The app info and user property rows are kept in memory once read: callers change the returned
 * bean and updateAppInfoBean / updateUserPropertyBean write it back.
 */
public class GreenDaoUtils {

    private static final String DB_NAME = "paint_by_number.db";

    // 首页模板的 typeId；日历模板为 "type_c"
    private static final String TYPE_HOME = "type_0";

    // isPainted: 0 未涂色, 1 涂色中, 2 完成
    private static final int PAINTED_FINISHED = 2;

    private static DaoSession daoSession;

    private static volatile PainByNumberInfoBean appInfoBean;

    private static volatile UserPropertyBean userPropertyBean;

    public static void init(Context context) {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, DB_NAME) {
            @Override
            public void onUpgrade(Database db, int oldVersion, int newVersion) {
                // An update keeps the user's rows: only the tables it lacks are added.
                DaoMaster.createAllTables(db, true);
            }
        };
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * 是否已有 App 信息记录；没有即首次启动。
     */
    public static boolean checkExist() {
        return daoSession.getPainByNumberInfoBeanDao().count() > 0;
    }

    /* ---------------------------------- App 信息 / 用户属性 ---------------------------------- */

    public static void insertAppInfoBean(PainByNumberInfoBean bean) {
        daoSession.getPainByNumberInfoBeanDao().insertOrReplace(bean);
        appInfoBean = bean;
    }

    /**
     * The single app info row, read once and then shared; a missing row is created with the
     * bean's defaults.
     */
    public static PainByNumberInfoBean queryAppInfoBean() {
        if (appInfoBean == null) {
            synchronized (GreenDaoUtils.class) {
                if (appInfoBean == null) {
                    PainByNumberInfoBean bean = daoSession.getPainByNumberInfoBeanDao().queryBuilder()
                            .limit(1).unique();
                    if (bean == null) {
                        bean = new PainByNumberInfoBean();
                        daoSession.getPainByNumberInfoBeanDao().insertOrReplace(bean);
                    }
                    appInfoBean = bean;
                }
            }
        }
        return appInfoBean;
    }

    /**
     * Writes the shared app info bean back.
     */
    public static void updateAppInfoBean() {
        if (appInfoBean != null) {
            daoSession.getPainByNumberInfoBeanDao().insertOrReplace(appInfoBean);
        }
    }

    public static void insertUserPropertyInfo(UserPropertyBean bean) {
        daoSession.getUserPropertyBeanDao().insertOrReplace(bean);
        userPropertyBean = bean;
    }

    /**
     * The single user property row, read once and then shared; a missing row is created.
     */
    public static UserPropertyBean queryUserPropertyBean() {
        if (userPropertyBean == null) {
            synchronized (GreenDaoUtils.class) {
                if (userPropertyBean == null) {
                    UserPropertyBean bean = daoSession.getUserPropertyBeanDao().queryBuilder()
                            .limit(1).unique();
                    if (bean == null) {
                        bean = new UserPropertyBean();
                        daoSession.getUserPropertyBeanDao().insert(bean);
                    }
                    userPropertyBean = bean;
                }
            }
        }
        return userPropertyBean;
    }

    public static void updateUserPropertyBean() {
        if (userPropertyBean != null) {
            daoSession.getUserPropertyBeanDao().insertOrReplace(userPropertyBean);
        }
    }

    /* ---------------------------------------- 模板 ---------------------------------------- */

    private static QueryBuilder<ImgInfo> templates() {
        return daoSession.getImgInfoDao().queryBuilder();
    }

    /**
     * Inserts the template, or replaces the stored row with the same id.
     */
    public static void insertTemplate(ImgInfo imgInfo) {
        daoSession.getImgInfoDao().insertOrReplace(imgInfo);
    }

    public static void insertTemplate(List<ImgInfo> list) {
        daoSession.getImgInfoDao().insertOrReplaceInTx(list);
    }

    /**
     * Stores the template's current state; a template without a stored row gets one.
     */
    public static void updateTemplate(ImgInfo imgInfo) {
        daoSession.getImgInfoDao().insertOrReplace(imgInfo);
    }

    public static void updateTemplate(List<ImgInfo> list) {
        daoSession.getImgInfoDao().insertOrReplaceInTx(list);
    }

    public static void deleteTemplate(ImgInfo imgInfo) {
        daoSession.getImgInfoDao().delete(imgInfo);
    }

    public static List<ImgInfo> queryAllTemplate() {
        return daoSession.getImgInfoDao().loadAll();
    }

    /**
     * The template with this name (svg name), or null.
     */
    public static ImgInfo queryTemplate(String name) {
        if (name == null) {
            return null;
        }
        List<ImgInfo> list = templates().where(ImgInfoDao.Properties.Name.eq(name)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public static ImgInfo queryTemplate(String name, String typeId) {
        List<ImgInfo> list = templates().where(ImgInfoDao.Properties.Name.eq(name),
                ImgInfoDao.Properties.TypeId.eq(typeId)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public static ImgInfo queryTemplateById(long id) {
        return daoSession.getImgInfoDao().load(id);
    }

    /**
     * One page of the home catalogue, newest first: visible type_0 templates of the category
     * (a template's category may list several, comma separated). The best-week tab (category
     * "-1") and an empty category take every category; hideFinished leaves out finished pictures.
     */
    public static List<ImgInfo> queryServerImg(int offset, int limit, String category,
                                               boolean isBestWeek, boolean hideFinished) {
        QueryBuilder<ImgInfo> qb = templates().where(ImgInfoDao.Properties.TypeId.eq(TYPE_HOME),
                ImgInfoDao.Properties.IsHide.eq(false));
        if (!isBestWeek && !TextUtils.isEmpty(category)) {
            qb.whereOr(ImgInfoDao.Properties.Category.eq(category),
                    ImgInfoDao.Properties.Category.like(category + ",%"),
                    ImgInfoDao.Properties.Category.like("%," + category),
                    ImgInfoDao.Properties.Category.like("%," + category + ",%"));
        }
        if (hideFinished) {
            qb.where(ImgInfoDao.Properties.IsPainted.notEq(PAINTED_FINISHED));
        }
        return qb.orderDesc(ImgInfoDao.Properties.ActiveTime, ImgInfoDao.Properties.Weight)
                .offset(offset).limit(limit).list();
    }

    /**
     * Every bonus picture (bonusId > 0), unlocked or not.
     */
    public static List<ImgInfo> queryAllBonusImg() {
        return templates().where(ImgInfoDao.Properties.BonusId.gt(0)).list();
    }

    /**
     * One page of unlocked bonus pictures, most recently unlocked first; typeId narrows them when
     * given.
     */
    public static List<ImgInfo> queryBonusImg(int offset, int limit, String typeId, boolean hideFinished) {
        QueryBuilder<ImgInfo> qb = templates().where(ImgInfoDao.Properties.BonusId.gt(0),
                ImgInfoDao.Properties.IsHide.eq(false));
        if (!TextUtils.isEmpty(typeId)) {
            qb.where(ImgInfoDao.Properties.TypeId.eq(typeId));
        }
        if (hideFinished) {
            qb.where(ImgInfoDao.Properties.IsPainted.notEq(PAINTED_FINISHED));
        }
        return qb.orderDesc(ImgInfoDao.Properties.UpdateTime).offset(offset).limit(limit).list();
    }

    /**
     * Stores bonus pictures whose lock state changed.
     */
    public static void insertBonusData(List<ImgInfo> list) {
        daoSession.getImgInfoDao().insertOrReplaceInTx(list);
    }

    /**
     * Number of finished pictures of a theme.
     */
    public static int queryThemeFinishedTemplateSize(String themeId) {
        return (int) templates().where(ImgInfoDao.Properties.ThemeId.eq(themeId),
                ImgInfoDao.Properties.IsPainted.eq(PAINTED_FINISHED)).count();
    }

    /**
     * True when the story theme has pictures and every one is finished.
     */
    public static boolean checkAllStoryPicFinish(String themeId) {
        long total = templates().where(ImgInfoDao.Properties.ThemeId.eq(themeId)).count();
        long unfinished = templates().where(ImgInfoDao.Properties.ThemeId.eq(themeId),
                ImgInfoDao.Properties.IsPainted.notEq(PAINTED_FINISHED)).count();
        return total > 0 && unfinished == 0;
    }

    /* ---------------------------------------- 日历 ---------------------------------------- */

    /**
     * The month's calendar templates, latest day first.
     */
    public static List<ImgInfo> queryTemplateCalendarList(String typeId, String year, String month) {
        return templates().where(ImgInfoDao.Properties.TypeId.eq(typeId),
                ImgInfoDao.Properties.Year.eq(year), ImgInfoDao.Properties.Month.eq(month))
                .orderDesc(ImgInfoDao.Properties.ActiveTime).list();
    }

    /**
     * The month's calendar templates that have been painted at all.
     */
    public static List<ImgInfo> queryHasProgressTemplateCalendarList(String typeId, String year, String month) {
        return templates().where(ImgInfoDao.Properties.TypeId.eq(typeId),
                ImgInfoDao.Properties.Year.eq(year), ImgInfoDao.Properties.Month.eq(month),
                ImgInfoDao.Properties.PaintProgress.gt(0))
                .orderDesc(ImgInfoDao.Properties.ActiveTime).list();
    }

    public static List<ImgInfo> queryHasProgressTemplateCalendarList(String typeId) {
        return templates().where(ImgInfoDao.Properties.TypeId.eq(typeId),
                ImgInfoDao.Properties.PaintProgress.gt(0)).list();
    }

    public static CalendarThemeBean queryCalendarTheme(String year, String month) {
        List<CalendarThemeBean> list = daoSession.getCalendarThemeBeanDao().queryBuilder()
                .where(CalendarThemeBeanDao.Properties.Year.eq(year),
                        CalendarThemeBeanDao.Properties.Month.eq(month))
                .limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<CalendarThemeBean> queryAllCalendarTheme() {
        return daoSession.getCalendarThemeBeanDao().loadAll();
    }

    public static void insertCalendarTheme(List<CalendarThemeBean> list) {
        daoSession.getCalendarThemeBeanDao().insertOrReplaceInTx(list);
    }

    public static void updateCalendarTheme(List<CalendarThemeBean> list) {
        daoSession.getCalendarThemeBeanDao().updateInTx(list);
    }

    /* ---------------------------------------- 用户作品 ---------------------------------------- */

    private static QueryBuilder<UserWork> works() {
        return daoSession.getUserWorkDao().queryBuilder();
    }

    /**
     * Inserts the work, or replaces the stored row with the same id.
     */
    public static void insertUserWork(UserWork work) {
        daoSession.getUserWorkDao().insertOrReplace(work);
    }

    public static void deleteUserWork(UserWork work) {
        daoSession.getUserWorkDao().delete(work);
    }

    public static void updateProducts(List<UserWork> list) {
        daoSession.getUserWorkDao().updateInTx(list);
    }

    /**
     * One page of visible works, last painted first. isFinished 0 gives the works in progress, 1
     * the finished ones.
     */
    public static List<UserWork> queryUserWork(int offset, int limit, int isFinished) {
        return works().where(UserWorkDao.Properties.IsFinished.eq(isFinished),
                UserWorkDao.Properties.IsHide.eq(false))
                .orderDesc(UserWorkDao.Properties.PaintTime).offset(offset).limit(limit).list();
    }

    public static int queryUserWorkCount(int isFinished) {
        return (int) works().where(UserWorkDao.Properties.IsFinished.eq(isFinished),
                UserWorkDao.Properties.IsHide.eq(false)).count();
    }

    public static UserWork queryUserWorkByName(String name) {
        if (name == null) {
            return null;
        }
        List<UserWork> list = works().where(UserWorkDao.Properties.SvgFileName.eq(name)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public static UserWork queryUserWorkByTemplateId(Long imgInfoId) {
        if (imgInfoId == null) {
            return null;
        }
        List<UserWork> list = works().where(UserWorkDao.Properties.ImgInfoId.eq(imgInfoId)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The work of a template: by template id, else by name.
     */
    public static UserWork queryProductByImgInfo(ImgInfo imgInfo) {
        UserWork work = queryUserWorkByTemplateId(imgInfo.getId());
        return work != null ? work : queryUserWorkByName(imgInfo.getName());
    }

    /**
     * The template of a work: by template id, else by name.
     */
    public static ImgInfo queryImgInfoByProduct(UserWork work) {
        ImgInfo imgInfo = work.getImgInfoId() == null ? null : daoSession.getImgInfoDao().load(work.getImgInfoId());
        return imgInfo != null ? imgInfo : queryTemplate(work.getSvgFileName());
    }

    /**
     * Works changed since the last cloud push.
     */
    public static List<UserWork> queryChangeProduct() {
        return works().where(UserWorkDao.Properties.NeedSave.eq(true)).list();
    }

    /**
     * Local works whose names are not among the given cloud names, so they still have to be pushed.
     */
    public static List<UserWork> queryPushServerPicList(List<String> names) {
        if (names.isEmpty()) {
            return daoSession.getUserWorkDao().loadAll();
        }
        return works().where(UserWorkDao.Properties.SvgFileName.notIn(names)).list();
    }

    /* ---------------------------------------- 用户主题 ---------------------------------------- */

    /**
     * Stores the theme; a theme with the same flag keeps its row.
     */
    public static void insertUserWorkTheme(UserWorkThemeBean bean) {
        UserWorkThemeBean stored = queryThemeBeanByFlag(bean.getThemeFlag());
        if (stored != null) {
            bean.setId(stored.getId());
        }
        daoSession.getUserWorkThemeBeanDao().insertOrReplace(bean);
    }

    /**
     * All opened themes, last opened first.
     */
    public static List<UserWorkThemeBean> queryUserWorkTheme() {
        return daoSession.getUserWorkThemeBeanDao().queryBuilder()
                .orderDesc(UserWorkThemeBeanDao.Properties.InsertTime).list();
    }

    public static UserWorkThemeBean queryThemeBeanByFlag(String themeFlag) {
        List<UserWorkThemeBean> list = daoSession.getUserWorkThemeBeanDao().queryBuilder()
                .where(UserWorkThemeBeanDao.Properties.ThemeFlag.eq(themeFlag)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<UserWorkThemeBean> queryChangeTheme() {
        return daoSession.getUserWorkThemeBeanDao().queryBuilder()
                .where(UserWorkThemeBeanDao.Properties.NeedSave.eq(1)).list();
    }

    /**
     * Local themes whose flags are not among the given cloud names.
     */
    public static List<UserWorkThemeBean> queryPushServerThemeBean(List<String> names) {
        if (names.isEmpty()) {
            return daoSession.getUserWorkThemeBeanDao().loadAll();
        }
        return daoSession.getUserWorkThemeBeanDao().queryBuilder()
                .where(UserWorkThemeBeanDao.Properties.ThemeFlag.notIn(names)).list();
    }

    public static void updateThemeBean(List<UserWorkThemeBean> list) {
        daoSession.getUserWorkThemeBeanDao().updateInTx(list);
    }

    /* ---------------------------------------- 云端暂存 ---------------------------------------- */

    public static List<StashPic> queryStashPic() {
        return daoSession.getStashPicDao().loadAll();
    }

    public static void insertStashPic(List<StashPic> list) {
        daoSession.getStashPicDao().insertInTx(list);
    }

    public static void deleteStashPic(StashPic stashPic) {
        daoSession.getStashPicDao().delete(stashPic);
    }

    /* ---------------------------------------- 推荐 App ---------------------------------------- */

    public static List<PushAppBean> queryPushAppBeanAll() {
        return daoSession.getPushAppBeanDao().loadAll();
    }

    public static PushAppBean queryPushAppBean(String appId) {
        List<PushAppBean> list = daoSession.getPushAppBeanDao().queryBuilder()
                .where(PushAppBeanDao.Properties.AppId.eq(appId)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public static void insertOrReplacePushAppBean(PushAppBean bean) {
        daoSession.getPushAppBeanDao().insertOrReplace(bean);
    }

    public static void updatePushAppBean(PushAppBean bean) {
        daoSession.getPushAppBeanDao().update(bean);
    }

    /* ------------------------------------ 服务器分类/语言/关联 ------------------------------------ */

    public static void insertCategory(ServerCategory... categories) {
        daoSession.getServerCategoryDao().insertOrReplaceInTx(categories);
    }

    /** The home tab's categories, in the order of their ids. */
    public static List<ServerCategory> queryAllCategory() {
        return daoSession.getServerCategoryDao().queryBuilder().orderAsc(ServerCategoryDao.Properties.Id).list();
    }

    public static void deleteCategory(ServerCategory category) {
        daoSession.getServerCategoryDao().delete(category);
    }

    public static void insertLanguage(ServerLanguage... languages) {
        daoSession.getServerLanguageDao().insertOrReplaceInTx(languages);
    }

    public static void deleteLanguage(ServerLanguage language) {
        daoSession.getServerLanguageDao().delete(language);
    }

    public static void insertRelation(ServerRelation... relations) {
        daoSession.getServerRelationDao().insertOrReplaceInTx(relations);
    }

    public static void deleteRelation(ServerRelation relation) {
        daoSession.getServerRelationDao().delete(relation);
    }
}
