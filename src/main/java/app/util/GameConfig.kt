/*
 * Holds the app's persisted game settings as one singleton. Each property is delegated to a
 * preference helper from SPFDelegate with its default, and the file name comes from
 * getPreferenceFileName. The helper methods read those properties. randomTip draws from tips.
 * applyStoryPromotion copies a server config into the story fields, and isThemeEnabled then reads
 * two of those fields, so its answer depends on the last config applied.
 */
package app.util

import color.number.paint.book.pixel.art.draw.puzzle.picture.R
import com.obtetro.coloringbynumber.database.StoryPromotionConfig
import com.obtetro.coloringbynumber.logIn.SPFDelegate
import java.util.Random
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object GameConfig : SPFDelegate() {
    //涂图完成后是否隐藏完成图
    @JvmStatic
    var hideFinishPic by booleanPref(false)

    //此值仅用于预备,不要使用,后期使用下面的name来设置图片id
    @Deprecated("更新版本后,id值会变", ReplaceWith("blockResName"))
    var blockBgRes by intPref(R.drawable.grayblock)

    //设置图标背景名字 blue gray green grayblock pink purple
    @JvmStatic
    var blockResName by stringPref("grayblock")

    //true表示目前还没有托管过blockId
    @JvmStatic
    var firstInitBlocBgkRes by booleanPref(true)

    //是否开启长按切换颜色功能
    @JvmStatic
    var longPressColorChange by booleanPref(true)

    //年龄类型
    @JvmStatic
    var ageIndex by intPref(defaultValue = -1)

    //长按时选中的颜色索引
    @JvmStatic
    var longPressSelColorIndex by intPref()

    //长按提示相关的颜色数量
    @JvmStatic
    var showLongPressToastColorNum by intPref(defaultValue = 5)
    @JvmStatic
    var downLoadDYOmTime by intPref(defaultValue = 480)//这个是DYO下载的时间间隔

    @JvmStatic
    var installMillis by longPref()

    //是否显示了关注我们界面
    @JvmStatic
    var hasShowJoinUsWindow by booleanPref()

    //已经获得的奖励关注我们奖励
    @JvmStatic
    var joinUsGiftOwned by intPref()

    //是否应该显示福利界面?true表示应该显示
    @JvmStatic
    var showBonusFragment by booleanPref()

    //显示的tips
    @JvmStatic
    var tips by stringPref()
    //是否应该显示编辑页面浮动入口
    @JvmStatic
    var storyEditFloatIconEnabled by booleanPref()

// 编辑页面浮动图标下载链接
    @JvmStatic
    var storyEditFloatIconDownLoadUrl by stringPref()

// 编辑页面浮动图标显示位置
    @JvmStatic
    var storyEditFloatIconLocation by stringPref()

// 编辑页面浮动图标图片
    @JvmStatic
    var storyEditFloatIconUrl by stringPref()

// 故事首页弹框图片
    @JvmStatic
    var storyHomePopImg by stringPref()

// 故事首页弹窗是否可用
    @JvmStatic
    var storyHomePopEnabled by booleanPref()

// 故事首页弹窗跳转地址
    @JvmStatic
    var storyHomePopDownLoadUrl by stringPref()

// 故事首页故事地址
    @JvmStatic
    var storyHomeStoryUrl by stringPref()

    //是否显示故事涂色提示
    @JvmStatic
    var showStoryPaintToast by booleanPref(true)

    //最近更新的时间戳
    @JvmStatic
    var latestTimestamp by longPref()

    //是否第一次初始化服务器资源
    @JvmStatic
    var isFirstInitServerRes by booleanPref(true)

    //本地数据初始化标记
    @JvmStatic
    var isInitLocalData by booleanPref()

    //连续签到礼物的领取状态,0表示还没有领取
    @JvmStatic
    var signInGiftState by intPref()

    //主页打开之前为true
    @JvmStatic
    var launchFlag by booleanPref(true)

    //是否需要初始化新版新手引导
    @JvmStatic
    var isInitNewBiePic by booleanPref()

    //是否是新用户标识符
    @JvmStatic
    var isNewUserForNewPicInterface by booleanPref(false)

    /**
     * 获取色块背景
     */
    @JvmStatic
    fun getBlockResByName(name: String?): Int = when (name) {
        "purple" -> R.drawable.purple
        "grayblock" -> R.drawable.grayblock
        "blue" -> R.drawable.blue
        "gray" -> R.drawable.gray
        "pink" -> R.drawable.pink
        "green" -> R.drawable.green
        else -> R.drawable.grayblock//没有找到名字,返回默认名字背景
    }

    /**
     * Returns a tip based on the stored tips string; the default is used when tips is null or
     * empty.
     */
    @JvmStatic
    @JvmOverloads
    fun randomTip(default: String = "一时涂色一时爽，一直涂色一直爽"): String {
        var tmp = default
        tips?.let {
            if (it.isNotEmpty()) {
                // Caret-separated tips are picked at random: "a^b^c" splits into three parts and
                // returns one of them at index 0 to 2. A trailing caret such as "a^" adds an empty
                // part, which can be returned.
                tmp = if (it.contains("^")) {
                    val split = it.split("^")
                    // A new Random is created on every call, and nextInt(size) stays within the
                    // split list's indices.
                    split[Random().nextInt(split.size)]
                } else {
                    // Without a caret, the whole stored string is the single tip.
                    it
                }
            }
        }
        return tmp
    }

    /**
     * Supplies the preference file name "game_config_spf" to the SPFDelegate base.
     */
    override fun getPreferenceFileName(): String {
        return "game_config_spf"
    }

    /**
     * 应用推广配置
     * @param config 配置对象，为null时不做任何操作
     */
    @JvmStatic
    fun applyStoryPromotion(config: StoryPromotionConfig?) {
        // A null config changes nothing. Otherwise all eight story fields are overwritten together
        // from the config, so values that are not repeated in a later config are not kept.
        config?.let { cfg ->
            // 应用编辑页面浮动入口配置
            storyEditFloatIconDownLoadUrl = cfg.download_url
            storyEditFloatIconEnabled = cfg.float_icon_enabled
            storyEditFloatIconLocation = cfg.float_icon_location
            storyEditFloatIconUrl = cfg.float_icon_img

            // 应用故事首页弹窗配置
            storyHomePopImg = cfg.home_popup_img
            storyHomePopEnabled = cfg.home_popup_enabled
            storyHomePopDownLoadUrl = cfg.home_popup_download_url

            // 应用故事首页故事配置
            storyHomeStoryUrl = cfg.story_url
        }
    }

    /**
     * 判断指定的themeId在逗号分隔的配置中是否开启
     */
    @JvmStatic
    fun isThemeEnabled(themeId: String): Boolean {
        // 首先检查浮动图标是否启用
        if (!storyEditFloatIconEnabled) {
            return false
        }

        // Reads the delegated property once into a local, so the null-or-empty check and the
        // comparisons below all use the same value.
        val location = storyEditFloatIconLocation
        if (location.isNullOrEmpty()) {
            return false
        }

        // 先与整个location直接比较
        if (themeId.equals(location, ignoreCase = true)) {
            // A whole-string match, ignoring case, covers a location that holds a single theme id.
            return true
        }

        // 含逗号时按逗号分割locations字段，逐个比较
        if (location.contains(",")) {
            // Entries are not trimmed, so in "spring, summer" the second entry is " summer" and
            // does not match "summer". With "spring,summer", themeId "SUMMER" matches.
            val locations = location.split(",")
            return locations.any { themeId.equals(it, ignoreCase = true) }
        }
        // No comma and no whole-string match means the theme is off.
        return false
    }
}
