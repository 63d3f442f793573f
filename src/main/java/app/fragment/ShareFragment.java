/*
 * Shows a finished picture replaying from its SVG, and offers saving it, sharing it as a video,
 * setting it as wallpaper, liking and commenting, and, when opened from the user's works,
 * restarting or deleting the work. loadData reads the arguments and finds the ImgInfo record.
 * loadTemplateSvg then parses a local SVG, or downloads it first, on an IO thread and hands the
 * colour list to SharePathView on the main thread. Every share button sets shareType and asks for
 * storage permission; the picture is saved as a JPEG if missing, an MP4 is reused or recorded, and
 * shareFile acts on shareType. onDestroyView disposes the latest subscription, recycles the view's
 * bitmaps and tells the listener.
 */
package app.fragment;

import com.permissionx.guolindev.PermissionX;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.material.snackbar.Snackbar;
import com.obtetro.coloringbynumber.PaintByNumberApplication;
import com.obtetro.coloringbynumber.activity.BaseActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.jsonBean.BaseCommentBean;
import com.obtetro.coloringbynumber.jsonBean.CommentBean;
import com.obtetro.coloringbynumber.jsonBean.PostBody;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.SharePathView;
import com.priletec.ads.AdController;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhpan.bannerview.BannerViewPager;

import com.airbnb.lottie.LottieCompositionFactory;

import ads.AdEligibility;
import app.adapter.BannerIndicator;
import app.adapter.CommentViewHolder;
import app.config.ApiClient;
import app.listener.ShareListener;
import config.ApiConfig;
import app.popup.LoadProgressDialog;
import app.popup.VideoSaveProgressPopup;
import t4.PaintColorList;
import app.util.AbTestConfig;
import app.util.AppLog;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.ChannelUtils;
import app.util.DouyinShare;
import app.util.FileShareUtils;
import app.util.FileUtils;
import app.util.MediaScanner;
import app.util.SettingsStore;
import app.util.SvgParser;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.Observable;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ShareFragment extends BaseLazyFragment implements View.OnClickListener {
    /**
     * Template record found in loadData, by id first and then by name; while it is null most click
     * handlers do nothing.
     */
    private ImgInfo imgInfo;
    /**
     * Anchor view for the progress popup, the watermark popup and the settings snackbar.
     */
    private RelativeLayout rootView2;
    private TextView joinCommentTv;
    private LottieAnimationView flowerAnimation;
    private SharePathView sharePathView;
    private BannerViewPager<CommentBean, CommentViewHolder> commentBanner;
    /**
     * Comment page address; it stays null unless the subject-info response has a non-empty
     * detail_url, and until then tapping join_comment forwards nothing.
     */
    private String detailUrl;
    private ImageView lightIv;
    private ImageView likeIv;
    /**
     * Starts as the argument value, then loadData replaces it with the id string or the record's
     * name; it is the base name for the SVG, .jpg and .mp4 files.
     */
    private String templateName;
    /**
     * SVG size from the arguments, used to size SharePathView and to test the wallpaper aspect
     * ratio.
     */
    private int svgHeight;
    private int svgWidth;
    /**
     * Mirrors the stored vote flag; postVote reads it before the click handler flips it.
     */
    private boolean liked;
    private boolean isStory;
    private RelativeLayout pathLayout;
    private LinearLayout socialLayout;
    private LinearLayout wallpaperLayout;
    private PopupWindow watermarkPopup;
    private ImageView watermarkIv;
    /**
     * Created only in showProgressPopup; logEvents uses it without a null check, so that popup
     * must have been shown first.
     */
    private MediaScanner messageHelper;
    private VideoSaveProgressPopup progressPopup;
    Handler handler = new Handler();
    private Snackbar snackbar;
    /**
     * Holds only the most recent SVG-loading subscription, overwritten by each onSubscribe, so
     * only that one is disposed in onDestroyView.
     */
    private Disposable disposable;
    /**
     * Chosen share action: 1 save, 2 system share of the MP4, 3 share through DouyinShare; set in
     * onClick before requestSharePermission and read later by shareFile.
     */
    private int shareType;
    private ShareListener listener; //分享监听
    private RelativeLayout restartLayout;
    private RelativeLayout deleteLayout;
    /**
     * Read from the arguments in initViews; loadData also reads it, so initViews must have bound
     * it by then.
     */
    private boolean fromUserWork = false;
    private LoadProgressDialog loadingDialog;
    /**
     * Time of the last accepted voice-button tap, used for the 300 ms debounce in
     * setupVoicePlayer.
     */
    private long lastClickTime;

    public ShareFragment() {
    }

    /**
     * Packs every value into the arguments bundle; loadData, initViews and onCreateAnimation read
     * them back under the same keys.
     */
    public static ShareFragment newInstance(long templateId, String templateName, int svgW, int svgH, boolean isTheme,boolean isStory, boolean fromUserWork) {
        Bundle args = new Bundle();
        args.putLong("templateId",templateId);
        args.putString("templateName",templateName);
        args.putInt("svgWidth",svgW);
        args.putInt("svgHeight",svgH);
        args.putBoolean("isTheme", isTheme);
        args.putBoolean("isStory", isStory);
        args.putBoolean("fromUserWork", fromUserWork);
        ShareFragment shareFragment = new ShareFragment();
        shareFragment.setArguments(args);
        return shareFragment;
    }
    /**
     * Hides the overlay and sets the subscription flag on the path view, the same switch
     * loadTemplateSvg uses for special users and restricted channels.
     */
    private void hideWatermark(){
        if (watermarkIv != null) {
            watermarkIv.setVisibility(View.GONE);
        }
        if (sharePathView != null) {
            sharePathView.setUserSubscription(true);
        }
    }
    /**
     * Asks the view for a bitmap, writes it as a JPEG named after templateName, then recycles it,
     * so the bitmap is unusable afterwards and each call needs a new one from the view.
     */
    private void saveTemplateBitmap(){
        if(sharePathView != null){
            Bitmap templateBitmap = sharePathView.getTemplateBitmap();
            if (templateBitmap != null) {
                FileShareUtils.saveJpeg(templateBitmap, templateName);

            }
            if(templateBitmap != null && !templateBitmap.isRecycled()){
                templateBitmap.recycle();
            }
        }
    }
    /**
     * After write permission is granted, the JPEG is made if missing, then an existing MP4 is
     * shared at once or a new one is recorded, with sharing left to the recording listener.
     */
    private void requestSharePermission() {
        PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request((boolean allGranted, List<String> grantedList, List<String> deniedList) -> {
                    if(allGranted){
                        // Writes the image only when the file is absent, so an earlier save is
                        // never overwritten.
                        File file = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/", templateName + ".jpg");
                        if(!file.exists()){
                            saveTemplateBitmap();
                        }
                        // Same folder and base name as the image; if the video already exists no
                        // recording is made and shareFile runs straight away.
                        File videoFile =  new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/", templateName + ".mp4");
                        if(videoFile.exists()){
                            shareFile();
                        }else {
                            // The popup must come first because it creates messageHelper;
                            // createAppFolder makes the output folder before the recorder writes
                            // into it.
                            showProgressPopup();
                            FileUtils.createAppFolder();
                            if(sharePathView != null){
                                sharePathView.setVideoFileName(templateName);
                                // The listener is given this fragment, so it can reach the
                                // package-visible setProgress, dismissProgressPopup, shareFile and
                                // logEvents.
                                sharePathView.startVideoRecording(new SharePathListener(this));
                            }
                        }
                    }else {
                        // Any denied permission leads here, even if others were granted.
                        showSettingsSnackbar();
                    }
                });
    }
    /**
     * Passes each string to messageHelper.scanFile, but only when the application exists and the
     * argument count is even; for example two paths are scanned and three are skipped.
     */
    void logEvents(String... events) {
        if(AppUtils.getApplication() != null){
            if(events != null && events.length %2 == 0){
                for (String event:events) {
                    messageHelper.scanFile(event, null);
                }
            }
        }
    }
    /**
     * Forwards to the progress popup and does nothing if it was never shown.
     */
    void setProgress(int progress){
        if(progressPopup != null){
            progressPopup.setProgress(progress);
        }
    }

    /**
     * The reference is kept so dismissLoadingDialog can close the dialog from either result of the
     * download.
     */
    private void showLoadingDialog() {
        loadingDialog = LoadProgressDialog.getInstance();
        loadingDialog.show(getChildFragmentManager(), "loadProgressDialog");
    }

    private void updateLikeIcon(){
        if(liked){
            likeIv.setImageResource(R.drawable.icon_share_like_vote);
        }else {
            likeIv.setImageResource(R.drawable.icon_share_like);
        }
    }
    /**
     * Does nothing while a snackbar is showing; the snackbar is built once and reused, so its
     * action keeps the activity captured on first use.
     */
    private void showSettingsSnackbar(){
        if(snackbar != null && snackbar.isShown()){
            return;
        }
        Activity activity = getActivity();
        if(activity != null){
            if(snackbar == null){
                snackbar = Snackbar.make(rootView2, "点击前往设置", Snackbar.LENGTH_LONG).setAction("设置", v -> {
                    openAppSettings(activity);
                });
            }
            snackbar.show();
        }

    }
    /**
     * Logs the trigger, then plays a rewarded video if one is ready and otherwise shows a toast;
     * the watermark popup is dismissed before playback starts.
     */
    private void showRewardAd(){
        if(context == null){
            return;
        }
        EventUtils.trackRewardTrigger(context,"watermark");
        AppUtils.trackAdjustEvent("882kak");
        if(AdEligibility.isRewardReady((AppCompatActivity) context)){
            dismissWatermarkPopup();
            AdController.instance().showRewardVideo((AppCompatActivity) context, new AdController.VideoAdListener() {
                @Override
                public void onOpen() {
                    //启动视频流程
                    EventUtils.trackRewardPlay(context);
                }

                // Closing the video also hides the watermark, so it goes even when playback was
                // not finished.
                @Override
                public void onClose() {
                    //关闭视频流程
                    hideWatermark();
                    EventUtils.trackRewardImpression(context,"watermark");
                }

                // Only full completion increments the watch count; the context check skips
                // everything if the fragment has been detached.
                @Override
                public void omComplete() {
                    //奖励视频播放完成
                    if(context != null){
                        hideWatermark();
                        EventUtils.trackRewardImpression(context,"watermark");
                        EventUtils.trackRewardCallback(context,"watermark");

                        // Reads the stored user properties, adds one to the watch count and
                        // reports the new value, e.g. 4 becomes 5.
                        UserPropertyBean propertyBean = GreenDaoUtils.queryUserPropertyBean();
                        propertyBean.setReward_watched(propertyBean.getReward_watched() + 1);

                        EventUtils.setUserProperties(context,"reward_watched", propertyBean.getReward_watched());
                    }
                }
            });
        }else {
            AppUtils.showShortToast(PaintByNumberApplication.getInstance().getString(R.string.light_text));
        }
    }
    /**
     * Makes messageHelper on first use and a new popup each call, anchored at the top-left of
     * rootView2.
     */
    private void showProgressPopup() {
        if(messageHelper == null){
            messageHelper = new MediaScanner(context);
        }
        progressPopup = new VideoSaveProgressPopup(context);
        progressPopup.showAtLocation(rootView2, Gravity.NO_GRAVITY, 0, 0);
    }
    /**
     * Opens this app's details page in system settings; if starting it throws, the general
     * settings screen opens instead.
     */
    private void openAppSettings(Activity activity){
        try{
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package",activity.getPackageName(),null));
            activity.startActivity(intent);
        }catch (Exception exception){
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
    /**
     * Runs after the files exist. Type 1 only confirms the save; type 2 opens the system share for
     * the MP4; type 3 shares the MP4 if the target app is installed and otherwise shows a toast.
     * Any other value does nothing.
     */
    void shareFile(){
        if(context == null){
            return;
        }
        switch (shareType){
            case 1:
                AppUtils.showShortToast(R.string.saved);
                break;
            case 2:
                if (imgInfo != null) {
                    EventUtils.trackEvent(getActivity(), "tap_share", EventUtils.buildPicProperties(imgInfo));
                }
                File videoFile =  new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/", templateName + ".mp4");
                if(videoFile.exists()){
                    String filePath = videoFile.getAbsolutePath();
                    FileShareUtils.shareVideo(context,"","",filePath);
                }
                break;
            case 3:
                if (imgInfo != null) {
                    EventUtils.trackEvent(context, "tap_share", EventUtils.buildPicProperties(imgInfo));
                }
                if(AppUtils.isAppInstalled(AppUtils.getApplication(),"com.ss.android.ugc.aweme")){
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Paint By Number/", templateName + ".mp4");
                    if(file.exists()){
                        String filePath = file.getAbsolutePath();
                        DouyinShare.shareToDouyin(context, filePath, "video", null);
                    };
                }else {
                    AppUtils.showShortToast("请安装抖音");
                }
                break;
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_share;
    }

    @Override
    public boolean isLoadOnResume() {
        return false;
    }

    /**
     * Reads the arguments, finds the record, sets file names, starts SVG loading and decides which
     * buttons show. It stops early, leaving the artwork empty, if there are no arguments or no
     * record is found.
     */
    @Override
    public void loadData() {
        if(getArguments() == null){
            return;
        }
        isStory = getArguments().getBoolean("isStory", false);
        boolean isTheme = getArguments().getBoolean("isTheme", false);
        // The default of -1 is used when the key is missing, and the name lookup below then
        // decides.
        long templateId = getArguments().getLong("templateId", -1);
        templateName = getArguments().getString("templateName");
        svgWidth = getArguments().getInt("svgWidth");
        svgHeight = getArguments().getInt("svgHeight");
        // If the lookup by id fails, it tries the name lookup, which needs a non-empty name.
        imgInfo = GreenDaoUtils.queryTemplateById(templateId);
        if (imgInfo == null && !TextUtils.isEmpty(templateName)) {
            imgInfo = GreenDaoUtils.queryTemplate(templateName);
        }
        if (imgInfo == null) {
            return;
        }
        // From here on templateName names the cached files: the numeric id for users this flag
        // marks as new, otherwise the record's name.
        if (AppPrefs.isNewUser220()) {
            templateName = String.valueOf(templateId);
        } else {
            templateName = imgInfo.getName();
        }

        // Needs imgInfo and the final templateName, so it must stay after the lines above.
        loadTemplateSvg();
        boolean isShowSocialShareBtn = true;
        // Reads as (!isTheme && !isStory) || setting; e.g. a theme picture is shown only when the
        // setting is on, and outside test group 1 nothing social is shown.
        if (AbTestConfig.getSocialTestGroup() == 1) {
            if (!isTheme && !isStory || SettingsStore.isShowThemeAndStoryShareBtn()) {
                socialLayout.setVisibility(View.VISIBLE);
                socialLayout.setOnClickListener(this);
                loadSubjectInfo();
                liked = imgInfo.getIsSocialVoteLike();
                updateLikeIcon();
            } else {
                rootView.findViewById(R.id.ll_comment).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_like).setVisibility(View.GONE);
                socialLayout.setVisibility(View.GONE);
                isShowSocialShareBtn = false;
            }
        } else {
            rootView.findViewById(R.id.ll_comment).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_like).setVisibility(View.GONE);
            socialLayout.setVisibility(View.GONE);
            isShowSocialShareBtn = false;
        }
        // Float division: 1080x1920 gives 1.78 and shows the wallpaper option, 1000x1000 gives 1.0
        // and hides it; a width of 0 with positive height gives Infinity, which also shows it.
        if((float) svgHeight / svgWidth > 1.7f){
            wallpaperLayout.setVisibility(View.VISIBLE);
            wallpaperLayout.setOnClickListener(this);
            // When the social button is visible, the rl_share_douyin button is hidden next to the
            // wallpaper option.
            if (isShowSocialShareBtn) {
                rootView.findViewById(R.id.rl_share_douyin).setVisibility(View.GONE);
            }
        }
        else {
            wallpaperLayout.setVisibility(View.GONE);
        }
        // In user-work mode with the social button visible, rl_share_douyin is hidden too.
        if(fromUserWork && isShowSocialShareBtn){
            rootView.findViewById(R.id.rl_share_douyin).setVisibility(View.GONE);
        }
        // Voice buttons exist only for stories; otherwise the whole row is hidden.
        if(isStory){
            setupStoryVoices();
        }else {
            rootView.findViewById(R.id.story_voice_ll).setVisibility(View.GONE);
        }
    }
    /**
     * Theme status comes from a leading "t" in the record's name, not from the argument. It drops
     * the watermark for special users or restricted channels, sizes the view from the SVG ratio,
     * and then parses or downloads the SVG.
     */
    private void loadTemplateSvg(){
        boolean isTheme = imgInfo.getName().startsWith("t");

        // 会员用户关闭水印操作
        if(AppPrefs.isSpecialUser(context)){
            sharePathView.setUserSubscription(true);
            watermarkIv.setVisibility(View.GONE);
        }else if(ChannelUtils.isChannelRestricted(context)){
            sharePathView.setUserSubscription(true);
            watermarkIv.setVisibility(View.GONE);
        }
        //根据SVG的宽高调整SharePathView的尺寸
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) pathLayout.getLayoutParams();
        // Portrait art keeps a fixed height and scales the width by the SVG ratio, with the margin
        // taken out before scaling and added back after.
        if(svgHeight > svgWidth){
            lp1.topMargin = (int) (getResources().getDimension(R.dimen.dp_26));
            float mr = getResources().getDimension(R.dimen.dp_16);
            float height = getResources().getDimension(R.dimen.dp_370);
            // At density 1 (height 370, margin 16), a 600x1000 SVG gives (370 - 16) / 1000 * 600 +
            // 16 = 228.4, cast to 228 px wide.
            float w =(height - mr) / svgHeight * svgWidth + mr;
            sharePathView.getLayoutParams().width =(int) w;
            sharePathView.getLayoutParams().height =(int) height;
        }else {
            lp1.topMargin = (int) (getResources().getDimension(R.dimen.dp_64));
            sharePathView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.dp_278);
            sharePathView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.dp_278);
        }
        // 本地已有SVG文件时直接解析，否则先下载再解析
        if(AppUtils.hasSvgFile(templateName, isTheme)){
            sharePathView.setTextureBackground(isTheme,context,templateName);
            Observable.just(templateName)
                    .map(name -> {
                        // The static running flag is set before each parse in both branches.
                        SvgParser.running=true;
                        PaintColorList colorList = new PaintColorList();
                        colorList.setIsTheme(isTheme);
                        SvgParser.parseSvg(colorList, templateName, true);
                        return colorList;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<PaintColorList>() {
                        @Override
                        public void onNext(PaintColorList colorList) {
                            // The flower animation is checked for null but the path view is not;
                            // both come from initViews.
                            if (getFlowerAnimation() != null) {
                                getFlowerAnimation().setAnimation("lottie_flower.json");
                                getFlowerAnimation().playAnimation();
                            }
                            getSharePathView().setSvgEntity(colorList);
                            getSharePathView().startAnimation();
                            getSharePathView().invalidate();
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            // Stored so onDestroyView can stop the parse if the view goes away
                            // first.
                            ShareFragment.this.disposable = d;
                        }

                        @Override
                        public void onError(Throwable tr) {
                            // A file that fails to parse is deleted, so the next visit takes the
                            // download branch; the error is shown and reported.
                            File file = new File(AppUtils.getSvgFilePath(getTemplateName(), isTheme));
                            if(file.exists()){
                                file.delete();
                            }
                            AppUtils.showLongToast(R.string.pares_svg_err);
                            CrashReport.postCatchedException(tr);
                        }

                        @Override
                        public void onComplete() {
                            
                        }
                    });

        }else {
            // Download branch: the dialog is dismissed in both onNext and onError.
            showLoadingDialog();
            // 下载SVG数据流并写成本地文件
            ApiClient.getInstance().downloadFile(imgInfo.getContentUrl())
                    .subscribeOn(Schedulers.io())
                    .map(ResponseBody::byteStream)
                    .map(stream -> {
                        // 首先通过输入流将SVG写到文件里
                        SvgParser.running=true;
                        FileUtils.writeStreamToFile(templateName,stream, isTheme);
                        PaintColorList colorList = new PaintColorList();
                        colorList.setIsTheme(isTheme);
                        SvgParser.parseSvg(colorList, templateName, true);
                        return colorList;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<PaintColorList>() {
                        @Override
                        public void onNext(PaintColorList colorList) {
                            // Here the texture background is set only after the file has been
                            // written and parsed.
                            getSharePathView().setTextureBackground(isTheme,context,getTemplateName());
                            if (getFlowerAnimation() != null) {
                                getFlowerAnimation().setAnimation("lottie_flower.json");
                                getFlowerAnimation().playAnimation();
                            }
                            getSharePathView().setSvgEntity(colorList);
                            getSharePathView().startAnimation();
                            getSharePathView().invalidate();
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onError(Throwable tr) {
                            // Unlike the local branch, no file is deleted on failure.
                            dismissLoadingDialog();
                            AppLog.logError(tr.getMessage());
                            AppUtils.showLongToast(R.string.pares_svg_err);
                            CrashReport.postCatchedException(tr);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            ShareFragment.this.disposable=d;
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }
    /**
     * Binds the views, starts the spinning light and sets user-work or normal mode; loadData uses
     * the views and flag set here.
     */
    @Override
    public void initViews() {
        joinCommentTv = rootView.findViewById(R.id.join_comment);
        wallpaperLayout = rootView.findViewById(R.id.rl_set_wallpaper);
        watermarkIv = rootView.findViewById(R.id.iv_watermark);
        rootView2 = rootView.findViewById(R.id.rl_view);
        socialLayout = rootView.findViewById(R.id.rl_social);
        pathLayout = rootView.findViewById(R.id.rl_path);
        flowerAnimation = rootView.findViewById(R.id.lottie_flower);
        sharePathView = rootView.findViewById(R.id.share_path_view);
        commentBanner = rootView.findViewById(R.id.banner_comment);
        lightIv = rootView.findViewById(R.id.iv_light);
        likeIv = rootView.findViewById(R.id.iv_like);
        rootView.findViewById(R.id.iv_play).setOnClickListener(this);
        // One full turn about the view's centre every 5.5 s, at linear speed, repeating without
        // end.
        RotateAnimation rotateAnimation = new RotateAnimation(0f,360f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(5500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setStartOffset(1);
        lightIv.setAnimation(rotateAnimation);
        TextView next = rootView.findViewById(R.id.share_next_tv);
        // A missing arguments bundle leaves fromUserWork false, i.e. normal mode.
        if (getArguments() != null) {
            fromUserWork = getArguments().getBoolean("fromUserWork");
        }
        // User-work mode shows restart and delete, hides local share and relabels the next button,
        // which onClick then uses as a video share. Each confirm overlay's cancel hides it, and
        // its OK goes to onClick.
        if (fromUserWork) {
            restartLayout = rootView.findViewById(R.id.pop_restart);
            deleteLayout = rootView.findViewById(R.id.pop_delete);
            LinearLayout restartView = rootView.findViewById(R.id.rl_restart);
            restartView.setVisibility(View.VISIBLE);
            restartView.setOnClickListener(this);
            LinearLayout deleteView = rootView.findViewById(R.id.rl_delete);
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(this);
            rootView.findViewById(R.id.rl_share_local).setVisibility(View.GONE);
            next.setText("分享");
            rootView.findViewById(R.id.tv_uw_restart_cancel).setOnClickListener(v -> {
                restartLayout.setVisibility(View.GONE);
            });
            rootView.findViewById(R.id.delete_cancel_tv).setOnClickListener(v -> {
                deleteLayout.setVisibility(View.GONE);
            });
            rootView.findViewById(R.id.tv_uw_restart_ok).setOnClickListener(this);
            rootView.findViewById(R.id.delete_ok_tv).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.rl_restart).setVisibility(View.GONE);
            rootView.findViewById(R.id.rl_delete).setVisibility(View.GONE);
            rootView.findViewById(R.id.rl_share_local).setOnClickListener(this);
            next.setText("继续");
        }
        rootView.findViewById(R.id.share_cancel_iv).setOnClickListener(this);
        rootView.findViewById(R.id.rl_save).setOnClickListener(this);
        rootView.findViewById(R.id.rl_share_douyin).setOnClickListener(this);
        rootView.findViewById(R.id.ll_like).setOnClickListener(this);
        joinCommentTv.setOnClickListener(this);
        rootView.findViewById(R.id.iv_watermark).setOnClickListener(this);
        next.setOnClickListener(this);
        rootView2.setOnClickListener(this);
    }


    @Override
    public void releaseRecycler() {
    }

    /**
     * Every click on this screen and its popups comes here; nothing happens once the fragment has
     * lost its context.
     */
    @Override
    public void onClick(View v) {
        if(context == null){
            return;
        }
        switch (v.getId()) {
            case R.id.iv_watermark:
                if (imgInfo != null) {
                    showWatermarkPopup();
                }
                break;
            case R.id.remove_water_mark_dismiss_iv:
                dismissWatermarkPopup();
                break;
            case R.id.rl_save:
                if (imgInfo != null) {
                    shareType =1;
                    requestSharePermission();
                }
                break;
            case R.id.remove_water_mark_rl:
                showRewardAd();
                break;
            // postVote reads liked before the flip, so an unliked picture sends type 2 and a liked
            // one type 1. The flag is then flipped, stored and drawn whatever the request's
            // result.
            case R.id.ll_like:
                if (imgInfo != null) {
                    postVote();
                    liked = !liked;
                    imgInfo.setIsSocialVoteLike(liked);
                    // 修改本地数据库的图片点赞状态
                    GreenDaoUtils.updateTemplate(imgInfo);
                    updateLikeIcon();
                }
                break;
            case R.id.share_cancel_iv:
                if (listener != null) {
                    listener.onShareClose();
                }
                break;
            // Logs the tap and raises the stored discuss count; the listener gets the page only
            // once subject info has supplied detailUrl.
            case R.id.join_comment:
                if (imgInfo != null && context != null) {
                    EventUtils.trackEvent(context,"tap_social_discuss","pic_id",imgInfo.getName());
                    int socialDiscussNum =  SettingsStore.incrementSocialDiscussNum();
                    EventUtils.setUserProperties(context,"social_discuss_num",socialDiscussNum);
                    EventUtils.trackEvent(context, "tap_social", EventUtils.buildPicProperties(imgInfo));
                    if (listener != null) {
                        if(!TextUtils.isEmpty(detailUrl)){
                            listener.onCommentClick(detailUrl);
                        }
                    }
                }
                break;
            // The wallpaper is set on an IO thread. From API 24 the overload with FLAG_SYSTEM is
            // used, so only the system (home) wallpaper changes. Errors go to the empty onError,
            // so only success shows the toast.
            case R.id.rl_set_wallpaper:
                Observable.just("")
                        .map(s -> {
                            WallpaperManager wm = WallpaperManager.getInstance(context);
                            if(sharePathView != null){
                                if(sharePathView.getTextureBgBitmap() != null){
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        wm.setBitmap(sharePathView.getTextureBgBitmap(),null,true,WallpaperManager.FLAG_SYSTEM);
                                    } else {
                                        wm.setBitmap(sharePathView.getTextureBgBitmap());
                                    }
                                }
                            }
                            return s;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>(){

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(String s) {
                                if(getImgInfo() != null){
                                    EventUtils.trackEvent(context,"SetWallpaper",EventUtils.buildPicProperties(getImgInfo()));
                                }
                                Toast.makeText(context,"设置成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                break;
            case R.id.rl_social:
                if (imgInfo != null) {
                    EventUtils.trackEvent(context, "tap_social", EventUtils.buildPicProperties(imgInfo));
                    if (listener != null) {
                        listener.onSocialClick(imgInfo.getName());
                    }
                }
                break;
            case R.id.iv_play:
                if (sharePathView != null && imgInfo != null) {
                    sharePathView.startAnimation();
                }
                break;
            // In user-work mode this button shares the video; otherwise it asks the listener to go
            // on.
            case R.id.share_next_tv:
                if (fromUserWork && imgInfo != null) {
                    shareType =2;
                    requestSharePermission();
                } else if (listener != null) {
                    listener.onNextClick();
                }
                break;
            // Restart: debounced; the work record and its saved paint file are removed and the
            // picture's progress is reset with the subscription-used flag set to 1. Two refresh
            // events are posted, the work is reopened in the painting tool and this screen closes.
            case R.id.tv_uw_restart_ok:
                if (AppUtils.isFastRepeatClick()) {
                    return;
                }
                UserWork work = GreenDaoUtils.queryProductByImgInfo(imgInfo);
                if (work == null) {
                    AppUtils.showShortToast("貌似出现了问题.");
                    return;
                }
                GreenDaoUtils.deleteUserWork(work);
                // The file path is the app files folder plus the work's display name followed
                // directly by "paint".
                new File(AppUtils.getApplication().getFilesDir().getAbsolutePath() + "/" + AppUtils.getWorkDisplayName(work) + "paint").delete();
                if (imgInfo != null) {
                    imgInfo.setIsSubscriptionUsed(1);
                    imgInfo.setPaintProgress(0.0f);
                    imgInfo.setIsPainted(0);
                    imgInfo.setToolGiftCount(-1);
                    imgInfo.setEnterLocation("my");
                    GreenDaoUtils.updateTemplate(imgInfo);
                }
                EventBus.getDefault().post(new MessageEvent<>(1000));
                EventBus.getDefault().post(new MessageEvent<>(1002));
                AppUtils.openWorkToolPath(context, work, false, "normal");
                if (listener != null) {
                    listener.onShareClose();
                }
                break;
            // Delete does the same cleanup as restart but sets the subscription-used flag to 0,
            // leaves the entry location alone and does not reopen the work.
            case R.id.delete_ok_tv:
                if (AppUtils.isFastRepeatClick()) {
                    return;
                }
                work = GreenDaoUtils.queryProductByImgInfo(imgInfo);
                if (work == null) {
                    AppUtils.showShortToast("貌似出现了问题.");
                    return;
                }
                GreenDaoUtils.deleteUserWork(work);
                new File(AppUtils.getApplication().getFilesDir().getAbsolutePath() + "/" + AppUtils.getWorkDisplayName(work) + "paint").delete();
                if (imgInfo != null) {
                    imgInfo.setIsSubscriptionUsed(0);
                    imgInfo.setPaintProgress(0.0f);
                    imgInfo.setIsPainted(0);
                    imgInfo.setToolGiftCount(-1);
                    GreenDaoUtils.updateTemplate(imgInfo);
                }
                EventBus.getDefault().post(new MessageEvent<>(1000));
                EventBus.getDefault().post(new MessageEvent<>(1002));
                if (listener != null) {
                    listener.onShareClose();
                }
                break;
            case R.id.rl_restart:
                if (restartLayout != null && imgInfo != null) {
                    restartLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_delete:
                if (deleteLayout != null && imgInfo != null) {
                    deleteLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_share_douyin:
                if (imgInfo != null) {
                    shareType =3;
                    requestSharePermission();
                }
                break;
            case R.id.rl_share_local:
                if (imgInfo != null) {
                    shareType =2;
                    requestSharePermission();
                }
                break;
        }
    }

    /**
     * Shows one voice frame per audio URL, limited by how many frames the layout holds; with 3
     * URLs and 2 frames only the first two are bound. Each frame's second child must be an
     * ImageView.
     */
    private void setupStoryVoices() {
        ViewGroup voiceGroup = rootView.findViewById(R.id.story_voice_ll);
        if (hasAudio(imgInfo)) {
            int audioCount = getAudioUrls(imgInfo).length;
            int frameCount = voiceGroup.getChildCount();
            for (int i = 0; i < audioCount; i++) {
                if (i < frameCount) {
                    FrameLayout frameLayout = (FrameLayout) voiceGroup.getChildAt(i);
                    frameLayout.setVisibility(View.VISIBLE);
                    setupShareVoice((ImageView) frameLayout.getChildAt(1), frameLayout, i);
                }
            }
            voiceGroup.setVisibility(View.VISIBLE);
        } else {
            voiceGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the "share" asset folder for the voice animation.
     */
    private void setupShareVoice(ImageView voiceImageView, View voiceContainer, int index) {
        setupVoicePlayer("share", voiceImageView, getAudioUrl(imgInfo, index), voiceContainer, index);
    }

    /**
     * The Lottie file loads asynchronously, so the drawable gets its composition and play listener
     * only once loading finishes. A tap before then calls start on a drawable with nothing loaded.
     */
    private void setupVoicePlayer(String folderType, ImageView voiceImageView, String url, View voiceContainer, int index) {
        final LottieDrawable drawable = new LottieDrawable();
        LottieCompositionFactory.fromAsset(context, folderType + "/voice_in.json")
                .addListener(composition -> {
                    drawable.setComposition(composition);
                    drawable.setRepeatCount(0);
                    voiceImageView.setImageDrawable(drawable);
                    drawable.addAnimatorListener(new VoicePlayListener(ShareFragment.this, folderType, voiceImageView, url, drawable));
                });
        voiceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 300 ms of the last accepted tap are ignored without updating the
                // time; taps at 1000, 1200 and 1350 ms start playback at 1000 and 1350.
                if (System.currentTimeMillis() - lastClickTime <= 300) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // context must be a BaseActivity; taps are ignored while its lifecycle helper
                // reports busy.
                if (!((BaseActivity) context).lifecycleHelper.isBusy()) {
                    EventUtils.trackVoiceButtonClick(context, imgInfo, index, "finish");
                    drawable.start();
                }
            }
        });
    }

    /**
     * Stories delegate to AppUtils; otherwise index 0 picks audio1 and any other index picks
     * audio2.
     */
    private String getAudioUrl(ImgInfo imgInfo, int index) {
        if (isStory) {
            return AppUtils.getAudioUrl(imgInfo, index);
        }
        if (index == 0) {
            return imgInfo.getAudio1();
        }
        return imgInfo.getAudio2();
    }

    /**
     * Order is audio1, audio2, then each comma-separated entry of audios with the domain prefixed;
     * audios is ignored without a domain. E.g. audio1 "a", audios "x,y", domain "d/" gives a, d/x,
     * d/y.
     */
    private String[] getAudioUrls(ImgInfo imgInfo) {
        String audioDomain;
        List list = new LinkedList();
        String audio1 = imgInfo.getAudio1();
        String audio2 = imgInfo.getAudio2();
        String audios = imgInfo.getAudios();
        if (!TextUtils.isEmpty(audio1)) {
            list.add(audio1);
        }
        if (!TextUtils.isEmpty(audio2)) {
            list.add(audio2);
        }
        if (!TextUtils.isEmpty(audios) && !TextUtils.isEmpty(audioDomain = imgInfo.getAudioDomain())) {
            if (audios.contains(",")) {
                String[] split = audios.split(",");
                int length = split.length;
                for (int i = 0; i < length; i++) {
                    list.add(audioDomain + split[i]);
                }
            } else {
                list.add(audioDomain + audios);
            }
        }
        return (String[]) list.toArray(new String[0]);
    }

    /**
     * True if any of the three fields is non-empty, even when audios lacks a domain and
     * getAudioUrls would leave it out.
     */
    private boolean hasAudio(ImgInfo imgInfo) {
        String audio1 = imgInfo.getAudio1();
        String audio2 = imgInfo.getAudio2();
        String audios = imgInfo.getAudios();
        return !TextUtils.isEmpty(audio1) || !TextUtils.isEmpty(audio2) || !TextUtils.isEmpty(audios);
    }
    /**
     * The popup is built once and reused. It fills the screen without clipping, and its dismiss
     * and remove-watermark buttons go to onClick, where remove starts showRewardAd.
     */
    public void showWatermarkPopup(){
        if (imgInfo != null) {
            EventUtils.trackEvent(context, "tap_watermark", EventUtils.buildPicProperties(imgInfo));
        }
        if (watermarkPopup == null){
            View popupView = LayoutInflater.from(context).inflate(R.layout.popupwindow_remove_water_mark, null);
            watermarkPopup = new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            popupView.findViewById(R.id.remove_water_mark_dismiss_iv).setOnClickListener(this);
            watermarkPopup.setAnimationStyle(R.style.anim_popupWindow);
            watermarkPopup.setClippingEnabled(false);
            popupView.findViewById(R.id.remove_water_mark_rl).setOnClickListener(this);
            popupView.findViewById(R.id.remove_water_mark_dismiss_iv).setOnClickListener(this);
        }
        watermarkPopup.showAtLocation(rootView2,Gravity.NO_GRAVITY,0,0);
    }
    public  void dismissWatermarkPopup(){
        if(watermarkPopup != null){
            watermarkPopup.dismiss();
        }
    }
    void dismissProgressPopup(){
        if(progressPopup != null) {
            progressPopup.dismiss();
        }
    }
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Stops the light animation and the pending SVG work, frees the path view's bitmaps and
     * notifies the listener, all before the base class drops the view.
     */
    @Override
    public void onDestroyView() {
        AppLog.logMessage("LY===","destroyShareFragmentView");
        if (lightIv != null){
            lightIv.removeCallbacks(null);
            lightIv.clearAnimation();
        }
        if (disposable != null){
            disposable.dispose();
        }
        if (sharePathView != null) {
            sharePathView.recycleBitmaps();
        }
        if (listener != null) {
            listener.onShareDestroy();
        }
        super.onDestroyView();
    }

    /**
     * Sends the vote with the picture name, game type 2, the device's Android id and a type from
     * the current liked value; the response and errors are ignored.
     */
    private void postVote() {
        String baseUrl = ApiConfig.getBaseUrl();
        // Given a base B, the path is B + "api/subject/paintly.upvote.add", without the "api/"
        // segment when the base contains the private-range prefix.
        String url = baseUrl + (baseUrl != null && baseUrl.contains("192.168") ? "subject/paintly.upvote.add" : "api/subject/paintly.upvote.add");
        PostBody postBody = new PostBody();
        postBody.module_id = imgInfo.getName();
        postBody.game_type = 2;
        postBody.device_id = AppUtils.getAndroidId(context);
        postBody.type = liked ? 1 : 2;
        ApiClient.getInstance().postUpvote(url, postBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseCommentBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseCommentBean baseCommentBean) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches comments and subject details; comments with empty text are dropped and the rest feed
     * an auto-scrolling banner. With none left, one empty CommentBean is shown so the banner is
     * never created empty.
     */
    private void loadSubjectInfo() {
        String baseUrl = ApiConfig.getBaseUrl();
        String url = baseUrl + (baseUrl != null && baseUrl.contains("192.168") ? "subject/get.subject.info" : "api/subject/get.subject.info");
        CommentBean commentBean = new CommentBean();
        commentBean.module_id = imgInfo.getName();
        commentBean.game_type = 2;
        commentBean.image_url = "http://resource.example/resource/paintly/complete/" + imgInfo.getName() + "_ok.jpg";
        ApiClient.getInstance().getSubjectInfo(url, commentBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseCommentBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseCommentBean baseCommentBean) {
                        // The iterator's remove is used so entries can be dropped while looping
                        // over the same list.
                        if (baseCommentBean.comments_info != null && baseCommentBean.comments_info.size() > 0) {
                            Iterator<CommentBean> iterator = baseCommentBean.comments_info.iterator();
                            while (iterator.hasNext()) {
                                CommentBean commentBean = iterator.next();
                                if (TextUtils.isEmpty(commentBean.text)) {
                                    iterator.remove();
                                }
                            }
                        }
                        getCommentBanner().setAutoPlay(true).setScrollDuration(1200).setIndicatorVisibility(8).setLifecycleRegistry(getLifecycle()).setOrientation(1).setAdapter(new BannerIndicator());
                        if (baseCommentBean.comments_info != null && baseCommentBean.comments_info.size() > 0) {
                            getCommentBanner().create(baseCommentBean.comments_info);
                        } else {
                            List<CommentBean> defaultList = new ArrayList<>();
                            CommentBean bean = new CommentBean();
                            defaultList.add(bean);
                            getCommentBanner().create(defaultList);
                        }
                        // detailUrl is only set here, and never cleared.
                        if (baseCommentBean.subject_info != null && !TextUtils.isEmpty(baseCommentBean.subject_info.detail_url)) {
                            detailUrl = baseCommentBean.subject_info.detail_url;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    /**
     * Height from getMetrics on the default display, which can be smaller than the physical
     * height.
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        return screenHeight;
    }
    /**
     * Calls Display.getRealMetrics through reflection for the full physical height; any failure is
     * printed and 0 is returned.
     */
    public static int getRealScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        int screenHeight = 0;
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            screenHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenHeight;
    }
    /**
     * Real height minus usable height, e.g. 2340 - 2210 = 130 px; if reflection fails the result
     * is negative.
     */
    public static int getNavBarHeight(Context context) {
        int navBarH = 0;
        int screenHeight = getScreenHeight(context);
        int realScreenHeight = getRealScreenHeight(context);
        navBarH = realScreenHeight - screenHeight;
        return navBarH;
    }

    /**
     * The accessors below are used by the anonymous observers and callbacks to reach the
     * fragment's state.
     */
    public SharePathView getSharePathView() {
        return sharePathView;
    }

    public String getTemplateName() {
        return templateName;
    }

    public BannerViewPager<CommentBean, CommentViewHolder> getCommentBanner() {
        return commentBanner;
    }

    public ImgInfo getImgInfo() {
        return imgInfo;
    }

    /**
     * May be null; every use in this class checks for that first.
     */
    public void setListener(ShareListener listener){
        this.listener = listener;
    }

    public LottieAnimationView getFlowerAnimation() {
        return flowerAnimation;
    }

    /**
     * Only user-work mode overrides the transition: the view slides up from one full height below
     * on enter and back down on exit, over 300 ms, with every coordinate relative to itself.
     */
    @Override
    @Nullable
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (getArguments() == null || !getArguments().getBoolean("fromUserWork")) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        TranslateAnimation translateAnimation;
        if (enter) {
            translateAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 1.0f, 1, 0.0f);
        } else {
            translateAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, 1.0f);
        }
        translateAnimation.setDuration(300);
        return translateAnimation;
    }
}
