/*
 * Shows a full-screen daily sign-in sheet with a morning slot and an evening slot, each granting a
 * reward described by SignInPrefs. Opening it first reads the current time from a server
 * response's Date header, falling back to the device clock. It then resets both slots when the
 * stored day differs and paints each slot by hour: claimable in its window, claimable after an ad
 * with a countdown in its make-up window, otherwise greyed. Clicks are routed by the button's
 * current label, and a claim swaps this popup's content for a reward view. An expired countdown
 * refetches the time and repaints.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.component.RewardCategory;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.config.ApiClient;
import app.config.ApiUrls;

import app.util.AppLog;
import util.SignInPrefs;

import io.reactivex.Observer;
import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

import io.reactivex.disposables.Disposable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class DailySignInPopup extends PopupWindow implements View.OnClickListener {
    public Context context;
    public TextView morningTime;
    public TextView nightTime;
    public ImageView nightResign;
    public ImageView morningResign;
    public TextView morningButton;
    public TextView nightButton;
    public View morningLayout;
    public View nightLayout;
    public TextView hintText;
    public TextView clickedButton;
    /**
     * Server date as yyyy-MM-dd. It is set on every render but written to SignInPrefs only in
     * claimReward.
     */
    public String todayKey;
    /**
     * True while a time request is in flight, and showDailySignIn ignores calls during that time.
     * A response, a failure and dismissal all clear it.
     */
    public boolean requesting;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Subscription of the one running countdown. Starting a new countdown or closing the popup
     * disposes it.
     */
    public Disposable countdown;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Formats a millisecond duration as a clock reading. The constructor pins it to GMT so
     * 12,600,000 ms prints 03:30:00 without any device offset.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

    public DailySignInPopup(Context context) {
        this.context = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.anim_popupWindow);
        setOnDismissListener(() -> requesting = false);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    /**
     * Inflates a fresh layout and rebinds every view field on each call, so the fields match the
     * current content. Nothing is shown until the time request ends.
     */
    public void showDailySignIn(View view) {
        if (requesting) {
            return;
        }
        View mMenuView = LayoutInflater.from(context).inflate(R.layout.pop_daily_sign_in, null);
        setContentView(mMenuView);
        View close = mMenuView.findViewById(R.id.iv_signIn_close);
        close.setOnClickListener(this);
        morningTime = mMenuView.findViewById(R.id.time_morning_tv);
        nightTime = mMenuView.findViewById(R.id.time_night_tv);
        nightResign = mMenuView.findViewById(R.id.iv_night_resign);
        morningResign = mMenuView.findViewById(R.id.iv_morning_resign);
        morningLayout = mMenuView.findViewById(R.id.ll_sign_in_morning);
        nightLayout = mMenuView.findViewById(R.id.ll_sign_in_night);
        morningButton = mMenuView.findViewById(R.id.tv_sign_in_morning);
        morningButton.setOnClickListener(this);
        nightButton = mMenuView.findViewById(R.id.tv_sign_in_night);
        nightButton.setOnClickListener(this);
        hintText = mMenuView.findViewById(R.id.signIn_hint_tv);
        fetchServerTime(view);
    }

    /**
     * Both callbacks end in applyServerTime, so the popup appears whether or not the request
     * succeeds.
     */
    private void fetchServerTime(View view) {
        requesting = true;

        // 获取服务器时间
        Call<Void> call = ApiClient.getInstance().requestUrl(ApiUrls.DISCOVER_URL);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
                long serverTime;
                try {
                    // If the header is missing or unparseable, the Date constructor throws and the
                    // device clock is used instead.
                    String s = response.headers().get("Date");
                    Date date = new Date(s);
                    serverTime = date.getTime();
                } catch (Exception e) {
                    serverTime = System.currentTimeMillis();
                }
                applyServerTime(view, serverTime);
            }

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                applyServerTime(view, System.currentTimeMillis());
            }
        });
    }

    /**
     * Paints both slots from one timestamp, then shows the popup. The hour, minute and second come
     * from Calendar in the default time zone.
     */
    private void applyServerTime(View view, long serverTime) {
        requesting = false;
        // 填充状态
        todayKey = SignInPrefs.getTodayKey();
        String format = dateFormat.format(serverTime);
        // A new day, or no stored day, returns both slots to status 0 (unclaimed) before they are
        // read below.
        if (TextUtils.isEmpty(todayKey) || !format.equalsIgnoreCase(todayKey)) {
            SignInPrefs.setMorningStatus(0);
            SignInPrefs.setNightStatus(0);
        }
        // 以服务器时间为准
        todayKey = format;
        int hour = getHour(serverTime);
        // Milliseconds elapsed since local midnight: at 15:30:00 this is (15*3600 + 30*60 +
        // 0)*1000 = 55,800,000.
        long leftTime = ((hour * 60 * 60) + (getMinute(serverTime) * 60) + getSecond(serverTime)) * 1000L;
        // 显示早上状态
        int morningStatus = SignInPrefs.getMorningStatus();
        switch (morningStatus) {
            case 0: {
                // Morning status 0: before 11:00 not yet open; 11:00 until 13:00 claimable; 13:00
                // until 19:00 make-up by ad; from 19:00 greyed. Other status values leave the
                // button as inflated.
                if (hour < 11) {
                    morningButton.setText("未领取");
                    setButtonColor(morningLayout, false);
                    setMorningVisible(false);
                } else if (hour < 13) {
                    morningButton.setText("领取");
                    setMorningVisible(false);
                    setButtonColor(morningLayout, true);
                } else if (hour < 19) {
                    setMorningVisible(true);
                    // Counts down to 19:00. At 15:30:00 this is 68,400,000 - 55,800,000 =
                    // 12,600,000 ms, shown as 03:30:00. The night slot only counts down from
                    // 21:00, so the two slots never need the single countdown at once.
                    startCountdown(19 * 60 * 60 * 1000L - leftTime, morningTime, view);
                    setButtonColor(morningLayout, true);
                    morningButton.setText("补签");
                } else if (hour < 21) {
                    setMorningVisible(false);
                    morningButton.setText("未领取");
                    setButtonColor(morningLayout, false);
                } else {
                    setMorningVisible(false);
                    morningButton.setText("未领取");
                    setButtonColor(morningLayout, false);
                }
                break;
            }
            case 1:
                setMorningVisible(false);
                morningButton.setText("已领取");
                setButtonColor(morningLayout, false);
                break;
            default:
                break;
        }
        // 显示晚上状态
        int nightStatus = SignInPrefs.getNightStatus();
        switch (nightStatus) {
            case 0: {
                // Night status 0: before 19:00 not open; 19:00 until 21:00 claimable; from 21:00
                // make-up by ad with a countdown to midnight. For example, at 22:00:00 it is
                // 86,400,000 - 79,200,000 = 7,200,000 ms, shown as 02:00:00.
                if (hour < 19) {
                    setNightVisible(false);
                    nightButton.setText("未领取");
                    setButtonColor(nightLayout, false);
                } else if (hour < 21) {
                    setNightVisible(false);
                    nightButton.setText("领取");
                    setButtonColor(nightLayout, true);
                } else {
                    setNightVisible(true);
                    startCountdown(24 * 60 * 60 * 1000L - leftTime, nightTime, view);
                    nightButton.setText("补签");
                    setButtonColor(nightLayout, true);
                }
                break;
            }
            case 1:
                setNightVisible(false);
                nightButton.setText("已领取");
                setButtonColor(nightLayout, false);
                break;
            default:
                break;
        }

        showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * The layout background must be a GradientDrawable, or the cast throws. Pink marks an
     * actionable slot and grey a closed or claimed one.
     */
    private void setButtonColor(View nightLayout, boolean b) {
        GradientDrawable nightDrawable = (GradientDrawable) nightLayout.getBackground();
        if (b) nightDrawable.setColor(Color.parseColor("#FF7D90"));
        else nightDrawable.setColor(Color.parseColor("#AFAFAF"));
    }

    private int getHour(long serverTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(serverTime);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    private int getMinute(long serverTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(serverTime);
        return c.get(Calendar.MINUTE);
    }

    private int getSecond(long serverTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(serverTime);
        return c.get(Calendar.SECOND);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sign_in_morning:
            case R.id.tv_sign_in_night: {
                TextView button = (TextView) view;
                handleSignClick(button);
                break;
            }
            // claimReward wires the reward view's button here, so it shares the close path and
            // also stops any countdown.
            case R.id.age_sel_gift_get_tv:
            case R.id.iv_signIn_close: {
                if (null != countdown) countdown.dispose();
                dismiss();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The current label set in applyServerTime alone decides what a tap does. The button is kept
     * so claimReward can tell the two slots apart.
     */
    private void handleSignClick(TextView textView) {
        clickedButton = textView;
        String text = textView.getText().toString();
        if ("领取".equalsIgnoreCase(text)) {
            // 6 reaches claimReward only as the reason value of the tracking event.
            claimReward(6);
        } else if ("补签".equalsIgnoreCase(text)) {
            // A make-up needs a rewarded ad from TemplateActivity; with any other context the tap
            // does nothing.
            if (context instanceof TemplateActivity) {
                ((TemplateActivity) context).watchRewardAd(RewardCategory.SIGN_IN_REWARD);
            }
        } else if ("已领取".equalsIgnoreCase(text)) {
            showHint("今天领取过了");
        } else if ("未领取".equalsIgnoreCase(text)) {
            // Tells the user when the slot opens; an id other than the two sign buttons leaves the
            // time blank.
            showHint(String.format("请%s再来领取免费提示哦", textView.getId() == R.id.tv_sign_in_morning
                    ? "11:00-13:00" : textView.getId() == R.id.tv_sign_in_night ?
                    "19:00-21:00" : ""));
        }
    }

    /**
     * Needs clickedButton set by an earlier tap, and any id other than the morning button counts
     * as the night slot. It closes the sheet, saves the day, marks the slot claimed, tracks the
     * event and credits the item. It then reopens this same PopupWindow with the reward view.
     */
    public void claimReward(int ad) {
        dismiss();
        // 保存签到状态
        SignInPrefs.saveTodayKey(todayKey);
        View rewardView = LayoutInflater.from(this.context).inflate(R.layout.pop_age_sel_gift, null);
        ImageView rewardImage = rewardView.findViewById(R.id.age_sel_gift_iv);
        TextView rewardContent = rewardView.findViewById(R.id.age_sel_gift_tv);
        // 选择奖励
        int rewardType;
        int rewardCount;
        if (clickedButton.getId() == R.id.tv_sign_in_morning) {
            rewardType = SignInPrefs.getMorningRewardType();
            rewardCount = SignInPrefs.getMorningRewardCount();
            SignInPrefs.setMorningStatus(1);
        } else {
            rewardType = SignInPrefs.getNightRewardType();
            rewardCount = SignInPrefs.getNightRewardCount();
            SignInPrefs.setNightStatus(1);
        }
        /* 埋点 */
        EventUtils.trackEvent(context, "GetItem", "reason", ad, "type", rewardType, "num", rewardCount);
        // Only type 0 (hint) and type 1 (brush) get an image and text. Any other type keeps the
        // layout defaults and credits nothing.
        if (rewardType == 0) {
            rewardImage.setImageResource(R.drawable.age_gift_find);
            rewardContent.setText(String.format("提示道具x%s", rewardCount));
        } else if (rewardType == 1) {
            rewardImage.setImageResource(R.drawable.age_gift_brush);
            rewardContent.setText(String.format("自动画笔x%s", rewardCount));
        }
        addLocalReward(rewardType, rewardCount);
        rewardView.findViewById(R.id.age_sel_gift_get_tv).setOnClickListener(this);
        setContentView(rewardView);
        // The reward view is shown on the activity's decor view because the view given to
        // showDailySignIn is not kept. With a non-Activity context the reward is credited but
        // nothing is shown.
        if (this.context instanceof Activity) {
            showAtLocation(((Activity) this.context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Adds rewardCount to the stored counter for the type, then calls updateAppInfoBean. An
     * unknown type changes no counter.
     */
    private void addLocalReward(int rewardType, int rewardCount) {
        PainByNumberInfoBean info = GreenDaoUtils.queryAppInfoBean();
        if (rewardType == 0) {
            info.setEditHintCount(info.getEditHintCount() + rewardCount);
        } else if (rewardType == 1) {
            info.setToolBrushCount(info.getToolBrushCount() + rewardCount);
        }
        GreenDaoUtils.updateAppInfoBean();
    }

    private void setMorningVisible(boolean visible) {
        if (visible) {
            morningResign.setVisibility(View.VISIBLE);
            morningTime.setVisibility(View.VISIBLE);
        } else {
            morningResign.setVisibility(View.GONE);
            morningTime.setVisibility(View.GONE);
        }
    }

    private void setNightVisible(boolean visible) {
        if (visible) {
            nightResign.setVisibility(View.VISIBLE);
            nightTime.setVisibility(View.VISIBLE);
        } else {
            nightResign.setVisibility(View.GONE);
            nightTime.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the hint in over 300 ms and schedules a fade-out 1000 ms later. Each call posts its
     * own fade-out, so a quick second hint can fade early.
     */
    private void showHint(String hint) {
        hintText.setText(hint);
        hintText.animate().setDuration(300).alpha(1F).start();
        handler.postDelayed(() -> hintText.animate().setDuration(300).alpha(0F).start(), 1000);
    }

    /**
     * Disposes the previous timer first so only one label ticks. The first text is set at once
     * because interval emits its first tick only after one second.
     */
    private void startCountdown(long totalMillis, final TextView timeText, View view) {
        if (countdown != null) {
            countdown.dispose();
        }
        timeText.setText(String.format("剩余: %s", timeFormat.format(totalMillis)));
        Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        countdown = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Tick n arrives n+1 seconds after subscribing, so this is the time left
                        // at that moment. For 3,000 ms, ticks 0 and 1 show 00:00:02 and 00:00:01,
                        // and tick 2 finishes.
                        long last = totalMillis - (aLong + 1L) * 1000L;
                        if (last <= 0) {
                            onComplete();
                            return;
                        }
                        timeText.setText(String.format("剩余: %s", timeFormat.format(last)));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        AppLog.logMessage("DEV==signIn", "onComplete");
                        if (null != countdown) countdown.dispose();
                        // 倒计时结束，重新获取服务器时间并刷新界面
                        fetchServerTime(view);
                    }
                });
    }
}
