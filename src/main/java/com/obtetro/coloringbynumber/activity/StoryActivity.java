/*
 * Shows one story theme whose URL arrives in the launching intent. The URL goes to a view model,
 * and its `storyData` result either shows the error view (null) or builds a header and a grid of
 * pictures. Header-area taps and grid taps both go through `openPicture`, which looks up the
 * picture's `ImgInfo` on an IO thread. Depending on the subscription state, it then shows a
 * sliding toast or starts `NewToolPathActivity`. When the painting screen comes back through
 * `onNewIntent`, the matching rows are refreshed and theme completion is checked off the main
 * thread. RxJava subscriptions are collected in `disposables`, and the EventBus registration made
 * in `initData` is undone in `onDestroy`.
 */
package com.obtetro.coloringbynumber.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obtetro.coloringbynumber.adapter.AdapterStory;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.StoryBannerRefreshBean;
import com.obtetro.coloringbynumber.database.StoryMixData;
import com.obtetro.coloringbynumber.database.ThemeBean;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.StoryHeaderView;
import com.obtetro.coloringbynumber.view.StoryIntroView;

import com.airbnb.lottie.LottieCompositionFactory;

import java.io.File;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import animation.StoryTitleHandler;
import animation.StoryVoiceAnimListener;

import app.util.AppUtils;
import app.util.AppLog;
import app.util.AppPrefs;
import app.util.GameConfig;

import viewmodel.StateFragment;

import z3.SaleType;

import decoration.SpacingItemDecoration;

public class StoryActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener {

    /**
     * `start` stores the story URL under this key and `loadStory` reads it back. Because
     * `onNewIntent` calls `setIntent`, a later retry reads whatever intent arrived last.
     */
    public static final String EXTRA_STORY_URL = "extra_story_url";

    public View paintToastButton;
    public View paintToastView;
    /**
     * Guards `showPaintToastAnimation` so toasts never overlap. It is set at the start of the
     * animation and cleared by a delayed task 2100 ms later.
     */
    public boolean paintToastShowing;

    //header + content
    public RecyclerView recyclerView;
    public AdapterStory adapter;
    /**
     * Time of the last accepted item-child click; `onItemChildClick` drops any click that comes
     * within 300 ms of it.
     */
    public long lastClickTime;
    public StateFragment storyViewModel;

    public View loadingView;
    public View errorView;

    /**
     * Every Rx chain in this class adds its `Disposable` here in `onSubscribe`, so `onDestroy` can
     * cancel pending database work and main-thread callbacks in one call.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Stays null until `bindStory` runs, so analytics events and painting intents sent before the
     * data loads carry a null theme.
     */
    public String themeId;
    public StoryHeaderView headerView;

    public TextView titleView;
    /**
     * Running sum of vertical scroll deltas; scrolling up subtracts, so the title fades back out
     * as the list returns toward the top.
     */
    public int scrollOffset;
    public int scrollThreshold;
    /**
     * Set while an `openPicture` lookup is pending and cleared in `onNext` or `onError`. A null
     * query result counts as an error in RxJava 2, so that case also releases it.
     */
    public boolean clickBusy;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, StoryActivity.class);
        intent.putExtra(EXTRA_STORY_URL, url);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_story;
    }

    @Override
    public void initViews() {
        paintToastButton = findViewById(R.id.tv_story_paint_toast);
        // The paint-toast button shows only while the `GameConfig` flag is set. Tapping the button
        // or starting any painting clears the flag for good.
        if (GameConfig.getShowStoryPaintToast()) {
            paintToastButton.setVisibility(View.VISIBLE);
            paintToastButton.setOnClickListener(this);
        } else {
            paintToastButton.setVisibility(View.GONE);
        }
        recyclerView = findViewById(R.id.story_rl);
        loadingView = findViewById(R.id.loading_view);
        errorView = findViewById(R.id.error_view);
        paintToastView = findViewById(R.id.v_paint_toast);
        findViewById(R.id.btn_try_again).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        titleView = findViewById(R.id.story_title);
        titleView.setAlpha(0f);
        // The title reaches full opacity after 155 dp of scrolling, converted to pixels for the
        // current screen density.
        scrollThreshold = AppUtils.dpToPx(this, 155f);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                scrollOffset += dy;
                if (scrollOffset < scrollThreshold) {
                    // The alpha rises linearly with the offset. For example, with a 310 px
                    // threshold, an offset of 155 px gives alpha 0.5. Offsets at or beyond the
                    // threshold fall to the else branch and clamp to 1.
                    float alphaValue = scrollOffset / (float) scrollThreshold;
                    titleView.setAlpha(alphaValue);
                } else {
                    titleView.setAlpha(1f);
                }
            }
        });
    }

    @Override
    public void initData() {
        // Registers for `onMessageEvent`; the matching unregister is in `onDestroy`.
        EventBus.getDefault().register(this);
        // The adapter starts empty and is filled by `bindStory` once the view model emits data.
        adapter = new AdapterStory(null);
        adapter.setOnItemChildClickListener(this);
        recyclerView.setAdapter(adapter);
        boolean club = AppUtils.isDisabled(this);
        // The column count is chosen once here: 3 when `AppUtils.isDisabled` returns true,
        // otherwise 2. The span lookup and the spacing decoration reuse the same value.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, club ? 3 : 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null) {
                    // Layout positions include header rows, so the header count is subtracted to
                    // get a data index. Any position whose item comes back null spans the full
                    // row.
                    ThemeMultipleItem item = adapter.getItem(position - adapter.getHeaderLayoutCount());
                    if (item != null) {
                        // item types from 5 on take a single column
                        if (item.getItemType() >= 5) {
                            return 1;
                        }
                        return club ? 3 : 2;
                    }
                }
                return club ? 3 : 2;
            }
        });
        // The decoration receives the same column count as the layout manager so its spacing lines
        // up with the grid; the spacings are 11 dp and 12 dp.
        SpacingItemDecoration SpacesItemDecoration = new SpacingItemDecoration(club ? 3 : 2, AppUtils.dpToPx(this, 11), AppUtils.dpToPx(this, 12));
        recyclerView.addItemDecoration(SpacesItemDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Scoped to this activity through `ViewModelProviders`, so the loaded story is kept across
        // configuration changes and re-delivered to the observer.
        storyViewModel = ViewModelProviders.of(this).get(StateFragment.class);
        storyViewModel.storyData.observe(this, data -> {
            // A null emission is the view model's failure signal; the retry button then calls
            // `loadStory` again.
            if (data == null) {
                showErrorView();
            } else {
                hideAllViews();
                EventUtils.trackEvent(this, "check_story_inner", "theme_name", data.themeBean.header.title);
                // The intro appears once per theme: the preference is cleared right after it is
                // shown.
                if (AppPrefs.isModuleIntro(data.themeBean.themeId)) {
                    showStoryIntro(data.themeBean);
                    AppPrefs.setModuleIntro(data.themeBean.themeId, false);
                }
                bindStory(data);
            }
        });
        loadStory();
    }

    private void bindStory(StoryMixData data) {
        try {
            // `bgEnd` is expected as hex digits without the leading '#'. If parsing fails, the
            // title simply keeps its existing background.
            titleView.setBackgroundColor(Color.parseColor("#" + data.themeBean.header.bgEnd));
        } catch (Exception ignore) {
        }
        titleView.setText(data.themeBean.header.title);
        themeId = data.themeBean.themeId;
        headerView = new StoryHeaderView(this);
        headerView.setBackgroundColor(Color.parseColor("#F5F5F5"));
        headerView.bindTheme(data.themeBean);
        // Header-area taps use mode 0, so `openPicture` skips pictures whose painted state is 2
        // and sends the actor-click event.
        headerView.setOnAreaClick((name) -> openPicture(name, 0));
        // The header sits before the data rows, which is why every later position lookup adds
        // `getHeaderLayoutCount()`.
        adapter.addHeaderView(headerView);
        adapter.setNewData(data.themeMultipleItemList);
    }

    private void showStoryIntro(ThemeBean item) {
        String audioName = item.extra.intro.audioName;
        if (!TextUtils.isEmpty(audioName)) {
            // Builds the audio path under app-private storage. For example, theme `t1` with audio
            // `a.mp3` gives `<filesDir>/story/t1/a.mp3`.
            String path = AppUtils.getApplication().getFilesDir().getAbsolutePath() + File.separator + "story" + File.separator + item.themeId + File.separator + audioName;
            lifecycleHelper.playFile(path, null);
        }
        StoryIntroView view = findViewById(R.id.iv_story_intro);
        view.setVisibility(View.VISIBLE);
        view.bindTheme(item);
    }

    private void hideAllViews() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Called from `initData` and from the try-again button; it shows the spinner before the view
     * model starts loading.
     */
    private void loadStory() {
        showLoadingView();
        String url = getIntent().getStringExtra(EXTRA_STORY_URL);
        storyViewModel.load(url);
    }

    private void showLoadingView() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the `register` call in `initData`, so events stop reaching
        // this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
        if (disposables != null) {
            disposables.dispose();
        }
    }

    //openPicture 0 show_story 1从story进入
    private void openPicture(String picSvgPath, int openPicture) {
        // Drops taps while an earlier lookup is still running, so a double tap cannot start two
        // painting screens.
        if (clickBusy) {
            return;
        }
        clickBusy = true;
        Observable.just(picSvgPath)
                .map(s -> {
                    if (openPicture == 0) {
                        EventUtils.trackEvent(this, "check_story_Actor_Click", "themename", themeId, "pic_id", picSvgPath);
                    }
                    ImgInfo imgInfo = GreenDaoUtils.queryTemplate(picSvgPath);
                    return imgInfo;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ImgInfo>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull ImgInfo imgInfo) {
                        // A subscription-sale picture whose used flag isn't 1 never opens; the
                        // user gets the sliding toast instead.
                        if (imgInfo.getSaleType() == SaleType.SUBSCRIPTION && imgInfo.getIsSubscriptionUsed() != 1) {
                            showPaintToastAnimation();
                        } else {
                            // Mode 0 (header) opens only pictures whose painted state is not 2.
                            // Mode 1 (grid) always opens.
                            if (openPicture == 0) {
                                if (imgInfo.getIsPainted() != 2) {
                                    startPainting(imgInfo);
                                }
                            } else {
                                //show_Story 点击图片进入
                                startPainting(imgInfo);
                            }
                        }
                        clickBusy = false;
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        clickBusy = false;
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void goToTemplate() {
        Intent toTemplate = new Intent(this, TemplateActivity.class);
        // Finishing after the launch removes the story screen from the back stack. The back button
        // and the back key both use this path.
        toTemplate.putExtra("show_back_interstitial_ad", true);
        startActivity(toTemplate);
        finish();
    }

    private void startPainting(ImgInfo imgInfo) {
        paintToastButton.setVisibility(View.GONE);
        // Starting any painting permanently turns off the paint-toast prompt, both the persisted
        // flag and the visible button.
        GameConfig.setShowStoryPaintToast(false);
        Intent playIntent = new Intent(this, NewToolPathActivity.class);
        // The painting screen gets the picture id as `svg_path` and the theme id as `pic_flag`.
        // When it reports back, `onNewIntent` reads `svg_path` and matches it against picture
        // names.
        playIntent.putExtra("svg_path", imgInfo.getId());
        playIntent.putExtra("enter_with_reward", false);
        playIntent.putExtra("type_theme", true);
        playIntent.putExtra("pic_flag", themeId);
        playIntent.putExtra("is_story", true);
        startActivity(playIntent);
    }

    private void showPaintToastAnimation() {
        // Ignores repeat requests while a toast is still on its timeline.
        if (paintToastShowing) {
            return;
        }
        paintToastShowing = true;
        paintToastView.setAlpha(1f);
        paintToastView.setVisibility(View.VISIBLE);
        // Slides the toast from one of its own heights above its position down to rest, over 300
        // ms.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator());
        paintToastView.startAnimation(animation);
        // Timeline: the slide-in runs from 0 to 300 ms, the fade-out runs from 1800 to 2100 ms,
        // and the guard is released at 2100 ms so the next toast starts from a hidden view.
        messageHandler.postDelayed(() -> paintToastView.animate()
                .alpha(0f)
                .setDuration(300)
                .start(), 1800);
        messageHandler.postDelayed(() -> paintToastShowing = false, 2100);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_story_paint_toast:
                GameConfig.setShowStoryPaintToast(false);
                view.setVisibility(View.GONE);
                break;
            case R.id.btn_try_again:
                loadStory();
                break;
            case R.id.iv_back:
                goToTemplate();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Debounce rule: with the last click at 1000 ms, a click at 1300 ms (difference 300) is
        // ignored and one at 1301 ms is accepted.
        if (System.currentTimeMillis() - lastClickTime <= 300) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // The `adapter` here is the parameter, and `position` is a data index. Views are fetched
        // by layout position, which is why the header count is added below.
        ThemeMultipleItem item = (ThemeMultipleItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_story_more:
            case R.id.cv_item:
                // Grid taps use mode 1, which opens the picture whatever its painted state.
                openPicture(item.imgInfo.getName(), 1);
                EventUtils.trackEvent(this, "tap_pic", EventUtils.buildPicProperties(item.imgInfo));
                break;
            case R.id.voice1_lottie:
                // `getViewByPosition` can return null for a row that is off screen; `playVoice`
                // returns early in that case.
                LottieAnimationView voice1View = (LottieAnimationView) adapter.getViewByPosition(recyclerView, position + adapter.getHeaderLayoutCount(), R.id.voice1_lottie);
                playVoice(voice1View, AppUtils.getAudioUrl(item.imgInfo, 0));
                EventUtils.trackVoiceButtonClick(this, item.imgInfo, 1, "menu");
                break;
            case R.id.voice2_lottie:
                // The second voice clip plays only when the painted state is 2. Otherwise the
                // unfinished hint fades in over 300 ms and fades out again 1500 ms later.
                if (item.imgInfo.getIsPainted() == 2) {
                    LottieAnimationView voice2View = (LottieAnimationView) adapter.getViewByPosition(recyclerView, position + adapter.getHeaderLayoutCount(), R.id.voice2_lottie);
                    playVoice(voice2View, AppUtils.getAudioUrl(item.imgInfo, 1));
                    EventUtils.trackVoiceButtonClick(this, item.imgInfo, 2, "menu");
                } else {
                    View textView = adapter.getViewByPosition(recyclerView, position + adapter.getHeaderLayoutCount(), R.id.tv_theme_unFinish);
                    if (textView != null) {
                        textView.animate().alpha(1f).setDuration(300).start();
                        textView.postDelayed(() -> textView.animate().alpha(0f).setDuration(300).start(), 1500);
                    }
                }
                break;
            case R.id.action_tv:
                EventUtils.trackEvent(this, "Jump_1001", "themename", themeId);
                // Passes an empty first argument and the item's `actionUrl` straight to
                // `AppUtils.openAppOrUrl`.
                AppUtils.openAppOrUrl(this, "", item.actionUrl);
                break;
            default:
                break;
        }
    }

    public void playVoice(LottieAnimationView voiceLottie, String path) {
        try {
            // Returns without animating when there is no view, or when the same path is already
            // playing, so repeated taps don't restart the clip.
            if (voiceLottie == null || lifecycleHelper.isPlayingSound(path)) {
                return;
            }
            // The drawable shown before the animation is handed to `StoryVoiceAnimListener`
            // together with the audio path.
            Drawable preDrawable = voiceLottie.getDrawable();
            // The Lottie composition loads asynchronously, so the drawable swap happens later in
            // this listener, not within the surrounding try block.
            LottieCompositionFactory.fromAsset(this, "theme/voice_in.json").addListener(composition -> {
                LottieDrawable d = new LottieDrawable();
                d.setComposition(composition);
                d.playAnimation();
                d.addAnimatorListener(new StoryVoiceAnimListener(this, voiceLottie, path, preDrawable));
                voiceLottie.setImageDrawable(d);
                d.start();
            });
        } catch (Exception e) {
            AppLog.logMessage("LOG==sound", e.getMessage());
        }
    }

    /**
     * Sets the used flag on the object returned by the query and returns the input unchanged, so
     * the method can serve as a mapping step; nothing changes if the lookup returns null.
     */
    public static String markSubscriptionUsed(String svgPath) throws Exception {
        ImgInfo imgInfo = GreenDaoUtils.queryTemplate(svgPath);
        if (imgInfo != null)
            imgInfo.setIsSubscriptionUsed(1);
        return svgPath;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.logMessage("LOG==story", "onNewIntent");
        // Replacing the stored intent means later `getIntent()` calls, such as a retry, see this
        // newest intent.
        setIntent(intent);
        // Only returns flagged with `change_template_color` trigger the row refresh and the
        // completion check.
        boolean changeTemplateColor = intent.getBooleanExtra("change_template_color", false);
        if (changeTemplateColor) {
            String svgPath = intent.getStringExtra("svg_path");
            refreshItemByName(svgPath);
            checkStoryComplete(svgPath);
        }
    }

    //刷新story列表中对应图片的完成状态
    private void refreshItemByName(String name) {
        if (adapter != null) {
            // A linear scan that refreshes the first row whose picture name matches
            // case-insensitively, then stops. Rows without an `ImgInfo` are skipped.
            List<ThemeMultipleItem> list = adapter.getData();
            for (int i = 0; i < list.size(); i++) {
                ThemeMultipleItem item = list.get(i);
                if (item.imgInfo != null) {
                    if (item.imgInfo.getName().equalsIgnoreCase(name)) {
                        int pos = i + adapter.getHeaderLayoutCount();
                        adapter.notifyItemChanged(pos);
                        // A related row is refreshed only when this picture's painted state is 2
                        // and it names a non-empty relation.
                        if (item.imgInfo.getIsPainted() == 2) {
                            if (!TextUtils.isEmpty(item.imgInfo.getRelation())) {
                                //关联主题
                                refreshItemAfterRelation(item.imgInfo.getRelation());
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    //检查整个主题是否完成
    private void checkStoryComplete(String name) {
        // Runs the theme-completion query on an IO thread. Any failure in the lookup reaches
        // `onError`, which ignores it.
        Observable.just(name)
                .map(s -> {
                    ImgInfo imgInfo = GreenDaoUtils.queryTemplate(name);
                    if (GreenDaoUtils.checkAllStoryPicFinish(imgInfo.getThemeId())) {
                        // The theme is flagged finished in preferences, and the completion event
                        // sent, only when every story picture of the theme checks out.
                        AppPrefs.setModuleFinished(imgInfo.getThemeId(), true);
                        EventUtils.trackEvent(this, "StoryComplete", "themename", imgInfo.getThemeId());
                    }
                    return imgInfo;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ImgInfo>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull ImgInfo imgInfo) {
                        // The done event, the header update and the banner refresh happen only
                        // when the picture's painted state is 2.
                        if (imgInfo.getIsPainted() == 2) {
                            EventUtils.trackEvent(StoryActivity.this, "check_story_Actor_Done", "themename", imgInfo.getThemeId(), "pic_id", imgInfo.getName());
                            if (headerView != null) {
                                headerView.markRoleDone(name);
                                // Posts event code 1021 with this theme id and the picture name,
                                // once the header exists.
                                EventBus.getDefault().post(new MessageEvent<>(1021, new StoryBannerRefreshBean(themeId, imgInfo.getName())));
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //刷新baner
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent<?> event) {
        if (event != null) {
            // Only code 1015 is handled. Its data is cast to a `String` picture name, re-posted as
            // code 1021 for this theme, and then the activity finishes.
            if (event.getCode() == 1015) {
                EventBus.getDefault().post(new MessageEvent<>(1021, new StoryBannerRefreshBean(themeId, (String) event.getData())));
                finish();
            }
        }
    }

    private void refreshItemAfterRelation(String relationName) {
        // The relation name passes through `StoryTitleHandler.INSTANCE` on an IO thread. The
        // resulting name is matched case-insensitively against the rows, and the first match is
        // redrawn.
        Observable.just(relationName)
                .map(StoryTitleHandler.INSTANCE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull String name) {
                        if (adapter != null) {
                            List<ThemeMultipleItem> list = adapter.getData();
                            for (int i = 0; i < list.size(); i++) {
                                ThemeMultipleItem item = list.get(i);
                                if (item.imgInfo != null) {
                                    if (item.imgInfo.getName().equalsIgnoreCase(name)) {
                                        int pos = i + adapter.getHeaderLayoutCount();
                                        adapter.notifyItemChanged(pos);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key behaves like the on-screen back button: it opens the template
        // screen, finishes, and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToTemplate();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
