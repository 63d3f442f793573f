/*
 * Builds a full-screen PopupWindow from the reward layout and hands all three buttons to one click
 * listener. setImgInfo fills in the picture and starts preparing a reward video. Showing and
 * dismissing are left to the caller through the usual PopupWindow methods.
 */
package popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.obtetro.coloringbynumber.KKMediation.AdType;
import com.obtetro.coloringbynumber.database.ImgInfo;

import ads.AdEligibility;
import app.util.RequestFactory;
import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

/**
 * Full-screen popup offering to unlock a picture with a reward video. Its three buttons (watch,
 * remove ads, close) go to the listener, which plays the video or opens the store; the popup
 * stays up until the listener dismisses it.
 */
public class RewardPopupHelper<A extends Activity, L extends View.OnClickListener> extends PopupWindow {

    public A activity;
    public ImageView pictureView;

    /**
     * L is any OnClickListener; the activity is kept for Glide and the ad preload in setImgInfo.
     */
    public RewardPopupHelper(A activity, L listener) {
        this.activity = activity;
        View root = View.inflate(activity, R.layout.popupwindow_reward, null);
        setContentView(root);
        // Matching the parent in both directions and turning clipping off lets the window reach
        // past the usual screen bounds, so it covers the whole screen.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        pictureView = root.findViewById(R.id.template_reward_pic_iv);
        // The three buttons share one listener, which has to tell them apart by the clicked view's
        // id.
        root.findViewById(R.id.template_reward_watch_reward_click_holder).setOnClickListener(listener);
        root.findViewById(R.id.template_reward_remove_ad).setOnClickListener(listener);
        root.findViewById(R.id.template_reward_cancel).setOnClickListener(listener);
    }

    /**
     * Shows the picture the video unlocks, and starts loading a reward video so the watch button
     * finds one ready.
     */
    public void setImgInfo(ImgInfo imgInfo) {
        // The thumbnail request goes through RequestFactory.buildRequest. Glide is tied to the
        // activity, so the load stops when the activity is destroyed.
        Glide.with(activity).load(RequestFactory.buildRequest(imgInfo.getThumbnailUrl())).into(pictureView);
        // Preloading when the popup is filled gives the video time to load before the watch button
        // is pressed.
        AdEligibility.load(activity, AdType.REWARD_VIDEO);
    }
}
