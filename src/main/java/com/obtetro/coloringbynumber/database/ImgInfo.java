/*
 * Holds the data of one image item as a plain mutable bean: every field is public, and each getter
 * or setter reads or writes its field directly, with no validation and no derived state. An
 * instance is built either by the full-argument constructor, which copies its arguments field by
 * field, or by the empty constructor followed by setters or direct field writes. Being
 * Serializable lets a whole record pass through Java serialization. Implementing MultiItemEntity
 * lets the adapter library place it in multi-type lists, where it always reports type
 * NORMAL_ELEMENT. Only getActiveTime and getSignature alter what they return, turning a missing
 * string into an empty one.
 */
package com.obtetro.coloringbynumber.database;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * Both interfaces sit on the data class itself, so the object that is serialized is also the list
 * item; any field added here is written by Java serialization unless it is static or transient.
 */
public class ImgInfo implements Serializable, MultiItemEntity {

    /**
     * Fixed at 1 so streams written by Java serialization can still be read after compatible
     * changes such as adding fields; changing the value makes previously serialized records fail
     * with InvalidClassException when read back.
     */
    public static final long serialVersionUID = 1L;

    // 当前Item类型为图片在用户作品Item
    public static final transient int NORMAL_ELEMENT = 9;
    // H5添加的Item类型
    @Deprecated
    public static final transient int RECOMMEND_ELEMENT = 10;
    /**
     * Boxed, so it is null on an instance made by the empty constructor and can be set to null,
     * while the primitive fields below start at 0 or false; unboxing it without a null check
     * throws NullPointerException.
     */
    public Long id;
    public String name;
    @Deprecated
    public String dailyTypeId;
    /**
     * URLs and times are kept as raw strings; nothing in this class parses or checks them, so a
     * malformed value only fails where a caller uses it.
     */
    public String thumbnailUrl;
    public String contentUrl;
    public String okUrl;
    public String updateTime;
    public String activeTime;

    public int    saleType;

    /**
     * just cacheId prefix, no suffix
     */
    public String path;

    public String typeId;

    // 0: 未涂色   1：涂色
    public int isPainted;

    public String paintTime;

    @Deprecated
    public int isSvgDone;

    @Deprecated
    public int isPngDone;

    /**
     * isPainted是0（未涂色）并且isSubscriptionUsed是0（未使用订阅福利）并且是订阅的模板。
     * 即涂色之后，isSubscriptionUsed变为1
     */
    public int isSubscriptionUsed;

    /**
     * 资源是否是更新之后的，有
     * 1：是更新之后的资源。
     * 0：不是更新之后的资源。
     * 值为1的时候，前端设置角标
     */
    public int isNew;

    // 涂色进度，用户作品封面图快照百分比
    public float paintProgress;

    // 当前模板需要解析模板包
    @Deprecated
    public boolean isParseSvg;

    // 当前模板开启下载模板包
    @Deprecated
    public boolean isDownLoadSvg;

    // 隐藏模板, 即先将模板下架
    public boolean isHide;

    public boolean bestWeekLike;

    @Deprecated
    public int isOffline;

    //日记模板类型   daily 日记类型  Write“文字类型”
    public String templateType;

    //自己定义Activity中使用（UI使用）
    @Deprecated
    public String typeName;

    //是否必选
    @Deprecated
    public boolean isMustSelect;

    //日记模板分组ID，用于UI的区分
    @Deprecated
    public String group;

    //tab标签分类
    public String category;
    /**
     * Marked transient, so Java serialization skips it and a deserialized copy always holds false
     * here, whatever the sender had set.
     */
    @Deprecated
    public transient boolean isH5RecommendElement;

    /**
     * 用户选择模版记名字记录
     */
    @Deprecated
    public String updateGroup;

    /**
     * 注意：这个字段有些模板也存着的
     */
    public String relation;

    public String lipstickTitle;

    public String lipstickContent;

    public String mallAddress;

    /**
     * 月 用于云端服务器下载图片文件夹名称
     */
    public String month;

    /**
     * 年 用于云端服务器下载图片文件夹名称
     */
    public String year;

    @Deprecated
    public boolean isRecordFinish;

    /**
     * // IP文本描述
     */
    public String sub_title;

    /**
     * // RN： picList_comic
     * // Native： ic_pic_comic
     */
    public String themeId;

    /**
     * // IP标题
     */
    public String title;

    /**
     * //人物，人群，风景，动物，花，美食，抽象等
     */
    public String shape;

    public boolean isShare;

    // IP Intro
    public String introduce;

    /**
     * //判断是否是鼓励转移图集
     */
    public int android_saleType;

    // 看到了没有
    public boolean isShowIntroduce;

    /**
     * These values through continue_btn_color are stored as raw strings and never parsed here, so
     * any format problem shows up only where a caller converts them.
     */
    public String contentColor;

    public String introduceBg_top;

    public String introduceBg_bottom;

    public String introduceBg_color;

    public String continue_btn_color;

    /**
     * // 如果该值 > 0，说明是福利图集
     * // handle: [1, 2, 3, 4, 5]
     * // gift count:[10, 5, 5, 5, 3]
     */
    public int toolGiftCount;

    public boolean fixToolGiftCount;

    /**
     * social net 用到的字段
     */
    public String signature;


    /**
     * 注册页面获取新用户图集
     */
    public boolean isNewbiePic;

    /**
     * 使用新手图集上传作品获取的等级
     */
    public int bonusId;

    /**
     * 完成图
     */
    public String finishPicUrl;

    /**
     * audio1
     */
    public String audio1;

    /**
     * audio2
     */
    public String audio2;

    /**
     * audios
     */
    public String  audios;

    /**
     * cdn domain
     */
    public String audioDomain;

    public String countryExclude;

    public String enterLocation;

    public String proportion;


    /**
     * 查询到顺序
     */
    public int sequence;

    /**
     * 单次查询list最后item的weight
     */
    public int weight;

    /**
     * None of these deprecated fields is set by either constructor or has an accessor, but as
     * plain non-transient fields they are still written and read by Java serialization.
     */
    @Deprecated
    public long updateTemplateActiveTime;
    @Deprecated
    public boolean isTemplateUpdateForSelect_138;
    @Deprecated
    public boolean isActiveForRandomTemplate;
    @Deprecated
    public boolean isActiveUpdate_138;
    @Deprecated
    public String categoriesStr;
    @Deprecated
    public String categoryName;
    @Deprecated
    public String categoryId;
    @Deprecated
    public boolean isActivityTemplate;
    /**
     * Nothing in this class ties handle to toolGiftCount; any pairing between the two must be kept
     * by the code that sets both.
     */
    public int handle;

    //社区专用
    public boolean isSocialVoteLike;




    /**
     * Copies each argument into the field of the same name. The list has many adjacent parameters
     * of one type, so swapping two of them still compiles and silently stores values in the wrong
     * fields. Examples are handle and weight (both int) or category and a URL (both String).
     * Fields absent from the list keep their defaults: null, 0 or false. These include
     * templateType, countryExclude, enterLocation, proportion, sequence and every deprecated
     * field.
     */
    public ImgInfo(Long id, String name, String thumbnailUrl, String contentUrl, String okUrl,
                   String updateTime, String activeTime, int saleType, String path,
                   String typeId, int isPainted, String paintTime,
                   int isSubscriptionUsed, int isNew, float paintProgress, boolean isHide,
                   boolean bestWeekLike, String mallAddress, String lipstickTitle,
                   String lipstickContent, String month, String year, String themeId, String title,
                   String sub_title, String shape, boolean isShare,
                  String introduce, int android_saleType, boolean isShowIntroduce, String contentColor,
                   String introduceBg_top, String introduceBg_bottom, String introduceBg_color, String continue_btn_color,
                   int toolGiftCount, boolean fixToolGiftCount, String signature, boolean isNewbiePic,
                   int bonusId, String finishPicUrl, String audio1, String audio2, String relation, String audios,
                   String audioDomain, int handle, int weight, String category, boolean isSocialVoteLike) {
        this.id = id;
        this.name = name;
        this.thumbnailUrl = thumbnailUrl;
        this.contentUrl = contentUrl;
        this.okUrl = okUrl;
        this.updateTime = updateTime;
        this.activeTime = activeTime;
        this.saleType = saleType;
        this.path = path;
        this.typeId = typeId;
        this.isPainted = isPainted;
        this.paintTime = paintTime;
        this.isSubscriptionUsed = isSubscriptionUsed;
        this.isNew = isNew;
        this.paintProgress = paintProgress;
        this.isHide = isHide;
        this.bestWeekLike = bestWeekLike;
        this.mallAddress = mallAddress;
        this.lipstickTitle = lipstickTitle;
        this.lipstickContent = lipstickContent;
        this.month = month;
        this.year = year;
        this.themeId = themeId;
        this.title = title;
        this.sub_title = sub_title;
        this.shape = shape;
        this.isShare = isShare;
        this.introduce = introduce;
        this.android_saleType = android_saleType;
        this.isShowIntroduce = isShowIntroduce;
        this.contentColor = contentColor;
        this.introduceBg_top = introduceBg_top;
        this.introduceBg_bottom = introduceBg_bottom;
        this.introduceBg_color = introduceBg_color;
        this.continue_btn_color = continue_btn_color;
        this.toolGiftCount = toolGiftCount;
        this.fixToolGiftCount = fixToolGiftCount;
        this.signature = signature;
        this.isNewbiePic = isNewbiePic;
        this.bonusId = bonusId;
        this.finishPicUrl = finishPicUrl;
        this.audio1 = audio1;
        this.audio2 = audio2;
        this.relation = relation;
        this.audios = audios;
        this.audioDomain = audioDomain;
        this.handle = handle;
        this.weight = weight;
        this.category = category;
        this.isSocialVoteLike = isSocialVoteLike;
    }

    /**
     * Leaves every field at its default: id and all strings null, numbers 0, booleans false. On
     * such an instance getActiveTime and getSignature return empty strings, while every other
     * String getter returns null.
     */
    public ImgInfo() {
    }

    /**
     * May return null, since both setId and the empty constructor allow a missing id; code keying
     * maps or queries on it must handle that case.
     */
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getContentUrl() {
        return this.contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getOkUrl() {
        return this.okUrl;
    }

    public void setOkUrl(String okUrl) {
        this.okUrl = okUrl;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * TextUtils.isEmpty is true for both null and a zero-length string, so this getter never
     * returns null. The field itself can still be null, because setActiveTime stores its argument
     * unchanged.
     */
    public String getActiveTime() {
        return TextUtils.isEmpty(this.activeTime) ? "" : this.activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public int getSaleType() {
        return this.saleType;
    }

    public void setSaleType(int saleType) {
        this.saleType = saleType;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTypeId() {
        return this.typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public int getIsPainted() {
        return this.isPainted;
    }

    /**
     * Accepts any int; the field comment expects 0 or 1, but a value such as 2 is stored and
     * returned as is.
     */
    public void setIsPainted(int isPainted) {
        this.isPainted = isPainted;
    }

    public String getPaintTime() {
        return this.paintTime;
    }

    public void setPaintTime(String paintTime) {
        this.paintTime = paintTime;
    }

    public int getIsSubscriptionUsed() {
        return this.isSubscriptionUsed;
    }

    public void setIsSubscriptionUsed(int isSubscriptionUsed) {
        this.isSubscriptionUsed = isSubscriptionUsed;
    }

    public int getIsNew() {
        return this.isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public float getPaintProgress() {
        return this.paintProgress;
    }

    /**
     * No range check, so any float, including a negative value or NaN, is stored and later
     * returned unchanged.
     */
    public void setPaintProgress(float paintProgress) {
        this.paintProgress = paintProgress;
    }

    /**
     * Boolean accessors here are named getIsX rather than isX, so JavaBeans introspection sees
     * properties such as isHide rather than hide.
     */
    public boolean getIsHide() {
        return this.isHide;
    }

    public void setIsHide(boolean isHide) {
        this.isHide = isHide;
    }

    public boolean getBestWeekLike() {
        return this.bestWeekLike;
    }

    public void setBestWeekLike(boolean bestWeekLike) {
        this.bestWeekLike = bestWeekLike;
    }

    public String getMallAddress() {
        return this.mallAddress;
    }

    public void setMallAddress(String mallAddress) {
        this.mallAddress = mallAddress;
    }

    public String getLipstickTitle() {
        return this.lipstickTitle;
    }

    public void setLipstickTitle(String lipstickTitle) {
        this.lipstickTitle = lipstickTitle;
    }

    public String getLipstickContent() {
        return this.lipstickContent;
    }

    public void setLipstickContent(String lipstickContent) {
        this.lipstickContent = lipstickContent;
    }

    public String getMonth() {
        return this.month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return this.year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getThemeId() {
        return this.themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSub_title() {
        return this.sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getShape() {
        return this.shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public boolean getIsShare() {
        return this.isShare;
    }

    public void setIsShare(boolean isShare) {
        this.isShare = isShare;
    }

    public String getIntroduce() {
        return this.introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getAndroid_saleType() {
        return this.android_saleType;
    }

    public void setAndroid_saleType(int android_saleType) {
        this.android_saleType = android_saleType;
    }

    public boolean getIsShowIntroduce() {
        return this.isShowIntroduce;
    }

    public void setIsShowIntroduce(boolean isShowIntroduce) {
        this.isShowIntroduce = isShowIntroduce;
    }

    public String getContentColor() {
        return this.contentColor;
    }

    public void setContentColor(String contentColor) {
        this.contentColor = contentColor;
    }

    public String getIntroduceBg_top() {
        return this.introduceBg_top;
    }

    public void setIntroduceBg_top(String introduceBg_top) {
        this.introduceBg_top = introduceBg_top;
    }

    public String getIntroduceBg_bottom() {
        return this.introduceBg_bottom;
    }

    public void setIntroduceBg_bottom(String introduceBg_bottom) {
        this.introduceBg_bottom = introduceBg_bottom;
    }

    public String getIntroduceBg_color() {
        return this.introduceBg_color;
    }

    public void setIntroduceBg_color(String introduceBg_color) {
        this.introduceBg_color = introduceBg_color;
    }

    public String getContinue_btn_color() {
        return this.continue_btn_color;
    }

    public void setContinue_btn_color(String continue_btn_color) {
        this.continue_btn_color = continue_btn_color;
    }

    public int getToolGiftCount() {
        return this.toolGiftCount;
    }

    public void setToolGiftCount(int toolGiftCount) {
        this.toolGiftCount = toolGiftCount;
    }

    public boolean getFixToolGiftCount() {
        return this.fixToolGiftCount;
    }

    public void setFixToolGiftCount(boolean fixToolGiftCount) {
        this.fixToolGiftCount = fixToolGiftCount;
    }

    /**
     * Maps null to an empty string so callers can use the result without a check. The field keeps
     * null, and a direct read of signature still sees it.
     */
    public String getSignature() {
        return signature == null ? "" : signature;
    }


    public void setSignature(String signature) {
        this.signature = signature;
    }


    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public boolean getIsNewbiePic() {
        return this.isNewbiePic;
    }

    public void setIsNewbiePic(boolean isNewbiePic) {
        this.isNewbiePic = isNewbiePic;
    }

    public int getBonusId() {
        return this.bonusId;
    }

    public void setBonusId(int bonusId) {
        this.bonusId = bonusId;
    }

    public String getFinishPicUrl() {
        return this.finishPicUrl;
    }

    public void setFinishPicUrl(String finishPicUrl) {
        this.finishPicUrl = finishPicUrl;
    }

    public String getAudio1() {
        return this.audio1;
    }

    public void setAudio1(String audio1) {
        this.audio1 = audio1;
    }

    public String getAudio2() {
        return this.audio2;
    }

    public void setAudio2(String audio2) {
        this.audio2 = audio2;
    }

    public String getRelation() {
        return this.relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getAudios() {
        return this.audios;
    }

    public void setAudios(String audios) {
        this.audios = audios;
    }

    public String getAudioDomain() {
        return this.audioDomain;
    }

    public void setAudioDomain(String audioDomain) {
        this.audioDomain = audioDomain;
    }

    public String getCountryExclude() {
        return this.countryExclude;
    }

    public void setCountryExclude(String countryExclude) {
        this.countryExclude = countryExclude;
    }

    public String getEnterLocation() {
        return this.enterLocation;
    }

    public void setEnterLocation(String enterLocation) {
        this.enterLocation = enterLocation;
    }

    public String getProportion() {
        return this.proportion;
    }

    public void setProportion(String proportion) {
        this.proportion = proportion;
    }

    public int getSequence() {
        return this.sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getWeight() {
        return this.weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean getIsSocialVoteLike() {
        return this.isSocialVoteLike;
    }

    public void setIsSocialVoteLike(boolean isSocialVoteLike) {
        this.isSocialVoteLike = isSocialVoteLike;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }


    /**
     * Always returns NORMAL_ELEMENT (9), whatever the fields hold, so every ImgInfo shown directly
     * lands in view type 9. RECOMMEND_ELEMENT and isH5RecommendElement are not consulted here. A
     * wrapper such as LipstickMultipleItem supplies its own item type instead.
     */
    @Override
    public int getItemType() {
        return NORMAL_ELEMENT;
    }

}
