/*
 * Shows the signed-in user's library: a profile header with avatar, nickname, sync label and a
 * finished/total progress bar, a three-page pager of child work lists under a skinned tab strip,
 * and a settings popup that opens nested block-style and logout popups. initViews registers with
 * EventBus, starts a remote sync when logged in, loads the profile and counts, then builds the
 * pager. The sync job counts pending local records, uploads them in three stages while showing
 * done/total, then refreshes counts, stamps the sync time and posts events. EventBus codes 1013,
 * 1014 and 1026 trigger a time update, a reload plus resync, and opening settings. onAttach
 * requires a TemplateActivity host, whose window anchors every popup.
 */
package com.obtetro.coloringbynumber.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.obtetro.coloringbynumber.PaintByNumberApplication
import com.obtetro.coloringbynumber.activity.FeedbackActivity
import com.obtetro.coloringbynumber.activity.SkinActivity
import com.obtetro.coloringbynumber.activity.TemplateActivity
import com.obtetro.coloringbynumber.database.GreenDaoUtils
import com.obtetro.coloringbynumber.database.MessageEvent
import com.obtetro.coloringbynumber.logIn.ReportUtil
import com.obtetro.coloringbynumber.skin.SkinSettingText
import com.obtetro.coloringbynumber.skin.UserTitleSkinTabLayout
import com.obtetro.coloringbynumber.skin.plugin.SkinHelper
import com.obtetro.coloringbynumber.tools.EventUtils
import com.obtetro.coloringbynumber.view.ShadowTextView
import com.obtetro.coloringbynumber.view.UserWorkCountProgressView
import app.fragment.BaseLazyFragment
import app.fragment.UserWorkFragment
import app.fragment.UserWorkThemeFragment
import app.userwork.UserWorkFragment as FinishedWorkFragment
import app.popup.BlockStylePopup
import app.util.AppLog
import app.util.AppPrefs
import app.util.AppUtils
import app.util.ChannelUtils
import q3.DimensionConstants
import app.util.GameConfig
import config.ApiConfig
import account.AvatarTransformation
import com.bumptech.glide.Glide
import color.number.paint.book.pixel.art.draw.puzzle.picture.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * Implements View.OnClickListener so that one onClick handles all the settings-popup views
 * registered with `this`.
 */
class UserLibraryFragment : BaseLazyFragment(), View.OnClickListener {
    /**
     * The three popups are created on first use and then reused, so their views, listeners and
     * switch bindings are built only once per fragment instance.
     */
    private var settingPopup: PopupWindow? = null
    private var blockStylePopup: BlockStylePopup? = null
    private var logoutPopup: PopupWindow? = null
    /**
     * Kept so its visibility can be reset to the login state each time the settings popup opens,
     * and hidden straight after a confirmed logout.
     */
    private var logoutLayout: View?= null
    /**
     * Both child pages are kept as fields so handleBackPress can ask them about their own popups.
     */
    private var workFragment: UserWorkFragment? = null
    private var userWorkFragment: FinishedWorkFragment? = null
    private var skinHintView: View? = null
    private var updateHintView: View? = null
    private var upgradeAppView: View? = null
    private var templateActivity: TemplateActivity? = null
    /**
     * Number of pending local records counted at sync start, for example 3 stashed pictures, 2
     * changed products and 1 changed theme give 6; zero means nothing to sync.
     */
    private var remoteTotal = 0
    /**
     * Sum of the values emitted by the three upload flows; with the example above the label moves
     * from 0/6 toward 6/6.
     */
    private var remoteDone = 0
    /**
     * fragments and titles are parallel lists: index i of each is pager page i and its tab title.
     */
    private val fragments = ArrayList<BaseLazyFragment>()
    private val titles = ArrayList<String>()
    override fun getLayoutId(): Int {
        return R.layout.my_fragment
    }
    override fun isLoadOnResume(): Boolean {
        return false
    }
    override fun onResume() {
        super.onResume()
    }
    override fun initViews() {
        // Registration here is balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this)
        // The sync runs first; it only touches views through view?. lookups after its IO work, so
        // starting it before the pager exists is harmless.
        fetchRemoteData()
        reloadUserData()
        refreshPicCountState()

        requireView().findViewById<ImageView>(R.id.id_setting).setOnClickListener { showSettingPopup() }
        upgradeAppView = rootView.findViewById(R.id.fragment_upgrade_app_view)
        // The add order sets the page order: unfinished works, finished works, then themes; the
        // titles below are added in the same order.
        userWorkFragment = FinishedWorkFragment.newInstance()
        workFragment=UserWorkFragment.newInstance()
        fragments.add(workFragment!!)
        fragments.add(userWorkFragment!!)

        fragments.add(UserWorkThemeFragment.newInstance())
        titles.add(getString(R.string.string_unfinish))
        titles.add(getString(R.string.string_finish))
        titles.add(getString(R.string.string_99_61))
        // With three pages, a limit of 3 keeps every page attached, so switching tabs never
        // destroys a page.
        requireView().findViewById<ViewPager>(R.id.uw_view_pager).offscreenPageLimit = 3
        // Pages come from the prebuilt list rather than being created in getItem; with this
        // behavior only the visible page is resumed and the others stop at STARTED.
        requireView().findViewById<ViewPager>(R.id.uw_view_pager)?.adapter = object : FragmentStatePagerAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }
            override fun getCount(): Int {
                return fragments.size
            }
            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                super.destroyItem(container, position, `object`)
            }
        }
        val tabLayout = rootView.findViewById<UserTitleSkinTabLayout>(R.id.uw_tabs)
        tabLayout.setupWithViewPager(requireView().findViewById(R.id.uw_view_pager))
        tabLayout.setCustomView(titles)
        activity?.let {
            SkinHelper.instance.addSkinSupports(it, tabLayout)
        }
    }



    /**
     * 获取用户填色任务数据
     */
    private  fun fetchRemoteData() {
        // Runs only when getLoginState() returns 1; otherwise no upload happens and the completion
        // handler is never attached.
        if (ApiConfig.getLoginState()==1){
            remoteDone=0
            remoteTotal=0
            lifecycleScope.launch {
                try {
                  // The total is computed off the main thread from three queries, each null result
                  // counting as zero.
                  remoteTotal=  withContext(Dispatchers.IO) {
                        //获取本地的缓存任务个数：未完成任务+changeProduct+changeTheme
                        val stashPicSize = GreenDaoUtils.queryStashPic()?.size?: 0
                        val changeProductSize = GreenDaoUtils.queryChangeProduct()?.size?: 0
                        val themeProductSize = GreenDaoUtils.queryChangeTheme()?.size?: 0
                        stashPicSize + changeProductSize + themeProductSize
                    }
                    // With nothing pending the job ends at once, and the completion handler also
                    // sees zero and skips its refresh.
                    if(remoteTotal==0){
                        return@launch
                    }
                    // Shows 0/total before the first upload so the user sees the sync start.
                    view?.findViewById<ShadowTextView>(R.id.sync_time_tv)?.text=
                        String.format(
                            "数据同步中:\n%d/%d",
                            remoteDone,
                            remoteTotal
                        )
                    //查询本地历史任务，批量上传
                    withContext(Dispatchers.IO){
                        // First stage; each value the flow emits is added to remoteDone and the
                        // label is redrawn on the main thread. The stages run one after another
                        // because each withContext suspends until its flow has finished.
                        ReportUtil.readHistory().collect {
                            remoteDone+=it
                            withContext(Dispatchers.Main) {
                                view?.findViewById<ShadowTextView>(R.id.sync_time_tv)?.text=
                                    String.format(
                                        "数据同步中:\n%d/%d",
                                        remoteDone,
                                        remoteTotal
                                    )
                            }
                        }
                    }

                    //上传本地所有的填色任务
                    withContext(Dispatchers.IO){
                        // Second stage, uploading changed products in the same way.
                        ReportUtil.userWorkFlow(GreenDaoUtils.queryChangeProduct()).collect {
                            remoteDone+=it
                            withContext(Dispatchers.Main) {
                                view?.findViewById<ShadowTextView>(R.id.sync_time_tv)?.text=
                                    String.format(
                                        "数据同步中:\n%d/%d",
                                        remoteDone,
                                        remoteTotal
                                    )
                            }
                        }
                    }
                    //上传专题
                    withContext(Dispatchers.IO){
                        // Third stage, uploading changed themes.
                        ReportUtil.themeFlow(GreenDaoUtils.queryChangeTheme()).collect {
                            remoteDone+=it
                            withContext(Dispatchers.Main) {
                                view?.findViewById<ShadowTextView>(R.id.sync_time_tv)?.text=
                                    String.format(
                                        "数据同步中:\n%d/%d",
                                        remoteDone,
                                        remoteTotal
                                    )
                            }
                        }
                    }
                } catch (e: Exception) {
                   // An exception in any stage skips the remaining stages, leaves remoteDone at
                   // its partial value and is shown as a toast only while attached, then logged.
                   context?.let { Toast.makeText(it, e.message, Toast.LENGTH_SHORT).show() }
                    AppLog.logMessage("DEV==server==userLib",e.message)
                }
            }.invokeOnCompletion {
                if(remoteTotal==0){
                    return@invokeOnCompletion
                }
                // Refreshes counts, replaces the progress label with the current time, then posts
                // codes 1000, 1001 and 1012 for other subscribers.
                refreshPicCountState()
                updateSyncTime()
                EventBus.getDefault().post(MessageEvent<Any>(1000))
                EventBus.getDefault().post(MessageEvent<Any>(1001))
                EventBus.getDefault().post(MessageEvent<Any>(1012))

            }

        }
    }

    /**
     * Reloading user data is just a profile refresh, which also updates the sync label and counts.
     */
    private fun reloadUserData(){
        refreshProfile()
    }

    private fun getEmailContent(): String {
        // Fills the email_content string with a fixed version string, the OS release and the
        // device model.
        val content = getString(R.string.email_content, "1.0.2", Build.VERSION.RELEASE, Build.MODEL)
        return content
    }

    /**
     * Empty because all loading is started from initViews.
     */
    override fun loadData() {
    }


    private fun showSettingPopup() {
        // Everything here needs templateActivity, set in onAttach; without it the setting icon
        // does nothing.
        templateActivity?.let {
            EventUtils.trackEvent(it, "check_setting")
            // The view is built once; all listeners below are bound to that single view and
            // survive later openings.
            if (settingPopup == null) {
                val settingView = View.inflate(it, R.layout.setting, null)
                // The remove-ads row is hidden for restricted channels.
                if (ChannelUtils.isChannelRestricted(it)) {
                    settingView.findViewById<View>(R.id.remove_ads).visibility = View.GONE
                }
                settingPopup = PopupWindow(settingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                settingPopup?.animationStyle = R.style.anim_setting_pop

                updateHintView = settingView.findViewById(R.id.update_hint_view)
                skinHintView = settingView.findViewById(R.id.skin_hint_view)

                val copyrightInformationTextview: TextView = settingView.findViewById(R.id.id_copyright_layout)
               val feedbackTextview: TextView = settingView.findViewById(R.id.id_feedback_layout)
               val privacyTextview: TextView = settingView.findViewById(R.id.privacy_policy)
               val serviceTextview: TextView = settingView.findViewById(R.id.service_policy)

               val switchHideFinishPic: SwitchCompat = settingView.findViewById(R.id.switch_hide_finish_pic)
                val switchLongPressSelColor: SwitchCompat = settingView.findViewById(R.id.switch_long_press_color_sel)
                val blockSelSampleIv = settingView.findViewById<ImageView>(R.id.block_sel_sample_iv)
                // The preview image starts from the currently configured block resource.
                blockSelSampleIv.setImageResource(GameConfig.getBlockResByName(GameConfig.blockResName))
                settingView.findViewById<View>(R.id.rl_sel_block_bg).setOnClickListener {
                    showBlockStylePopup(blockSelSampleIv)
                }
                // Switches start from GameConfig, but their new values are written back only by
                // the dismiss listener, so toggling takes effect when the popup closes.
                switchHideFinishPic.isChecked = GameConfig.hideFinishPic
                switchLongPressSelColor.isChecked = GameConfig.longPressColorChange
                settingPopup?.setOnDismissListener(PopupDismissListener(switchHideFinishPic, switchLongPressSelColor))

                // Links open through ACTION_VIEW; the try blocks catch failures such as no app
                // being able to handle the URI.
                privacyTextview.setOnClickListener {
                    try {
                        val uri = Uri.parse("http://file.cdn.appvendor.example/happy_color/app/privacy-policy.html")
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                serviceTextview.setOnClickListener {
                    try {
                        val uri = Uri.parse("http://file.cdn.appvendor.example/happy_color/app/service-policy.html")
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                copyrightInformationTextview.setOnClickListener {
                    try {
                        // 创建一个 Uri 对象
                        val uri = Uri.parse("http://pbncdn.appvendor.example/Paint.ly_Copyright_Notice.html")
                        // 创建一个意图，使用 ACTION_VIEW 操作
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        // 启动浏览器 Activity
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                feedbackTextview.setOnClickListener {
                    FeedbackActivity.launch(templateActivity)
                }

               // These views route to onClick, which dispatches on view id.
               settingView.findViewById<View>(R.id.id_setting_x).setOnClickListener(this)
                settingView.findViewById<View>(R.id.id_upgrade_app_layout).setOnClickListener(this)
               val application = PaintByNumberApplication.getInstance()
                // The font is loaded from the application's assets when the popup is built and
                // applied to the two community buttons.
                val typeFace = Typeface.createFromAsset(application.assets, "Arial Rounded Bold.ttf")
               val goToDouyin = settingView.findViewById<TextView>(R.id.go_to_douyin)
               goToDouyin.typeface = typeFace
               goToDouyin.paint.isFakeBoldText = true
               goToDouyin.setOnClickListener(this)
               settingView.findViewById<View>(R.id.remove_ads).setOnClickListener(this)
               val goToQQ = settingView.findViewById<TextView>(R.id.go_to_qq)
               goToQQ.typeface = typeFace
               goToQQ.paint.isFakeBoldText = true
               goToQQ.setOnClickListener(this)
                val buttonIdSkin = settingView.findViewById<SkinSettingText>(R.id.id_skin_setting)
                // Clears the user red-dot flag before opening the skin screen.
                buttonIdSkin.setOnClickListener {
                    context?.let {
                        AppPrefs.setUserRedDot(it,false)
                        SkinActivity.start(it, false)
                    }
                }

                logoutLayout = settingView.findViewById(R.id.logoutTv)
                logoutLayout?.setOnClickListener {
                    showLogoutPopup()
                }

            }
            // Recomputed on every opening because the login state can change while the popup is
            // cached.
            if (ApiConfig.getLoginState()==1){
                logoutLayout?.visibility = View.VISIBLE
            }else{
                logoutLayout?.visibility = View.GONE
            }

            // Shown centered over the host window's decor view.
            templateActivity?.window?.decorView?.let { decorView ->
                settingPopup?.showAtLocation(decorView, Gravity.CENTER, 0, 0)
            }
        }
    }

    private fun showLogoutPopup(){
        // Returns early when detached, since inflation needs a context.
        val ctx = context ?: return
        if (logoutPopup == null) {
            val logoutView = View.inflate(ctx, R.layout.pop_logout, null)
            logoutPopup = PopupWindow(logoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Confirming logs out, reloads the profile, hides the logout row in the settings popup
            // underneath, then closes this popup.
            logoutView.findViewById<View>(R.id.logoutConfirmTv).setOnClickListener {
                ApiConfig.logout()
                reloadUserData()
                logoutLayout?.visibility = View.GONE
                logoutPopup?.dismiss()
            }
            logoutView.findViewById<View>(R.id.logoutCancelTv).setOnClickListener { logoutPopup?.dismiss() }
        }
        templateActivity?.window?.decorView?.let { decorView ->
            logoutPopup?.showAtLocation(decorView, Gravity.CENTER, 0, 0)
        }
    }

    private fun showBlockStylePopup(blockSelSampleIv: ImageView) {
        if (blockStylePopup == null) {
            // If context is null, the popup stays null and creation is retried on the next call.
            blockStylePopup = context?.let { BlockStylePopup(it) }
            // The preview view is passed only once, at creation; the settings view is also created
            // once, so it stays the same view.
            blockStylePopup?.setPreviewImageView(blockSelSampleIv)
        }
        templateActivity?.window?.decorView?.let { decorView ->
            blockStylePopup?.showFromAnchor(decorView)
        }
    }

    private fun updateSyncTime() {
        // Minute precision with a fixed locale; the label shows the time of this call, not a
        // stored sync time.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
       val syncTimeTv = view?.findViewById<ShadowTextView>(R.id.sync_time_tv)
        if (syncTimeTv != null) {
            syncTimeTv.text =
                String.format("上次数据同步时间:\n%s", sdf.format(System.currentTimeMillis()))
        }
    }

    override fun onClick(v: View) {
        // Unknown ids fall through every branch and are ignored.
        if (R.id.go_to_douyin == v.id) {
            AppUtils.openUrlOrApp(
                AppUtils.getApplication(), "com.ss.android.ugc.aweme",
                "https://v.douyin.com/ChWAGM/"
            )
        } else if (R.id.id_setting_x == v.id) {
            settingPopup?.dismiss()
        } else if (R.id.id_upgrade_app_layout == v.id) {
            // The upgrade row only shows a toast, and only while attached.
            if (templateActivity != null) {
                AppUtils.showShortToast(R.string.string_24)
            }
        } else if (R.id.remove_ads == v.id) {
            // Special users get a toast; others are sent to the host's store.
            if (AppPrefs.isSpecialUser(templateActivity)) {
                AppUtils.showShortToast("您已是VIP用户")
            } else {
                templateActivity?.showStoreAfterPurchase()
            }
        } else if (R.id.go_to_qq == v.id) {
            //调起qq
            AppUtils.joinQqGroup(context, AppPrefs.getQqGroup(), 1)
        }
    }

    /**
     * 刷新个人信息板块
     */
    private  fun refreshProfile() {
        // The avatar is loaded at a 66dp square and then transformed by AvatarTransformation.
        context?.let { ctx ->
            val iv=requireView().findViewById<ImageView>(R.id.profile_iv)
            Glide.with(ctx)
                .load(ApiConfig.getAvatarUrl())
                .override(AppUtils.dpToPx(ctx, 66f), AppUtils.dpToPx(ctx, 66f))
                .transform(AvatarTransformation(3f))
                .into(iv)
        }
        view?.findViewById<ShadowTextView>(R.id.nickname_tv)?.let {
            it.text=ApiConfig.getNickname()
        }
        // Also overwrites the sync label with the current time and refreshes the counts.
        updateSyncTime()
        refreshPicCountState()
    }
    override fun releaseRecycler() {
        // Forwarded to every child page, then the app bar is expanded with animation.
        for (i in fragments.indices) {
            fragments[i].releaseRecycler()
        }
        view?.findViewById<AppBarLayout>(R.id.user_abl)?.setExpanded(true, true)
    }

    /**
     * 切换游戏作品文件夹
     */
    @SuppressLint("CheckResult")
    fun changeLocation() {
        // Loads the first page of unfinished works (status 0); if empty the pager jumps to the
        // finished tab (1), otherwise to the unfinished tab (0).
        lifecycleScope.launch {
            val userWorkList = withContext(Dispatchers.IO) {
                 GreenDaoUtils.queryUserWork(0, DimensionConstants.PAGE_SIZE,0)
            }
            view?.findViewById<ViewPager>(R.id.uw_view_pager)
                ?.setCurrentItem(if (userWorkList.isEmpty()) 1 else 0)
        }


    }

    fun dismissSettingPopup() {
        // Dismisses only when showing.
        if (settingPopup?.isShowing == true) {
            settingPopup?.dismiss()
        }
    }

    /**
     * 更新作品状态数据
     */
    fun refreshPicCountState() {
        //显示作品进度
        lifecycleScope.launch {
            // Unfinished (status 0) and finished (status 1) works are counted separately off the
            // main thread.
            val unFinishCount = withContext(Dispatchers.IO) {
                GreenDaoUtils.queryUserWorkCount(0)
            }
            val finishCount = withContext(Dispatchers.IO) {
                GreenDaoUtils.queryUserWorkCount(1)
            }
            // For example 3 unfinished and 5 finished give the label 5/8 and progress 0.625.
            val totalCount = unFinishCount + finishCount
            val picCountTv = view?.findViewById<ShadowTextView>(R.id.picCountTv)
            if (picCountTv != null) {
                picCountTv.text =
                    String.format("%s/%s", finishCount, totalCount)
            }
            val picCountPv = view?.findViewById<UserWorkCountProgressView>(R.id.picCountPv)
            picCountPv?.progress = finishCount / totalCount.toFloat()
        }

    }
    /**
     * Delivered on the main thread so handlers can touch views directly.
     */
    @Subscribe( threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent<*>?) {
        if (messageEvent==null)return
        if (messageEvent.code == 1013) {
            updateSyncTime()
        }
        // Code 1014 reloads the profile and restarts the sync, resetting its counters.
        if (messageEvent.code == 1014){
            reloadUserData()
            fetchRemoteData()
        }
        if (messageEvent.code == 1026){
            showSettingPopup()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration lasts until the fragment itself is destroyed, which can outlive its view.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 系统返回键监听
     */
    fun handleBackPress(): Boolean {
        // Order matters: the block-style popup sits above settings, so it closes first; returning
        // true consumes the back press.
        if (blockStylePopup?.isShowing == true){
            blockStylePopup?.dismiss()
            return true
        }
        if (logoutPopup?.isShowing == true){
            logoutPopup?.dismiss()
            return true
        }
        // The unfinished-works page may consume the press itself.
        if (workFragment?.handleBackPress() == true){
            return true
        }
        if (userWorkFragment!=null){
            // Only checks the finished page's popup; while it shows, the press is consumed here.
            if (userWorkFragment!!.isPopupShowing()){
                return true
            }
        }
        // Settings closes last, only when nothing above it was open.
        if (settingPopup?.isShowing == true){
            settingPopup?.dismiss()
            return true
        }
        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host is not a TemplateActivity.
        templateActivity = context as TemplateActivity
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Writes the switch values back when the settings popup closes; event 1016 is posted only when
     * the hide-finished value actually changed, while the long-press value is always written.
     */
    private class PopupDismissListener(
        private val switchHideFinishPic: SwitchCompat,
        private val switchLongPressSelColor: SwitchCompat
    ) : PopupWindow.OnDismissListener {
        override fun onDismiss() {
            if (switchHideFinishPic.isChecked != GameConfig.hideFinishPic) {
                val hide = switchHideFinishPic.isChecked
                GameConfig.hideFinishPic = hide
                EventBus.getDefault().post(MessageEvent<Any>(1016))
            }
            GameConfig.longPressColorChange = switchLongPressSelColor.isChecked
        }
    }
}
