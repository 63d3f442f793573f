/*
 * Drives a calendar screen: a collapsing header holding a month calendar, today's date and a
 * Lottie background animation, above a grid of calendar items that the presenter builds and hands
 * back through showItems, showMarks and showError. Per-month theme colors and animation sources
 * are read from the local database by year and month. Remote animation JSON is downloaded once
 * into the app's files directory under "calendar" and played from there, while bundled asset names
 * play directly. App bar state changes and list scrolling set isCollapsed, selectedMonth and
 * selectedYear, then re-theme the toolbar through applyThemeToViews. Tapping the toolbar slides a
 * second, floating calendar down, and isFloatMode decides whether theme, animation and marks go to
 * it or to the header views; most methods use views bound in initViews, so it has to run first.
 */
package app.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.adapter.AdapterMultipleCalendar;
import com.obtetro.coloringbynumber.database.CalendarThemeBean;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.UserPropertyBean;
import com.obtetro.coloringbynumber.fragment.calendarFragment.AppBarStateChangeListener;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.view.CalenderMonthView;
import com.obtetro.coloringbynumber.view.ColorToolBar;
import com.obtetro.coloringbynumber.view.DrawableFadeOutView;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.tencent.bugly.crashreport.CrashReport;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.airbnb.lottie.LottieCompositionFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observer;

import q3.DimensionConstants;

import io.reactivex.disposables.Disposable;

import app.util.AppUtils;

import base.BaseFragment;

import app.config.ApiClient;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Acts as the presenter's view through the contract methods (items, marks, errors, color-animation
 * state). It also handles clicks, adapter item taps and calendar selection.
 */
public class CalendarFragment extends BaseFragment<CalendarPresenter> implements
        View.OnClickListener, CalendarContract.CalendarView2,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener,
        CalendarView.OnCalendarSelectListener {

    //top
    public CalendarView calendarView;
    public CardView calendarBar;
    public TextView currentMonthText;
    public TextView currentDayText;
    public TextView currentYearText;
    public LinearLayout dateLayout;
    public LinearLayout titleDateLayout;
    public LinearLayout titleDateFloatLayout;
    public LinearLayout dateFloatLayout;
    public LottieAnimationView lottieView;
    public LottieAnimationView floatLottieView;
    public DrawableFadeOutView bgFadeView;

    public RelativeLayout errorPageLayout;
    public ConstraintLayout errorView;
    public Button tryAgainButton;
    public ConstraintLayout loadingView;

    public DrawableFadeOutView fadeOutImage;
    /**
     * One-based month (java.util.Calendar.MONTH plus one) of the day the views were set up. It is
     * set, with currentYear and currentDay, only in initViews.
     */
    public int currentMonth;
    public int currentYear;
    public int currentDay;
    /**
     * Single list shared with the adapter from setupAdapter on. It is cleared and refilled in
     * place, never replaced, so the adapter keeps seeing the same instance.
     */
    public List<CalendarItem> calendarItems;
    public UserPropertyBean userProperty;

    //float
    public RelativeLayout floatRoot;
    /**
     * Chooses where loadThemeAndAnimations, playAnimation, playImageAnimation and showMarks send
     * their output: true means the floating calendar's views, false the header's. Only
     * expandCalendar sets it true; initViews, app bar state changes and showCalendarItems set it
     * false.
     */
    public boolean isFloatMode = false;
    public CalendarView floatCalendarView;
    public TextView floatMonthText;
    public TextView floatYearText;
    public DrawableFadeOutView floatFadeView;

    //theme
    public int[] themeColors = new int[]{0xffffaeba, 0xfff5f5f5};
    /**
     * defaultColors and themeColors each hold two entries: index 0 is the month's theme color and
     * index 1 a fixed 0xfff5f5f5. The code only replaces these arrays and never writes into them,
     * so themeColors may point at defaultColors itself.
     */
    public int[] defaultColors = new int[]{0xffffaeba, 0xfff5f5f5};
    /**
     * Playback positions (0 to 1) saved when an animation is paused and restored with setProgress,
     * so a resumed or reloaded animation shows the same frame.
     */
    public float lottieProgress = 0;
    public float floatLottieProgress = 0;
    /**
     * Either a bundled asset name or a URL containing "http"; playAnimation chooses how to load it
     * from that.
     */
    public String padAnimUrl = "default_pad.json";
    public String phoneAnimUrl = "default_phone.json";
    /**
     * Animation state for the header. 0 means the month theme has not been applied; default colors
     * are used while expanded, and EXPANDED with network reloads the theme. 1 means the current
     * month's theme is queued. 2 means playAnimation let it through while lottieView.isAnimating() was true.
     * A download error sets it back to 0.
     */
    public int animState = 0;
    /**
     * Set by the app bar state listener, true only in the COLLAPSED state.
     */
    public boolean isCollapsed = false;

    //toolbar
    public CollapsingToolbarLayout toolbarLayout;
    public AppBarLayout appBarLayout;
    public LinearLayout toolbarContainer;
    public ColorToolBar colorToolBar;
    public TextView toolbarTitleText;

    //recycler
    public AdapterMultipleCalendar adapter;
    public RecyclerView recyclerView;
    public GridLayoutManager gridLayoutManager;

    //color
    public int[] noSchemeColors = new int[]{0xffffffff, 0xffffffff};
    /**
     * With noSchemeColors above, these are pushed into the month view's static setters by
     * loadThemeAndAnimations. schemeTextColors[0] goes to presenter.loadMarks and
     * schemeTextColors[1] to setHasSchemeTextColor.
     */
    public int[] currentDayColors = new int[]{0xffffffff, 0xffffffff};
    public int[] futureDayColors = new int[]{0xffffffff, 0xffffffff};
    public int[] schemeTextColors = new int[]{0xffffffff, 0xff40bc58};
    public int titleTextColor = Color.WHITE;

    //flag
    public boolean expandPending = false;
    /**
     * True while the presenter animates the toolbar and fade image from one theme color to
     * another; applyThemeToViews does nothing meanwhile.
     */
    public boolean themeApplying = false;
    /**
     * Each flag is true from the start of a slide in or out until its end listener runs. While
     * either is set, both showFloatAnimation and hideFloatAnimation return at once.
     */
    public boolean expandAnimating = false;
    public boolean collapseAnimating = false;
    /**
     * Overlay shown with the floating calendar. Tapping it, or releaseRecycler's performClick,
     * hides the panel.
     */
    public View expandClickHolder;

    //position
    public int selectedMonth;
    /**
     * With selectedMonth, the month whose theme the toolbar shows: today's month while the bar is
     * not collapsed, otherwise the month of the first visible item.
     */
    public int selectedYear;

    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }


    /**
     * Loads the theme for selectedYear and selectedMonth, plays its animation, sets mark colors,
     * asks the presenter for marks, and fills the header or floating views depending on
     * isFloatMode. microAnim is passed down to playImageAnimation, where true skips restoring the
     * saved progress once a downloaded composition loads.
     */
    private void loadThemeAndAnimations(boolean microAnim) {
        CalendarThemeBean calendarThemeBean = GreenDaoUtils.
                queryCalendarTheme("" + selectedYear, "" + selectedMonth);
        if (calendarThemeBean != null) {
            try {
                // The stored color is a comma-separated list and only its first entry is used; for
                // example "#FF8800,#00AA00" gives {0xffff8800, 0xfff5f5f5}.
                themeColors = new int[]{Color.parseColor(calendarThemeBean.getThemeColor().split(",")[0]), 0xfff5f5f5};
            } catch (Exception e) {
                // Color.parseColor throws IllegalArgumentException on an unknown format, and a
                // null color string throws from split. In either case the header falls back to
                // white and the raw string goes to the crash reporter without stopping the screen.
                themeColors = new int[]{Color.WHITE, 0xfff5f5f5};
                CrashReport.postCatchedException(new RuntimeException(calendarThemeBean.getThemeColor()));
            }

            // A non-empty URL from the database replaces the bundled animation. An empty one
            // restores the default asset name, so a month without its own animation does not keep
            // the previous month's.
            if (!"".equals(calendarThemeBean.getBgAnimatorIpadUrl())) {
                padAnimUrl = calendarThemeBean.getBgAnimatorIpadUrl();
            } else {
                padAnimUrl = "default_pad.json";
            }
            if (!"".equals(calendarThemeBean.getBgAnimatorUrl())) {
                phoneAnimUrl = calendarThemeBean.getBgAnimatorUrl();
            } else {
                phoneAnimUrl = "default_phone.json";
            }
        } else {
            themeColors = new int[]{0xffffaeba, 0xfff5f5f5};
            padAnimUrl = "default_pad.json";
            phoneAnimUrl = "default_phone.json";
        }


        // Only the current month, shown in header mode with animState 0, moves to state 1. That is
        // what lets playAnimation replace a header animation for which lottieView.isAnimating() is true.
        if (selectedMonth == currentMonth && currentYear == selectedYear && !isFloatMode && animState == 0) {
            animState = 1;
        }


        // AppUtils.isDisabled(context) true selects the pad animation and false the phone one. The
        // same test picks sizes in layoutSizes and span widths in setupAdapter.
        if (AppUtils.isDisabled(context)) {
            playAnimation(padAnimUrl, microAnim);
        } else {
            playAnimation(phoneAnimUrl, microAnim);
        }

        // These setters are static on CalenderMonthView, so they are class-wide settings rather
        // than settings of one calendar view.
        CalenderMonthView.setNoHasSchemeColor(noSchemeColors);
        CalenderMonthView.setCurrentDayColors(currentDayColors);
        CalenderMonthView.setHasSchemeTextColor(schemeTextColors[1]);
        CalenderMonthView.setFutureDayColors(futureDayColors);
        // The marks come back through showMarks, which sends them to whichever calendar
        // isFloatMode names at the time it is called.
        presenter.loadMarks(schemeTextColors[0], selectedYear, selectedMonth);


        toolbarTitleText.setTextColor(titleTextColor);

        if (isFloatMode) {
            // The floating calendar shows the selected month and keeps its own current day. The
            // header calendar below always returns to today, whatever month is selected.
            floatCalendarView.scrollToCalendar(selectedYear, selectedMonth, floatCalendarView.getCurDay(), false);
            floatFadeView.setColors(themeColors);
            floatMonthText.setText(String.valueOf(presenter.monthName(context, (selectedMonth))));
            floatYearText.setText(String.valueOf(selectedYear));
            floatMonthText.setTextColor(titleTextColor);
            floatYearText.setTextColor(titleTextColor);
        } else {
            calendarView.scrollToCalendar(currentYear, currentMonth, currentDay, false);
            bgFadeView.setColors(themeColors);
            currentDayText.setText(String.valueOf(currentDay));
            currentMonthText.setText(String.valueOf(presenter.monthName(context, (currentMonth))));
            currentYearText.setText(String.valueOf(currentYear));
            currentDayText.setTextColor(titleTextColor);
            currentMonthText.setTextColor(titleTextColor);
            currentYearText.setTextColor(titleTextColor);
        }
    }

    /**
     * When collapsed, the selection follows the first visible item's imgInfo month and year, which
     * must be numeric strings. A position of -1 (nothing visible) is skipped. A null item, or the
     * footer without imgInfo, keeps the previous month but still re-themes.
     */
    private void updateScrollPosition() {
        if (isCollapsed) {
            int i = gridLayoutManager.findFirstVisibleItemPosition();
            if (i >= 0) {
                if (calendarItems.get(i) != null && calendarItems.get(i).imgInfo != null) {
                    selectedMonth = Integer.parseInt(calendarItems.get(i).imgInfo.getMonth());
                    selectedYear = Integer.parseInt(calendarItems.get(i).imgInfo.getYear());
                }
                // The title is set even when the item has no imgInfo, so it then repeats the month
                // kept from before.
                toolbarTitleText.setText("" + presenter.monthName(context, (selectedMonth)));
                applyThemeToViews();
            }
        } else {
            // When not collapsed the toolbar follows today's month, and applyThemeToViews then
            // uses defaults while animState is 0.
            selectedMonth = currentMonth;
            selectedYear = currentYear;
            applyThemeToViews();
        }
    }


    /**
     * Returns at once while a color transition runs, so two transitions never overlap.
     * themeApplying is cleared through setColorAnimating and by the EXPANDED state. Only index 0 is
     * compared, because index 1 is always 0xfff5f5f5.
     */
    private void applyThemeToViews() {
        if (themeApplying) {
            return;
        }

        int[] oldColors = themeColors;
        // While the header is visible and the month theme is not yet applied, the toolbar uses
        // defaultColors. Otherwise the selected month's database theme is parsed as in
        // loadThemeAndAnimations, and a month with no row also gets defaultColors.
        if (animState == 0 && !isCollapsed) {
            themeColors = defaultColors;
        } else {
            CalendarThemeBean calendarThemeBean = GreenDaoUtils.queryCalendarTheme(String.valueOf(selectedYear), String.valueOf(selectedMonth));
            if (calendarThemeBean != null) {
                try {
                    themeColors = new int[]{Color.parseColor(calendarThemeBean.getThemeColor().split(",")[0]), 0xfff5f5f5};
                } catch (Exception e) {
                    themeColors = new int[]{Color.WHITE, 0xfff5f5f5};
                    CrashReport.postCatchedException(new RuntimeException(calendarThemeBean.getThemeColor()));
                }
            } else {
                themeColors = defaultColors;
            }
        }
        if (oldColors[0] != themeColors[0]) {
            // Set before the presenter's animations start, so scroll events arriving during the
            // transition return early.
            themeApplying = true;

            presenter.animateToolBarColor(colorToolBar, oldColors[0], themeColors[0]);
            presenter.animateColors(fadeOutImage, oldColors, themeColors);

            // Both branches end with the same alphas: the toolbar at 0.8 and the fade image at
            // 0.6, whether or not the color changes.
            colorToolBar.setAlpha(0.8f);
            fadeOutImage.setAlpha(0.6f);
        } else {
            // When the color is unchanged, the views are set directly with no animation and
            // themeApplying stays false.
            colorToolBar.setBackgroundColor(themeColors[0]);
            colorToolBar.setAlpha(0.8f);
            fadeOutImage.setColors(themeColors);
            fadeOutImage.setAlpha(0.6f);
        }
    }

    /**
     * isFloatMode must be true before loadThemeAndAnimations so that the theme, animation and
     * marks go to the floating views. It stays true even if showFloatAnimation then returns early.
     */
    private void expandCalendar() {
        isFloatMode = true;
        loadThemeAndAnimations(true);
        showFloatAnimation();
    }

    /**
     * Slides the floating calendar down from behind the toolbar. The click holder fades in over
     * 500 ms, the panel's translationY animates to 0 and the calendar fades in after a 200 ms
     * delay, and the toolbar title fades out over 200 ms. Playback is paused first so progress is
     * saved.
     */
    private void showFloatAnimation() {
        if (floatRoot == null) {
            return;
        }

        if (expandAnimating || collapseAnimating) {
            return;
        }

        pauseAnimations();

        ObjectAnimator alphaClickHolder = ObjectAnimator.ofFloat(expandClickHolder, "alpha", 0f, 1f);
        alphaClickHolder.setDuration(500);
        alphaClickHolder.start();
        expandAnimating = true;

        // Calculate offsets
        float toolbarHeightDiff = floatRoot.getMeasuredHeight() - toolbarContainer.getMeasuredHeight();
        // A zero measured height means floatRoot has not been measured yet, so the distance comes
        // from the app bar instead. For example, with floatRoot at 540 px and the toolbar at 150
        // px, the panel slides from -390 px to 0; setY below first moves it above the app bar
        // before it is made visible.
        float calendarTranslateY = floatRoot.getMeasuredHeight() == 0 ? appBarLayout.getMeasuredHeight() - toolbarContainer.getMeasuredHeight() : toolbarHeightDiff;

        // Set root view initial state
        floatRoot.setY(-appBarLayout.getMeasuredHeight());
        floatRoot.setVisibility(View.VISIBLE);
        expandClickHolder.setVisibility(View.VISIBLE);

        // Animate float root view
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("translationY", -calendarTranslateY, 0f);
        // Holding alpha at 1 for the whole slide undoes the fade to 0 that hideFloatAnimation
        // leaves on floatRoot.
        PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 1f);
        ObjectAnimator floatRootAnim = ObjectAnimator.ofPropertyValuesHolder(floatRoot, holderY, holderAlpha);
        floatRootAnim.setDuration(500);
        floatRootAnim.setStartDelay(200);
        floatRootAnim.start();
        // The listener is added after start but still gets the end event, which comes later. At
        // the end, expandAnimating is cleared and, if the float animation is not playing, its
        // saved frame is restored.
        floatRootAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                expandAnimating = false;
                if (!floatLottieView.isAnimating()) {
                    floatLottieView.setProgress(floatLottieProgress);
                }
            }
        });

        // Animate calendar items
        PropertyValuesHolder calendarHolderAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator calendarAnim = ObjectAnimator.ofPropertyValuesHolder(floatCalendarView, calendarHolderAlpha);
        calendarAnim.setStartDelay(200);
        calendarAnim.setDuration(600);
        calendarAnim.start();

        // Hide toolbar title
        PropertyValuesHolder titleHolderAlpha = PropertyValuesHolder.ofFloat("alpha", 1, 0f);
        ObjectAnimator titleAnim = ObjectAnimator.ofPropertyValuesHolder(toolbarTitleText, titleHolderAlpha);
        titleAnim.setDuration(200);
        titleAnim.start();
    }

    /**
     * Reverses showFloatAnimation. The panel slides up over 500 ms while, from 300 ms on, the
     * title fades in and the panel fades out, so both finish together at 500 ms.
     */
    private void hideFloatAnimation() {
        if (floatRoot == null) {
            return;
        }

        if (collapseAnimating || expandAnimating) {
            return;
        }


        pauseAnimations();

        // Hide click holder
        expandClickHolder.setVisibility(View.GONE);

        // Calculate offsets
        float toolbarHeightDiff = floatRoot.getMeasuredHeight() - toolbarContainer.getMeasuredHeight();
        // The fallback subtracts a further 70 dp from the app bar height. With a measured
        // floatRoot the distance is the same as in showFloatAnimation.
        float calendarTranslateY = floatRoot.getMeasuredHeight() == 0 ? appBarLayout.getMeasuredHeight() - AppUtils.dpToPx(context, 70.0F) - toolbarContainer.getMeasuredHeight() : toolbarHeightDiff;

        collapseAnimating = true;
        // Cleared here so the next toolbar tap can expand again.
        expandPending = false;

        // Animate root view
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("translationY", 0f, -calendarTranslateY);
        PropertyValuesHolder holderToolTitleAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);

        ObjectAnimator floatRootAnim = ObjectAnimator.ofPropertyValuesHolder(floatRoot, holderY);
        floatRootAnim.setDuration(500);
        floatRootAnim.start();

        // Show toolbar title
        ObjectAnimator titleAnim = ObjectAnimator.ofPropertyValuesHolder(toolbarTitleText, holderToolTitleAlpha);
        titleAnim.setDuration(200);
        titleAnim.setStartDelay(300);
        titleAnim.start();

        ObjectAnimator floatRootAlphaAnim = ObjectAnimator.ofPropertyValuesHolder(floatRoot, holderAlpha);
        floatRootAlphaAnim.setDuration(200);
        floatRootAlphaAnim.setStartDelay(300);
        floatRootAlphaAnim.start();


        // Only the fade's end hides floatRoot and the holder and clears collapseAnimating.
        // isFloatMode is left as it is here; the app bar listener and showCalendarItems reset it.
        floatRootAlphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                floatRoot.setVisibility(View.GONE);
                expandClickHolder.setVisibility(View.GONE);
                collapseAnimating = false;
            }
        });
    }


    /**
     * In header mode, while lottieView.isAnimating() is true, only animState 1 may continue, and it becomes
     * 2. Any later call then returns, so the running header animation is not restarted. Float mode
     * always continues.
     */
    private void playAnimation(String url, boolean microAnim) {
        if (!isFloatMode) {
            if (null != lottieView && lottieView.isAnimating()) {
                if (animState != 1) {
                    return;
                }
                animState = 2;
            }
        }

        // Anything containing "http" is treated as remote and cached under its last path segment.
        // For example, a URL ending in "/anim/spring.json" is looked for at
        // filesDir/calendar/spring.json, where saveAnimationFile writes, and is downloaded only
        // when missing.
        if (url.contains("http")) {
            String filename = url.substring(url.lastIndexOf('/') + 1);
            String filePath = context.getFilesDir() + "/calendar/" + filename;

            if (new File(filePath).exists()) {
                playImageAnimation(filename, filePath, microAnim);
            } else {
                downloadAnimation(url, filename, microAnim);
            }
        } else {
            // Anything else is a bundled asset name, loaded by setAnimation and moved to the saved
            // progress.
            if (isFloatMode) {
                floatLottieView.setAnimation(url);
                floatLottieView.setProgress(floatLottieProgress);
            } else {
                if (lottieView != null) {
                    lottieView.setAnimation(url);
                    lottieView.setProgress(lottieProgress);
                }
            }
        }
    }

    /**
     * The download and saveAnimationFile run on an I/O thread, and the saved path reaches
     * playImageAnimation on the main thread. responseBody.string() reads the whole body as text
     * before it is written.
     */
    private void downloadAnimation(String url, String filename, boolean microAnim) {
        ApiClient.getInstance().downloadFile(url)
                .map(responseBody -> saveAnimationFile(filename, responseBody.string()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    // onSubscribe runs on the calling thread before the download starts, so
                    // default colors and the default animation show while the file is fetched.
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        if (!isFloatMode) {
                            fadeOutImage.setColors(defaultColors);
                        }
                        if (AppUtils.isDisabled(context)) {
                            playAnimation("default_pad.json", microAnim);
                        } else {
                            playAnimation("default_phone.json", microAnim);
                        }
                    }

                    @Override
                    public void onNext(String s) {
                        playImageAnimation(filename, s, microAnim);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // In header mode a failure resets animState to 0, so the next EXPANDED
                        // state with network runs loadThemeAndAnimations again; the default colors
                        // come back as well.
                        if (!isFloatMode) {
                            animState = 0;
                            fadeOutImage.setColors(defaultColors);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * s is the path of the saved JSON file; the animation's images are read from files beside it.
     * Nothing happens if the file does not exist.
     */
    private void playImageAnimation(String filename, final String s, boolean microAnim) {
        if (new File(s).exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(s);
                if (isFloatMode) {
                    // Lottie asks this delegate for each image the JSON names. The image is
                    // decoded from the file of that name in the JSON's directory, and a missing or
                    // undecodable file gives a null bitmap.
                    floatLottieView.setImageAssetDelegate(lottieImageAsset -> {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap bitmap = null;
                        try {
                            bitmap = BitmapFactory.decodeFile(new File(s).getParent() + File.separator
                                    + lottieImageAsset.getFileName(), options);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return bitmap;
                    });

                    final String finalFilename = filename;
                    // The composition is parsed asynchronously, with filename as its cache key.
                    // The listener sets it on the view and, unless microAnim is true, moves it to
                    // the saved progress.
                    LottieCompositionFactory.fromJsonInputStream(fileInputStream, finalFilename).addListener(result -> {
                        floatLottieView.setComposition(result);
                        if (!microAnim) {
                            floatLottieView.setProgress(floatLottieProgress);
                        }
                    });

                } else {
                    lottieView.setImageAssetDelegate(lottieImageAsset -> {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap bitmap = null;
                        try {
                            bitmap = BitmapFactory.decodeFile(new File(s).getParent() + File.separator
                                    + lottieImageAsset.getFileName(), options);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return bitmap;
                    });

                    final String finalFilename = filename;
                    LottieCompositionFactory.fromJsonInputStream(fileInputStream, finalFilename).addListener(result -> {
                        lottieView.setComposition(result);
                        if (!microAnim) {
                            lottieView.setProgress(lottieProgress);
                        }
                    });
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Creates the adapter once; later calls change nothing. The adapter is built on calendarItems
     * itself, which is why refreshData and showCalendarItems refill that list in place.
     */
    private void setupAdapter() {
        if (adapter == null) {
            if (calendarItems == null) {
                calendarItems = new ArrayList<>();
            }
            calendarItems.clear();

            adapter = new AdapterMultipleCalendar(calendarItems);

            // Item types 2 and 4 span 3 columns when AppUtils.isDisabled is true and 2 otherwise;
            // every other type takes one column.
            adapter.setSpanSizeLookup((gridLayoutManager, position) -> {
                int itemType = calendarItems.get(position).getItemType();
                if (itemType == 1) {
                    return AppUtils.isDisabled(context) ? 1 : 1;
                } else if (calendarItems.get(position).getItemType() == 2
                        || calendarItems.get(position).getItemType() == 4) {
                    return AppUtils.isDisabled(context) ? 3 : 2;
                }
                return 1;
            });
            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(this);
            adapter.setOnItemChildClickListener(this);
        }
    }

    /**
     * Sizes the header, floating panel and calendar card from the screen width. At 1080 px wide
     * and 3 px per dp: cardWidth = 1080 - 72 = 1008, header height 540, card height 504, day
     * height 504 / 4 * 3 / 7 = 54, date column 540 / 4 * 3 + 45 = 450, title row 135 - 15 = 120.
     * Divisions are integer ones except the 3.2 case, which is truncated.
     */
    private void layoutSizes() {
        int displayWidth = AppUtils.getScreenWidth(context);
        int cardWidth = AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 12.0F) * 2;
        int height;
        int cardHeight;

        if (!AppUtils.isDisabled(context)) {
            height = displayWidth / 2;
            cardHeight = cardWidth / 2;
        } else {
            // When isDisabled is true, the header is width / 3.2 tall and the card 12 dp shorter
            // than that, instead of both being half a width.
            height = (int) (displayWidth / 3.2);
            cardHeight = height - AppUtils.dpToPx(context, 12.0F);
        }

        ViewGroup.LayoutParams appbarLayoutParams = appBarLayout.getLayoutParams();
        appbarLayoutParams.width = displayWidth;
        appbarLayoutParams.height = height;
        appBarLayout.setLayoutParams(appbarLayoutParams);

        ViewGroup.LayoutParams floatRootLayoutParams = floatRoot.getLayoutParams();
        floatRootLayoutParams.width = displayWidth;
        floatRootLayoutParams.height = height;
        floatRoot.setLayoutParams(floatRootLayoutParams);

        ViewGroup.LayoutParams calendarBarLayoutParams = calendarBar.getLayoutParams();
        calendarBarLayoutParams.width = cardWidth;
        calendarBarLayoutParams.height = cardHeight;
        calendarBar.setLayoutParams(calendarBarLayoutParams);

        int calendarDayHeight = cardHeight / 4 * 3 / 7;
        calendarView.setCalendarItemHeight(calendarDayHeight);

        ViewGroup.LayoutParams dateLayoutParams = dateLayout.getLayoutParams();
        dateLayoutParams.width = height / 4 * 3 + AppUtils.dpToPx(context, 15.0F);
        dateLayout.setLayoutParams(dateLayoutParams);

        ViewGroup.LayoutParams titleDateLayoutParams = titleDateLayout.getLayoutParams();
        titleDateLayoutParams.height = height / 4 - AppUtils.dpToPx(context, 5.0F);
        titleDateLayout.setLayoutParams(titleDateLayoutParams);

        floatCalendarView.setCalendarItemHeight(calendarDayHeight);

        ViewGroup.LayoutParams titleDateLayoutFloatParams = dateFloatLayout.getLayoutParams();
        titleDateLayoutFloatParams.width = height / 4 * 3 + AppUtils.dpToPx(context, 20.0F);
        dateFloatLayout.setLayoutParams(titleDateLayoutFloatParams);

        ViewGroup.LayoutParams dateLayoutFloatParams = titleDateFloatLayout.getLayoutParams();
        dateLayoutFloatParams.height = height / 4 - AppUtils.dpToPx(context, 5.0F);
        titleDateFloatLayout.setLayoutParams(dateLayoutFloatParams);
    }

    /**
     * Binds the floating calendar's views and must run before layoutSizes, which resizes
     * floatRoot. Its month text starts from the calendar's own current month, and a click on
     * floatRoot only logs an event in onClick.
     */
    private void setupFloatCalendar() {
        floatRoot = rootView.findViewById(R.id.calendar_root_float);
        floatCalendarView = rootView.findViewById(R.id.calendarView_float);
        floatCalendarView.setOnCalendarSelectListener(this);
        floatCalendarView.setMonthView(CalenderMonthView.class);

        floatMonthText = rootView.findViewById(R.id.current_month_float);
        floatYearText = rootView.findViewById(R.id.current_year_float);
        floatFadeView = rootView.findViewById(R.id.calendar_theme_bg_float);

        floatMonthText.setText(String.valueOf(presenter.monthName(context, floatCalendarView.getCurMonth())));
        floatYearText.setText(String.valueOf(floatCalendarView.getCurYear()));
        floatRoot.setOnClickListener(this);
    }

    /**
     * Both scrim colors are always transparent. The flag only decides whether the collapsing
     * toolbar scrolls away with the list (true) or stays fixed (false, used whenever no list is
     * shown).
     */
    private void setAppBarScrim(boolean scrim) {
        toolbarLayout.setContentScrimColor(Color.TRANSPARENT);
        toolbarLayout.setStatusBarScrimColor(Color.TRANSPARENT);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
        if (scrim) {
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        } else {
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
        }
        toolbarLayout.setLayoutParams(layoutParams);
    }

    /**
     * For each view where isAnimating() is true, stores its progress and then calls pauseAnimation().
     */
    private void pauseAnimations() {
        if (lottieView != null && lottieView.isAnimating()) {
            lottieProgress = lottieView.getProgress();
            lottieView.pauseAnimation();
        }
        if (floatLottieView != null && floatLottieView.isAnimating()) {
            floatLottieProgress = floatLottieView.getProgress();
            floatLottieView.pauseAnimation();
        }
    }

    /**
     * Counts the tap in the user's pic_taped property and then opens the template. context is cast
     * to TemplateActivity, so the fragment must be hosted by one or the cast throws.
     */
    private void openTemplate(ImgInfo imgInfo, boolean formPush) {

        if (userProperty != null) {
            userProperty.setPic_taped(userProperty.getPic_taped() + 1);
            EventUtils.setUserProperties(AppUtils.getApplication(), "pic_taped", userProperty.getPic_taped());
        }

        if (context != null) {
            ((TemplateActivity) context).resetStoreUi();
            AppUtils.openToolPath(context, imgInfo, formPush, "normal");
        }
    }

    /**
     * Hides the list, loading and error views alike and fixes the header in place.
     */
    public void hideCalendarViews() {
        setAppBarScrim(false);
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorPageLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Contract callback; false lets the next applyThemeToViews start a new color change.
     */
    @Override
    public void setColorAnimating(boolean applying) {
        themeApplying = applying;
    }

    /**
     * Goes to the floating calendar only while isFloatMode is true, otherwise to the header one.
     */
    @Override
    public void showMarks(Map<String, Calendar> map) {
        if (isFloatMode) {
            floatCalendarView.setSchemeDate(map);
        } else {
            calendarView.setSchemeDate(map);
        }
    }

    /**
     * Rebuilds the list from the presenter in place and reloads marks for the selected month.
     * Nothing changes in the list before setupAdapter has run, but daily_usage, the size of the
     * list GreenDaoUtils returns for "type_c", is reported either way.
     */
    public void refreshData() {
        if (adapter != null) {
            calendarItems.clear();
            calendarItems.addAll(presenter.buildItems());
            adapter.setNewData(calendarItems);
            adapter.notifyDataSetChanged();
            presenter.loadMarks(schemeTextColors[0], selectedYear, selectedMonth);
        }
        EventUtils.setUserProperties(context, "daily_usage", GreenDaoUtils.queryHasProgressTemplateCalendarList("type_c").size());
    }

    /**
     * Refreshes the first item whose image name matches, ignoring case. The header count is added
     * because adapter positions include header views while getData indexes only items.
     */
    public void changeTemplateColor(String imgName) {
        if (adapter != null) {
            List<CalendarItem> adapterData = adapter.getData();
            for (int i = 0; i < adapterData.size(); i++) {
                if (adapterData.get(i).imgInfo != null) {
                    if (imgName.equalsIgnoreCase(adapterData.get(i).imgInfo.getName())) {
                        adapter.notifyItemChanged(i + adapter.getHeaderLayoutCount());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs on the download's I/O thread and writes the JSON with the platform default charset. The
     * path is returned even if writing threw; playImageAnimation checks that the file exists
     * before reading it.
     */
    public String saveAnimationFile(String name, String json) {
        String dirPath = context.getFilesDir().getAbsolutePath() + "/calendar";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(dirPath + "/" + name);

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(json.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dirPath + "/" + name;
    }

    @Override
    public void showItems(List<CalendarItem> calendarItems) {
        showCalendarItems(calendarItems);
    }

    /**
     * More than one item is needed to show the list; with one or none, the list, loading and error
     * views are all hidden and the header stays fixed. Either way the header is re-themed.
     * this.adapter is used directly, so setupAdapter must have run.
     */
    private void showCalendarItems(List<CalendarItem> calendarItems) {
        if (calendarItems.size() > 1) {
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            errorPageLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            this.calendarItems.clear();
            this.calendarItems.addAll(calendarItems);
            this.adapter.setNewData(this.calendarItems);
            this.adapter.notifyDataSetChanged();
            setAppBarScrim(true);
        } else {
            setAppBarScrim(false);
            hideCalendarViews();
        }
        isFloatMode = false;
        loadThemeAndAnimations(false);
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // Only taps are logged; selections made by code, with isClick false, are not.
        if (isClick) {
            EventUtils.trackEvent(context, "tap_calendar");
        }
    }

    /**
     * Shows the error page and fixes the header so it does not scroll.
     */
    @Override
    public void showError() {
        setAppBarScrim(false);
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorPageLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(android.view.View v) {
        // The holder closes the float panel, the calendar card and float panel only log, the retry
        // button reloads, and the toolbar opens the float panel.
        switch (v.getId()) {
            case R.id.calendar_expand_click_holder_view:
                hideFloatAnimation();
                break;

            case R.id.calendar_root_float:
            case R.id.calendar_bar_rl:
                EventUtils.trackEvent(context, "tap_calendar");
                break;
            case R.id.btn_try_again:
                EventUtils.trackEvent(AppUtils.getApplication(), "network_retry", "location", "daily");
                // If the presenter already has more than one item, they are shown at once with no
                // new request; otherwise the loading state is shown and presenter.execute runs
                // again.
                List<CalendarItem> items = presenter.buildItems();
                if (items.size() > 1 && adapter != null) {
                    showCalendarItems(items);
                } else {
                    errorPageLayout.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    presenter.execute();
                }
                EventUtils.trackEvent(context, "tap_calendar");
                break;
            case R.id.calendar_toolbar:
                // expandPending stops repeated toolbar taps from starting a second expansion. It
                // is cleared when the float panel hides, when the bar collapses, and on each
                // scroll while collapsed.
                if (!expandPending) {
                    expandPending = true;
                    expandCalendar();
                }
                break;
        }
    }


    /**
     * Pausing here stores each running animation's progress in its field.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pauseAnimations();
    }

    /**
     * The adapter parameter hides the field of the same name. Tapping an item's header detail
     * marks its image new with setIsNew(1) and opens it with entry location "day"; unlike
     * onItemClick, this path has no repeat-tap check.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.template_header_detail_rl) {
            CalendarItem calendarItem = (CalendarItem) adapter.getItem(position);
            if (calendarItem == null) {
                return;
            }
            ImgInfo imgInfo = calendarItem.imgInfo;
            if (imgInfo != null && context != null) {
                imgInfo.setIsNew(1);
                imgInfo.setEnterLocation("day");

                EventUtils.recordClickedItem(calendarItem.imgInfo, EventUtils.ClickPosition.TEMPLATE);
                EventUtils.trackEvent(context, "tap_pic", EventUtils.buildPicProperties(imgInfo));

                openTemplate(imgInfo, false);
            }
        }
    }

    /**
     * Only type 3 items open a template, and AppUtils.isFastRepeatClick drops quick repeat taps.
     * Items without imgInfo are ignored.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CalendarItem calendarItem = (CalendarItem) adapter.getItem(position);
        if (calendarItem == null || calendarItem.imgInfo == null) {
            return;
        }
        if (calendarItem.getItemType() == 3) {

            if (AppUtils.isFastRepeatClick()) {
                return;
            }

            calendarItem.imgInfo.setEnterLocation("day");

            EventUtils.recordClickedItem(calendarItem.imgInfo, EventUtils.ClickPosition.TEMPLATE);
            EventUtils.trackEvent(context, "tap_pic", EventUtils.buildPicProperties(calendarItem.imgInfo));

            openTemplate(calendarItem.imgInfo, false);
        }
    }


    /**
     * Scrolls to the top and expands the app bar with animation. If the floating calendar is
     * showing, performClick on its holder runs onClick and slides it away.
     */
    @Override
    public void releaseRecycler() {
        AppUtils.scrollToTop(recyclerView);
        if (null != appBarLayout) {
            appBarLayout.setExpanded(true, true);
        }
        if (null != expandClickHolder && expandClickHolder.getVisibility() == View.VISIBLE) {
            expandClickHolder.performClick();
        }
    }

    /**
     * Saves each running animation's progress before pausing it, as pauseAnimations does.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != lottieView && lottieView.isAnimating()) {
            lottieProgress = lottieView.getProgress();
            lottieView.pauseAnimation();
        }
        if (floatLottieView.isAnimating()) {
            floatLottieProgress = floatLottieView.getProgress();
            floatLottieView.pauseAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_calendar;
    }

    /**
     * openTemplate skips its count when userProperty is null. With a network, the error page
     * container stays visible with only its loading view shown while presenter.execute runs;
     * without one, the error page appears at once.
     */
    @Override
    public void loadData() {
        userProperty = GreenDaoUtils.queryUserPropertyBean();

        if (calendarItems == null) {
            calendarItems = new ArrayList<>();
        }

        if (AppUtils.isNetworkAvailable(context)) {
            errorPageLayout.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);

            presenter.execute();
        } else {
            showError();
        }
    }

    @Override
    public boolean isLoadOnResume() {
        return false;
    }

    @Override
    public CalendarPresenter createPresenter() {
        return new CalendarPresenter();
    }

    /**
     * Binds views, records today's date and plays the current animation source. It then sets up
     * the float calendar, sizes, adapter and theme, and only afterwards adds the scroll, app bar
     * and click listeners.
     */
    @Override
    public void initViews() {
        expandClickHolder = rootView.findViewById(R.id.calendar_expand_click_holder_view);
        expandClickHolder.setOnClickListener(this);

        toolbarLayout = rootView.findViewById(R.id.calendar_toolbar_layout);
        appBarLayout = rootView.findViewById(R.id.calendar_app_bar_layout);
        toolbarContainer = rootView.findViewById(R.id.calendar_toolbar);
        colorToolBar = rootView.findViewById(R.id.calendar_toolbar_ll);
        toolbarTitleText = rootView.findViewById(R.id.toolbar_title_tv);
        fadeOutImage = rootView.findViewById(R.id.calendar_fade_out_img);

        calendarBar = rootView.findViewById(R.id.calendar_bar_rl);
        calendarBar.setOnClickListener(this);
        calendarView = rootView.findViewById(R.id.calendarView);
        calendarView.setOnCalendarSelectListener(this);
        calendarView.setMonthView(CalenderMonthView.class);
        currentDayText = rootView.findViewById(R.id.current_day);
        currentMonthText = rootView.findViewById(R.id.current_month);
        currentYearText = rootView.findViewById(R.id.current_year);
        lottieView = rootView.findViewById(R.id.calendar_lottie);
        dateLayout = rootView.findViewById(R.id.calendar_date_ll);
        titleDateLayout = rootView.findViewById(R.id.title_date_ll);
        titleDateFloatLayout = rootView.findViewById(R.id.title_date_ll_float);
        dateFloatLayout = rootView.findViewById(R.id.calendar_date_float_ll);
        bgFadeView = rootView.findViewById(R.id.calendar_bg_iv);

        errorPageLayout = rootView.findViewById(R.id.calendar_error_page_rl);
        errorView = rootView.findViewById(R.id.error_view);
        tryAgainButton = rootView.findViewById(R.id.btn_try_again);
        loadingView = rootView.findViewById(R.id.loading_view);

        recyclerView = rootView.findViewById(R.id.calendar_recycler);
        recyclerView.setOnClickListener(this);
        toolbarTitleText = rootView.findViewById(R.id.toolbar_title_tv);

        gridLayoutManager = new GridLayoutManager(context, DimensionConstants.SPAN_COUNT);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        floatLottieView = rootView.findViewById(R.id.calendar_lottie_float);
        // Fully qualified because the imported Calendar is the calendar view library's class.
        // java.util.Calendar.MONTH is zero-based, hence the plus one.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        currentMonth = calendar.get(java.util.Calendar.MONTH) + 1;
        currentYear = calendar.get(java.util.Calendar.YEAR);
        currentDay = calendar.get(java.util.Calendar.DATE);

        selectedMonth = currentMonth;
        selectedYear = currentYear;

        toolbarTitleText.setText(presenter.monthName(context, (selectedMonth)));
        toolbarTitleText.setTextColor(Color.WHITE);

        // isFloatMode is false here, so the URL fields' animation, bundled defaults on first use,
        // goes to the header's lottieView.
        if (AppUtils.isDisabled(context)) {
            playAnimation(padAnimUrl, false);
        } else {
            playAnimation(phoneAnimUrl, false);
        }


        setAppBarScrim(false);
        setupFloatCalendar();
        layoutSizes();
        setupAdapter();

        isFloatMode = false;
        loadThemeAndAnimations(false);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Header animations are paused on every scroll unless the floating panel is
                // showing.
                if (floatRoot.getVisibility() != View.VISIBLE) {
                    pauseAnimations();
                }
                // On each scroll the presenter shows or hides the toolbar panel to match
                // isCollapsed, and updateScrollPosition re-themes it from the first visible item.
                if (isCollapsed) {
                    expandPending = false;
                    presenter.showPanel(context, toolbarContainer, toolbarTitleText);
                } else {
                    presenter.hidePanel(toolbarContainer, toolbarTitleText);
                }
                updateScrollPosition();
            }
        });


        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {

                if (state == State.EXPANDED) {
                    isCollapsed = false;
                    selectedMonth = currentMonth;
                    selectedYear = currentYear;
                    isFloatMode = false;
                    presenter.hidePanel(toolbarContainer, toolbarTitleText);
                    // Cleared so the theme below is applied even if a color transition was still
                    // running.
                    themeApplying = false;
                    applyThemeToViews();
                    // Reload only while the theme is still unapplied and network exists. Otherwise
                    // resume at the saved progress when lottieView.isAnimating() is false.
                    if (animState == 0 && AppUtils.isNetworkAvailable(context)) {
                        loadThemeAndAnimations(false);
                    } else if (!lottieView.isAnimating()) {
                        lottieView.setProgress(lottieProgress);
                    }
                } else if (state == State.COLLAPSED) {
                    isCollapsed = true;
                    isFloatMode = false;
                    // Paused so the hidden header animation keeps its frame for when the bar
                    // expands again.
                    pauseAnimations();
                    updateScrollPosition();
                    expandPending = false;
                    presenter.showPanel(context, toolbarContainer, toolbarTitleText);
                } else {
                    // Intermediate offsets reset the month and hide the panel as in the expanded
                    // case, but without clearing themeApplying or reloading animations.
                    isCollapsed = false;
                    isFloatMode = false;
                    selectedMonth = currentMonth;
                    selectedYear = currentYear;
                    presenter.hidePanel(toolbarContainer, toolbarTitleText);
                    applyThemeToViews();
                }
            }
        });

        toolbarContainer.setOnClickListener(this);
        tryAgainButton.setOnClickListener(this);
    }
}
