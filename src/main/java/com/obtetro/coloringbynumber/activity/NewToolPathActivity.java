/*
 * Lets the user colour a numbered picture. initData finds the template in the database, and
 * loadTemplate fetches and parses its SVG on a single worker thread. onTemplateParsed then hands
 * the result to PathViewPro and builds a palette of the numbers that still have unpainted shapes.
 * PathViewPro reports painting through PaintListener, which keeps the palette counts, moves the
 * selection and detects completion. Hints, wands and brushes spend counters stored in the app info
 * bean. onPaintFinished saves once and shows a share page, exitWithSave saves and reports to the
 * caller, and onPause saves in between. The flags finished, exiting and brushing keep each step to
 * one run.
 */
package com.obtetro.coloringbynumber.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.adapter.AdapterSelectPaintColor;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.IpActivityTaskBean;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.view.FloatingScaleView;
import com.obtetro.coloringbynumber.view.PathProgressAnimView;
import com.obtetro.coloringbynumber.view.PathViewPro;
import com.obtetro.coloringbynumber.view.ToolCircleProgressView;
import com.obtetro.coloringbynumber.view.ToolGuidePopWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import animation.ToolPathRevealListener;
import app.fragment.ShareFragment;
import app.listener.ShareListener;
import app.popup.FirstPaintHintPopup;
import app.popup.NetworkErrorPopup;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.HttpClient;
import app.util.NetworkUtils;
import app.util.SvgParser;
import callback.StoryHost;
import listener.AnimationCallback;
import okhttp3.Request;
import okhttp3.Response;
import q3.DimensionConstants;
import t4.PaintColorList;
import t4.ShapeItem;
import x3.PaintListener;

/**
 * The colouring screen. Extras: svg_path (template id), svg_name (file name, when opened from a
 * saved work), enter_with_reward (the picture was unlocked by a reward), type_theme / type_finish
 * (the caller waits for result 112), is_story (StoryActivity is brought back), plus pic_flag,
 * enter_with_social and type_theme_mickey, which only the callers read. The SVG (a zip with a
 * texture for names starting with "t") is taken from filesDir or downloaded first, parsed with
 * SvgParser and painted in PathViewPro. Hints, wands and brushes use the counters in
 * PainByNumberInfoBean.
 */
public class NewToolPathActivity extends BaseActivity implements PaintListener {
    /**
     * Result code set for callers that passed type_theme or type_finish; nothing is set when
     * nothing was painted.
     */
    public static final int RESULT_PAINTED = 112;

    public PathViewPro pathView;
    public PathProgressAnimView progressView;
    public RecyclerView paletteView;
    public View topBar;
    public View bottomPanel;
    public View loadingContainer;
    public View shareContainer;
    public ImageView hintView;
    public TextView hintCountView;
    public TextView wandCountView;
    public ToolCircleProgressView brushView;
    public TextView brushCountView;
    public FloatingScaleView scaleView;
    public View giftMoveLayout;
    public ImageView giftView;
    public ViewStub shareVs;
    public View shareTotalView;

    public ImgInfo imgInfo;
    public String picName;
    public PaintColorList svgData;
    public AdapterSelectPaintColor adapter;
    /**
     * Numbers that still had unpainted shapes when the palette was built, in palette order;
     * positions found by indexOfEntry serve as adapter positions.
     */
    public List<PaintColorList.BlockEntry> paletteEntries = new ArrayList<>();
    /**
     * Read only in initData and onPaintFinished, so setStoryHost must come before them to take
     * effect.
     */
    public StoryHost storyHost;
    /**
     * Whether AppUtils counts the picture as special; it picks where the SVG file lives and is
     * passed to the parser and the share page.
     */
    public boolean special;
    public boolean isStory;
    /**
     * True when the caller waits for RESULT_PAINTED instead of being brought back with an intent.
     */
    public boolean returnResult;
    /**
     * False until a template is parsed; the tools, the first-paint popup and the saves in onPause
     * and exitWithSave wait for it.
     */
    public boolean svgLoaded;
    /**
     * Set once by onPaintFinished; after that the tools and gifts do nothing and onPause no longer
     * saves.
     */
    public boolean finished;
    /**
     * True between useBrush and stopBrush; onPainted uses it to keep painting the selected number.
     */
    public boolean brushing;
    /**
     * Set by exitWithSave so it runs once and onPause does not save again while leaving.
     */
    public boolean exiting;
    public NetworkErrorPopup networkErrorPopup;
    /**
     * One thread, so a retried load queues behind a running one; it is shut down in onDestroy.
     */
    public ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_tool_path;
    }

    @Override
    public void initViews() {
        pathView = findViewById(R.id.path_view);
        progressView = findViewById(R.id.progress_view);
        paletteView = findViewById(R.id.rv_color);
        topBar = findViewById(R.id.ll_top);
        bottomPanel = findViewById(R.id.ll_bottom);
        loadingContainer = findViewById(R.id.fl_loading);
        shareContainer = findViewById(R.id.fl_share);
        hintView = findViewById(R.id.iv_hint);
        hintCountView = findViewById(R.id.tv_hint_count);
        wandCountView = findViewById(R.id.tv_wand_count);
        brushView = findViewById(R.id.iv_brush);
        brushCountView = findViewById(R.id.tv_brush_count);
        scaleView = findViewById(R.id.iv_scale);
        giftMoveLayout = findViewById(R.id.fl_gift);
        giftView = findViewById(R.id.iv_gift);

        ImageView backView = findViewById(R.id.iv_back);
        backView.setImageResource(R.drawable.icon_theme_back);
        backView.setOnClickListener(v -> onBackPressed());
        hintView.setImageResource(R.drawable.age_gift_find);
        giftView.setImageResource(R.drawable.age_gift_find);
        brushView.setImageResource(R.drawable.age_gift_brush);
        scaleView.setImageResource(R.drawable.icon_path_enlarge);
        findViewById(R.id.fl_hint).setOnClickListener(v -> useHint());
        findViewById(R.id.fl_wand).setOnClickListener(v -> useWand());
        findViewById(R.id.fl_brush).setOnClickListener(v -> useBrush());
        findViewById(R.id.iv_guide).setOnClickListener(v ->
                ToolGuidePopWindow.newInstance(true).show(getSupportFragmentManager(), "tool_guide"));
        // The button's mode follows the zoom, so each tap switches between zooming in and
        // resetting.
        scaleView.setOnClickListener(() -> {
            if (pathView.isZoomedIn()) {
                pathView.resetZoom();
                scaleView.setMode(true);
            } else {
                pathView.zoomIn();
                scaleView.setMode(false);
            }
        });
        paletteView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // A milestone reported by the progress bar starts the gift that adds a hint.
        progressView.setOnProgressListener(new PathProgressAnimView.OnProgressListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onMilestone(int milestone) {
                playGiftReward();
            }
        });
        // The counters come from the database, so they show before any template loads.
        updateToolCounts();
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        isStory = intent.getBooleanExtra("is_story", false);
        returnResult = intent.getBooleanExtra("type_theme", false) || intent.getBooleanExtra("type_finish", false);
        // Here svg_path is a template id; a missing extra gives -1, and then svg_name is tried.
        imgInfo = GreenDaoUtils.queryTemplateById(intent.getLongExtra("svg_path", -1));
        String svgName = intent.getStringExtra("svg_name");
        if (imgInfo == null && svgName != null) {
            imgInfo = GreenDaoUtils.queryTemplate(svgName);
        }
        // Neither lookup found the template, so the screen closes without loading anything.
        if (imgInfo == null) {
            AppUtils.showShortToast(R.string.new_tool_load_failed);
            finish();
            return;
        }
        picName = imgInfo.getName();
        special = AppUtils.isSpecialImg(imgInfo);
        // A reward unlocks the picture for good, even if the user leaves before painting.
        if (intent.getBooleanExtra("enter_with_reward", false) && imgInfo.getIsSubscriptionUsed() != 1) {
            imgInfo.setIsSubscriptionUsed(1);
            GreenDaoUtils.updateTemplate(imgInfo);
        }
        // The host adds its views before the load starts.
        if (storyHost != null) {
            storyHost.initEditViews();
        }
        loadTemplate();
    }

    public void setStoryHost(StoryHost storyHost) {
        this.storyHost = storyHost;
    }

    /**
     * Reads the cached SVG, downloading it (unzipping a "t" template) when missing, and parses it
     * on the worker thread.
     */
    public void loadTemplate() {
        // Shown until showNetworkError or hideLoadingContainer hides it.
        loadingContainer.setVisibility(View.VISIBLE);
        worker.execute(() -> {
            try {
                // A cached file is parsed straight away, with no network use.
                if (!AppUtils.hasSvgFile(picName, special)) {
                    try {
                        downloadTemplate();
                    } catch (IOException e) {
                        // An IOException here means the network: the partial file is removed and a
                        // retry popup is offered instead of closing.
                        new File(AppUtils.getSvgFilePath(picName, special)).delete();
                        runOnUiThread(this::showNetworkError);
                        return;
                    }
                }
                PaintColorList colorList = new PaintColorList();
                colorList.setIsTheme(special);
                SvgParser.running = true;
                SvgParser.parseSvg(colorList, picName, true);
                // A picture with no size or no shapes is treated as broken and goes to the catch
                // below.
                if (colorList.getWidth() <= 0 || colorList.getHeight() <= 0 || colorList.getPaths().isEmpty()) {
                    throw new IllegalStateException("empty template " + picName);
                }
                // Parsing stays on the worker; only the result goes to the UI thread.
                runOnUiThread(() -> onTemplateParsed(colorList));
            } catch (Exception e) {
                // A broken file is removed so the next visit downloads it again.
                new File(AppUtils.getSvgFilePath(picName, special)).delete();
                // Any other failure, including a non-IO one from the download, closes the screen
                // after a toast.
                runOnUiThread(() -> {
                    AppUtils.showShortToast(R.string.new_tool_load_failed);
                    finish();
                });
            }
        });
    }

    private void downloadTemplate() throws Exception {
        // Fetched synchronously, since this runs on the worker thread.
        Request request = new Request.Builder().url(imgInfo.getContentUrl()).build();
        try (Response response = HttpClient.getClient().newCall(request).execute()) {
            // A non-2xx status or a missing body is raised as an IOException, so it leads to the
            // retry popup rather than closing the screen.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + imgInfo.getContentUrl());
            }
            // Written under picName and special, the same keys that hasSvgFile and getSvgFilePath
            // use.
            FileUtils.writeStreamToFile(picName, response.body().byteStream(), special);
        }
    }

    private void showNetworkError() {
        // Posted from the worker, so the screen may already be closing.
        if (isFinishing()) {
            return;
        }
        // Built once and reused; retry hides it and runs loadTemplate again, which shows the
        // loading view.
        if (networkErrorPopup == null) {
            networkErrorPopup = new NetworkErrorPopup(this);
            networkErrorPopup.setRetryListener(() -> {
                networkErrorPopup.dismiss();
                loadTemplate();
            });
        }
        loadingContainer.setVisibility(View.GONE);
        networkErrorPopup.showAtLocation(pathView, Gravity.CENTER, 0, 0);
    }

    private void onTemplateParsed(PaintColorList colorList) {
        // The worker's result can arrive after the screen has closed, and is then dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        svgData = colorList;
        pathView.setSvgEntity(colorList);
        pathView.setImgInfo(imgInfo);
        pathView.setUserSubscription(AppPrefs.isSpecialUser(this));
        // A picture whose shapes are all painted already opens as finished.
        pathView.setIsFinish(getPaintedCount() >= colorList.getPaths().size());
        pathView.setPaintListener(this);
        svgLoaded = true;
        buildPalette();
        progressView.setShowStars(colorList.getPaths().size());
        progressView.setPercentString(getProgress());
        // Posted, since the view may not have its size yet.
        pathView.post(this::layoutPicture);
    }

    /**
     * Fits the picture between the top bar and the bottom panel with a 10dp margin and starts
     * PathViewPro's layers there.
     */
    private void layoutPicture() {
        int width = pathView.getWidth();
        int height = pathView.getHeight();
        // Not measured yet: wait for one layout change, then try again.
        if (width == 0 || height == 0) {
            pathView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removed first, so the listener fires only once.
                    v.removeOnLayoutChangeListener(this);
                    layoutPicture();
                }
            });
            return;
        }
        float margin = AppUtils.dpToPx(this, 10);
        float top = topBar.getHeight();
        float contentWidth = width - margin * 2;
        float contentHeight = height - top - bottomPanel.getHeight() - margin * 2;
        // Fits the SVG into the box between the bars. With a 1080x1920 view, a 30px margin, a
        // 150px top bar and a 400px bottom panel, the box is 1020x1310, and a 600x800 SVG gets
        // min(1.7, 1.6375) = 1.6375.
        float scale = Math.min(contentWidth / pathView.svgWidth, contentHeight / pathView.svgHeight);
        // Centred across the width and inside the box below the top bar: the example gives transX
        // (1080-982.5)/2 = 48.75 and transY 150+30+0 = 180.
        float transX = (width - pathView.svgWidth * scale) / 2;
        float transY = top + margin + (contentHeight - pathView.svgHeight * scale) / 2;
        pathView.setupLayout(width, height, (float) svgData.getHeight() / svgData.getWidth(), scale,
                transX, transY, contentWidth, contentHeight);
        // buildPalette has already built the adapter; its selected number, -1 for an empty
        // palette, goes to the view.
        pathView.setSelectPathId(adapter.getSelectedId());
        pathView.invalidate();
        // A picture opened already complete goes straight to the share page.
        if (getPaintedCount() >= svgData.getPaths().size()) {
            onPaintFinished();
        }
    }

    /**
     * The palette lists the numbers that still have unpainted shapes; a finished number fades
     * out and is then removed.
     */
    private void buildPalette() {
        // Counts painted shapes per number, as the parsed SVG marks them.
        HashMap<Integer, Integer> painted = new HashMap<>();
        for (ShapeItem item : svgData.getPaths()) {
            if (item.isPainted()) {
                Integer count = painted.get(item.getNumber());
                painted.put(item.getNumber(), count == null ? 1 : count + 1);
            }
        }
        paletteEntries.clear();
        for (PaintColorList.BlockEntry entry : svgData.getBlockEntries()) {
            Integer count = painted.get(entry.getCircleId());
            entry.setPaintCount(count == null ? 0 : count);
            // Example: number 3 with 5 shapes and 2 painted is listed with count 2; with all 5
            // painted it is left out.
            if (entry.getPaintCount() < entry.getTotalCount()) {
                paletteEntries.add(entry);
            }
        }
        adapter = new AdapterSelectPaintColor(paletteEntries, svgData.getPaths().size());
        // Clicks outside the list's range are ignored.
        adapter.setOnItemChildClickListener((a, view, position) -> {
            if (position >= 0 && position < paletteEntries.size()) {
                selectColor(paletteEntries.get(position).getCircleId());
            }
        });
        adapter.setListener(new AnimationCallback() {
            @Override
            public void onFlyStart() {
            }

            @Override
            public void onFlyEnd(int position, int circleId) {
            }

            @Override
            public void onCompleteAnimationStart() {
            }

            @Override
            public void onCompleteAnimationEnd(int position, int circleId) {
                // Looked up by number, since earlier removals shift the positions.
                int index = indexOfEntry(circleId);
                if (index >= 0) {
                    adapter.remove(index);
                }
            }
        });
        paletteView.setAdapter(adapter);
        // The first listed number starts selected.
        adapter.setSelectedId(paletteEntries.isEmpty() ? -1 : paletteEntries.get(0).getCircleId());
    }

    private int indexOfEntry(int circleId) {
        for (int i = 0; i < paletteEntries.size(); i++) {
            if (paletteEntries.get(i).getCircleId() == circleId) {
                return i;
            }
        }
        return -1;
    }

    public void selectColor(int circleId) {
        // Both rows are redrawn so the highlight moves; a number missing from the palette only
        // changes the view's selection.
        int old = indexOfEntry(adapter.getSelectedId());
        int index = indexOfEntry(circleId);
        adapter.setSelectedId(circleId);
        if (old >= 0) {
            adapter.notifyItemChanged(old);
        }
        if (index >= 0) {
            adapter.setClickPosition(index);
            adapter.notifyItemChanged(index);
            paletteView.smoothScrollToPosition(index);
        }
        pathView.setSelectPathId(circleId);
    }

    /**
     * The first number after the given one that still has unpainted shapes, wrapping round.
     */
    private int nextUnfinishedColor(int circleId) {
        // A number missing from the palette gives -1, so the scan starts at the first entry.
        int start = indexOfEntry(circleId);
        // Scans every entry once and ends on the given number: with [A, B, C] and B it checks C,
        // A, then B; an empty palette returns -1.
        for (int i = 1; i <= paletteEntries.size(); i++) {
            PaintColorList.BlockEntry entry = paletteEntries.get((start + i) % paletteEntries.size());
            if (entry.getPaintCount() < entry.getTotalCount()) {
                return entry.getCircleId();
            }
        }
        return -1;
    }

    public int getPaintedCount() {
        // Counted from the view's painted ids, not from the palette.
        return pathView.paintedIds.size();
    }

    public float getProgress() {
        // 0 without data or shapes, so there is no division by zero; 45 of 180 gives 0.25.
        return svgData == null || svgData.getPaths().isEmpty() ? 0 : (float) getPaintedCount() / svgData.getPaths().size();
    }

    @Override
    public void onPainted(int number) {
        // A number already removed from the palette only updates the progress below.
        int index = indexOfEntry(number);
        if (index >= 0) {
            PaintColorList.BlockEntry entry = paletteEntries.get(index);
            entry.setPaintCount(entry.getPaintCount() + 1);
            adapter.notifyItemChanged(index);
            // The number is complete, so the selection moves to the next unfinished one, or stays
            // when none is left.
            if (entry.getPaintCount() >= entry.getTotalCount()) {
                int next = nextUnfinishedColor(number);
                if (next != -1) {
                    selectColor(next);
                }
            } else if (brushing) {
                // Each brush tick paints one shape; re-selecting the number starts the next one.
                pathView.setSelectPathId(number);
            }
        }
        progressView.setPercentString(getProgress());
        // Every painted shape counts here, whatever painted it.
        if (getPaintedCount() >= svgData.getPaths().size()) {
            onPaintFinished();
        }
    }

    @Override
    public void onAllPainted() {
        // Fills every palette count and shows 100% before the finish.
        for (PaintColorList.BlockEntry entry : paletteEntries) {
            entry.setPaintCount(entry.getTotalCount());
        }
        adapter.notifyDataSetChanged();
        progressView.setPercentString(1F);
        onPaintFinished();
    }

    @Override
    public void onLongPressSelect(int number) {
        // Only numbers still in the palette can be chosen this way.
        if (indexOfEntry(number) >= 0) {
            selectColor(number);
        }
    }

    @Override
    public void onPointChanged(PointF point) {
        // Only audio pictures report this, and this screen shows no voice button on them.
    }

    /**
     * Saves the finished picture, then shows the share page: the host's own for a topic
     * picture, ShareFragment otherwise.
     */
    public void onPaintFinished() {
        // Reached from painting, from onAllPainted and from layoutPicture; only the first call
        // acts.
        if (finished) {
            return;
        }
        finished = true;
        // The brush is stopped first so no more painting comes in.
        stopBrush();
        pathView.setIsFinish(true);
        pathView.setLockCanvas(true);
        // Saved as complete here, which is why exitWithSave and onPause skip their own saves
        // afterwards.
        pathView.saveProgress(1F, true, false);
        markThemeWork();
        bottomPanel.setVisibility(View.GONE);
        scaleView.setVisibility(View.GONE);
        if (storyHost != null) {
            storyHost.initShareView();
            storyHost.loadPreviewImage();
            storyHost.showShareTool(500L);
            // Posted so the share tool and the top bar have their heights when the picture is
            // moved.
            pathView.post(() -> pathView.layoutView(storyHost.getShareToolHeight(), topBar.getHeight()));
            return;
        }
        ShareFragment fragment = ShareFragment.newInstance(imgInfo.getId(), picName, svgData.getWidth(),
                svgData.getHeight(), special, isStory, false);
        // Next, close and social all leave with the picture reported as changed.
        fragment.setListener(new ShareListener() {
            @Override
            public void onNextClick() {
                exitWithSave(true);
            }

            @Override
            public void onShareClose() {
                exitWithSave(true);
            }

            @Override
            public void onShareDestroy() {
            }

            @Override
            public void onSocialClick(String name) {
                exitWithSave(true);
            }

            @Override
            public void onCommentClick(String url) {
                WebViewActivity.launch(NewToolPathActivity.this, url);
            }
        });
        shareContainer.setVisibility(View.VISIBLE);
        // commitAllowingStateLoss, because this can run after the state has been saved, where
        // commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_share, fragment).commitAllowingStateLoss();
    }

    /**
     * ThemeActivity adds the theme to the user's works when it sees this on result 112.
     */
    private void markThemeWork() {
        // Sets a static flag that other screens read; only theme callers get it.
        if (getIntent().getBooleanExtra("type_theme", false)) {
            DimensionConstants.needRefresh = true;
        }
    }

    /**
     * Saves the progress and leaves. A changed picture is reported back: result 112 to a caller
     * that waits for it, otherwise StoryActivity or TemplateActivity is brought back with
     * change_template_color so it redraws the picture.
     */
    public void exitWithSave(boolean changed) {
        if (exiting) {
            return;
        }
        exiting = true;
        // A change counts only with a loaded picture: either changed from the share page or
        // painting the view has seen.
        boolean painted = svgLoaded && (changed || pathView.hasPaint());
        // A finished picture was already saved by onPaintFinished.
        if (painted && !finished) {
            pathView.saveProgress(getProgress(), true, false);
            markThemeWork();
        }
        if (painted) {
            // A story comes first, then a waiting caller, otherwise the template list.
            if (isStory) {
                startActivity(changedIntent(StoryActivity.class));
            } else if (returnResult) {
                setResult(RESULT_PAINTED);
            } else {
                startActivity(changedIntent(TemplateActivity.class));
            }
        }
        // Always closes, even when nothing changed and nothing is reported.
        finish();
    }

    private Intent changedIntent(Class<?> target) {
        Intent intent = new Intent(this, target);
        intent.putExtra("change_template_color", true);
        // Here svg_path carries the picture name, for the receiving screen.
        intent.putExtra("svg_path", picName);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance and closes the screens above it, so
        // the target gets these extras through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBackPressed, so it also meets the first-paint popup and the
        // save.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first time the user leaves a picture after painting in it, bonus hints are given and
     * FirstPaintHintPopup offers to go on painting.
     */
    @Override
    public void onBackPressed() {
        if (svgLoaded && !finished && pathView.hasPaint() && AppPrefs.isFirstPaint(this)) {
            // Cleared before the popup, so it shows at most once, and the hints are given
            // whichever button is pressed.
            AppPrefs.setFirstPaint(this, false);
            grantHints(AppPrefs.getFirstPaintHintNumber(this));
            FirstPaintHintPopup popup = new FirstPaintHintPopup(this);
            popup.setListener(new FirstPaintHintPopup.HintPopupListener() {
                @Override
                public void onLeave() {
                    popup.dismiss();
                    // Leaving here still reports the painting, because hasPaint holds.
                    exitWithSave(false);
                }

                @Override
                public void onContinue() {
                    popup.dismiss();
                }
            });
            popup.showAtLocation(pathView, Gravity.CENTER, 0, 0);
            return;
        }
        // A finished picture leaves as changed; otherwise exitWithSave checks hasPaint.
        exitWithSave(finished);
    }

    private void grantHints(int count) {
        // The stored hint counter grows, addHintCount gets the same amount, and the labels are
        // redrawn.
        PainByNumberInfoBean info = GreenDaoUtils.queryAppInfoBean();
        info.setEditHintCount(info.getEditHintCount() + count);
        GreenDaoUtils.updateAppInfoBean();
        addHintCount(count);
        updateToolCounts();
    }

    public void updateToolCounts() {
        PainByNumberInfoBean info = GreenDaoUtils.queryAppInfoBean();
        hintCountView.setText(String.valueOf(info.getEditHintCount()));
        wandCountView.setText(String.valueOf(info.getToolWandCount()));
        brushCountView.setText(String.valueOf(info.getToolBrushCount()));
    }

    /**
     * A hint takes the view to the first unpainted shape of the selected number.
     */
    public void useHint() {
        if (!svgLoaded || finished) {
            return;
        }
        PainByNumberInfoBean info = GreenDaoUtils.queryAppInfoBean();
        // With none left there is a toast and nothing is spent.
        if (info.getEditHintCount() <= 0) {
            AppUtils.showShortToast(R.string.new_tool_no_hint);
            return;
        }
        // Spent and stored before the view moves.
        info.setEditHintCount(info.getEditHintCount() - 1);
        GreenDaoUtils.updateAppInfoBean();
        updateToolCounts();
        pathView.focusSelected();
        // A served "use N hints" task counts the hint; the theme screen plays its reward.
        IpActivityTaskBean hintTask = NetworkUtils.getHintTasks();
        if (hintTask != null && "101".equals(hintTask.task_type)) {
            NetworkUtils.addToolCount(1);
        }
    }

    /**
     * The wand fills every remaining shape at once.
     */
    public void useWand() {
        if (!svgLoaded || finished) {
            return;
        }
        PainByNumberInfoBean info = GreenDaoUtils.queryAppInfoBean();
        if (info.getToolWandCount() <= 0) {
            AppUtils.showShortToast(R.string.new_tool_no_wand);
            return;
        }
        info.setToolWandCount(info.getToolWandCount() - 1);
        GreenDaoUtils.updateAppInfoBean();
        updateToolCounts();
        pathView.paintAll();
    }

    /**
     * The brush paints the selected number shape by shape, moving on to the next number, for
     * AppPrefs.getBrushUseTime() seconds; the ring on its button counts down.
     */
    public void useBrush() {
        // brushing stops a second tap from spending another brush while one runs.
        if (!svgLoaded || finished || brushing) {
            return;
        }
        PainByNumberInfoBean info = GreenDaoUtils.queryAppInfoBean();
        if (info.getToolBrushCount() <= 0) {
            AppUtils.showShortToast(R.string.new_tool_no_brush);
            return;
        }
        info.setToolBrushCount(info.getToolBrushCount() - 1);
        GreenDaoUtils.updateAppInfoBean();
        updateToolCounts();
        brushing = true;
        pathView.startAutoPaint();
        // Runs for getBrushUseTime() seconds, so 5 gives 5000 ms, and stopBrush runs at the end.
        brushView.startCountdown(null, AppPrefs.getBrushUseTime() * 1000, true, this::stopBrush);
    }

    public void stopBrush() {
        // Does nothing when no brush runs, so onPaintFinished and onDestroy can both call it.
        if (brushing) {
            brushing = false;
            pathView.stopAutoPaint();
            brushView.cancelCountdown();
        }
    }

    /**
     * A progress milestone drops a gift that flies to the hint button and adds one hint.
     */
    public void playGiftReward() {
        // No gift once the share page is up.
        if (finished) {
            return;
        }
        giftMoveLayout.setVisibility(View.VISIBLE);
        // Pops in from nothing, overshoots to 1.2 and settles at 1 over 500 ms; RewardAnimListener
        // takes over at the end.
        ObjectAnimator popIn = ObjectAnimator.ofPropertyValuesHolder(giftMoveLayout,
                PropertyValuesHolder.ofFloat("scaleX", 0F, 1.2F, 1F),
                PropertyValuesHolder.ofFloat("scaleY", 0F, 1.2F, 1F));
        popIn.setDuration(500);
        popIn.addListener(new RewardAnimListener(this));
        popIn.start();
    }

    public void showGiftReward(boolean granted) {
        giftMoveLayout.setVisibility(View.GONE);
        // Translation and scale are reset so the next gift starts from its laid-out place.
        giftMoveLayout.setTranslationX(0F);
        giftMoveLayout.setTranslationY(0F);
        giftMoveLayout.setScaleX(1F);
        giftMoveLayout.setScaleY(1F);
        if (granted) {
            grantHints(1);
        }
    }

    /**
     * Called after pinch gestures: pulses the palette ("color") or the hint button the given
     * number of times.
     */
    public void playHintAnimation(String type, int times) {
        View target = "color".equals(type) ? paletteView : hintView;
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("scaleX", 1F, 1.1F, 1F),
                PropertyValuesHolder.ofFloat("scaleY", 1F, 1.1F, 1F));
        pulse.setDuration(400);
        // The first run is not a repeat: times 3 gives 2 repeats and 3 pulses, and 0 or less still
        // pulses once.
        pulse.setRepeatCount(Math.max(0, times - 1));
        pulse.start();
    }

    public void hideLoadingContainer() {
        loadingContainer.setVisibility(View.GONE);
    }

    public void showWatermarkPopup() {
        AppUtils.showShortToast(R.string.new_tool_watermark);
    }

    public void onVideoSuccess() {
        runOnUiThread(() -> AppUtils.showShortToast(R.string.new_tool_video_saved));
    }

    public void onVideoError() {
        runOnUiThread(() -> AppUtils.showShortToast(R.string.new_tool_video_failed));
    }

    /**
     * Runs on the UI thread once the picture view has been laid out.
     */
    public void runOnPathThread(Runnable runnable) {
        pathView.post(runnable);
    }

    public void slideInView(View view, long delayTime) {
        view.setVisibility(View.VISIBLE);
        view.post(() -> {
            // Posted so the height is known: the view starts one height lower and slides up over
            // 300 ms after delayTime.
            view.setTranslationY(view.getHeight());
            view.animate().translationY(0F).setStartDelay(delayTime).setDuration(300L).start();
        });
    }

    public void saveBitmapToGallery() {
        // Exported with the subscription flag; the bitmap is recycled right after saving, so it is
        // used only once.
        Bitmap bitmap = pathView.exportBitmap(AppPrefs.isSpecialUser(this));
        if (bitmap != null) {
            FileUtils.saveBitmapToGallery(this, bitmap, picName);
            bitmap.recycle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves partial progress only while painting is under way; leaving and finishing save on
        // their own.
        if (svgLoaded && !finished && !exiting && pathView.hasPaint()) {
            pathView.saveProgress(getProgress(), false, false);
        }
    }

    @Override
    public void onDestroy() {
        stopBrush();
        // shutdownNow interrupts a running load; a result already posted is dropped by the checks
        // in onTemplateParsed.
        worker.shutdownNow();
        if (networkErrorPopup != null) {
            networkErrorPopup.dismiss();
        }
        if (pathView != null) {
            pathView.recyle();
        }
        if (progressView != null) {
            progressView.release();
        }
        super.onDestroy();
    }

    /**
     * The hint button, which RewardAnimListener pulses.
     */
    public static View getRewardAnimation(NewToolPathActivity activity) {
        return activity.hintView;
    }

    public static View getRecoverView(NewToolPathActivity activity) {
        return activity.giftView;
    }

    public static View getGiftMoveLayout(NewToolPathActivity activity) {
        return activity.giftMoveLayout;
    }

    public static void showGiftRewardStatic(NewToolPathActivity activity, boolean granted) {
        activity.showGiftReward(granted);
    }

    /**
     * True while the share page of the finished picture is shown.
     */
    public static boolean isSharing(NewToolPathActivity activity) {
        return activity.shareContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * The flower that celebrates the finished picture on its share page.
     */
    public static LottieAnimationView getFinishAudioAnimation(NewToolPathActivity activity) {
        // Only the ShareFragment path fills fl_share; with a story host no fragment is there.
        ShareFragment fragment = (ShareFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_share);
        return fragment.getFlowerAnimation();
    }

    /**
     * After the gift pops in, the hint button pulses and ToolPathRevealListener flies the gift
     * onto it.
     */
    public static class RewardAnimListener extends AnimatorListenerAdapter {
        public final NewToolPathActivity activity;

        public RewardAnimListener(NewToolPathActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The hint button pulses from 1 to 1.2 and back over 300 ms; ToolPathRevealListener is
            // handed this listener, whose activity field is public.
            ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(getRewardAnimation(activity),
                    PropertyValuesHolder.ofFloat("scaleX", 1F, 1.2F, 1F),
                    PropertyValuesHolder.ofFloat("scaleY", 1F, 1.2F, 1F));
            pulse.setDuration(300);
            pulse.addListener(new ToolPathRevealListener(this));
            pulse.start();
        }
    }
}
