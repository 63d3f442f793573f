/*
 * Shows a full-screen promotional picture on the home screen in one of two modes fixed at
 * construction. Story mode reads its image and targets from GameConfig, and promotion mode reads
 * them from PromotionPrefs. The constructor stores the context and the mode before initView,
 * because both the tap handler and the image load read them. Tapping the picture sends the user to
 * one target and then dismisses the popup. The close button appears only after a delay, and each
 * showAtLocation call logs a promotion show.
 */
package app.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.activity.StoryActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.tools.EventUtils;

import com.obtetro.coloringbynumber.GlideApp;

import app.util.AppUtils;
import app.util.GameConfig;
import app.util.PromotionPrefs;

public class BestWeekHomePopup extends PopupWindow {

    public Context context;

    public boolean isStory;

    public BestWeekHomePopup(Context context, boolean isStory) {
        this.context = context;
        this.isStory = isStory;

        setOutsideTouchable(false);
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        initView();
    }

    private void initView() {
        View root = View.inflate(context, R.layout.popupwindow_best_week, null);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView ivPic = root.findViewById(R.id.iv_pic);
        ImageView ivClose = root.findViewById(R.id.iv_close);
        // The delay counts from when the view is built, not from when the popup is shown, so the
        // close button may appear sooner after showing if the popup is created early.
        ivClose.postDelayed(()-> ivClose.setVisibility(View.VISIBLE),3000);
        ivClose.setOnClickListener((v)->dismiss());
        ivPic.setOnClickListener((v)->{
            if(context != null) {
                // Story mode opens the first non-empty target. That is the download URL first,
                // then the story URL through StoryActivity, and otherwise tab 1 when the context
                // is a TemplateActivity. With any other context, nothing opens, but the popup
                // still dismisses.
                if(isStory) {
                    EventUtils.trackEvent(context,"tap_story_pop");
                    String openUrl = GameConfig.getStoryHomePopDownLoadUrl();
                    String openUrl2 = GameConfig.getStoryHomeStoryUrl();
                    if(!TextUtils.isEmpty(openUrl)) {
                        AppUtils.openAppOrUrl(context, "", openUrl);
                    } else if(!TextUtils.isEmpty(openUrl2)) {
                        StoryActivity.start(context,openUrl2);
                    } else {
                        if(context instanceof TemplateActivity) {
                            ((TemplateActivity) context).setCurrentTab(1);
                        }
                    }
                } else {
                    String themeUrl = PromotionPrefs.getThemeUrl(context);
                    // With no theme URL the tap opens the promotion app tagged
                    // "home_popup"/"home". Otherwise it logs a "theme" tap and opens ThemeActivity
                    // with that URL.
                    if(TextUtils.isEmpty(themeUrl)) {
                        PromotionPrefs.openPromotionApp(context, "home_popup",
                                "home");

                    } else {
                        PromotionPrefs.logPromotionTap(context,
                                "home_popup",
                                "home",
                                "theme",
                                false);
                        ThemeActivity.start(context, themeUrl);
                    }
                }
                // This is reached only when the context is non-null, so a tap with a null context
                // leaves the popup open.
                dismiss();
            }
        });

        // The load is posted so it runs after the ImageView is laid out. Before layout, getWidth
        // and getHeight return 0, which would make the override size useless. skipMemoryCache
        // keeps the decoded picture out of Glide's memory cache.
        ivPic.post(()-> GlideApp.with(root)
                .load(isStory ? GameConfig.getStoryHomePopImg() :
                        PromotionPrefs.getHomePopupImg(context))
                .skipMemoryCache(true)
                .override(ivPic.getWidth(), ivPic.getHeight())
                .into(ivPic));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The show is logged only after super has shown the window, so a failed show throws before
        // anything is logged.
        PromotionPrefs.logPromotionShow(
                context,
                "home_popup",
                "home");
    }
}
