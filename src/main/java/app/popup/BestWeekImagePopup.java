/*
 * Shows a full-screen best-week entry picture whose URL comes from AppPrefs. If loading fails, the
 * bundled background drawable is shown instead. Tapping the picture clears the best-week window
 * flag, launches BestWeekActivity with the source name given to the constructor, and dismisses.
 * The close button appears three seconds after construction.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.obtetro.coloringbynumber.activity.bestWeekActivity.BestWeekActivity;
import com.obtetro.coloringbynumber.tools.EventUtils;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.obtetro.coloringbynumber.GlideApp;

import app.util.AppLog;
import app.util.AppPrefs;

public class BestWeekImagePopup extends PopupWindow {

    public Context context;
    public String source;


    /**
     * preName is both stored as the launch source and appended to the tracked event name. For
     * example, "home" is tracked as "meizhouzuijia_show_home".
     */
    public BestWeekImagePopup(Context context, String preName) {

        this.context = context;

        setOutsideTouchable(false);
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        initView();
        // Assigning source after initView works because source is read only inside the tap
        // listener, which runs later.
        source = preName;
        EventUtils.trackEvent(context,"meizhouzuijia_show_" + preName);
    }

    private void initView() {
        View root = View.inflate(context, R.layout.popupwindow_best_week, null);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView ivPic = root.findViewById(R.id.iv_pic);
        ImageView ivClose = root.findViewById(R.id.iv_close);
        ivClose.postDelayed(()-> ivClose.setVisibility(View.VISIBLE),3000);
        ivClose.setOnClickListener((v)->dismiss());
        ivPic.setOnClickListener((v)->{
            // The flag is cleared before the context check, so it is reset even when the context
            // is null and nothing launches.
            AppPrefs.setBestWeekWindowFinish(false);
            if(context != null) {
                BestWeekActivity.launch(context, source);
                dismiss();
            }
        });
        AppLog.logError("url=" + AppPrefs.getBestWeekWindowImg());

        GlideApp.with(root)
                .load(AppPrefs.getBestWeekWindowImg())
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        ivPic.setImageResource(R.drawable.best_week_window_bg);
                        AppLog.logError("onLoadFailed");
                        // Returning true marks the failure as handled, so Glide does not apply its
                        // own error handling to the target and the fallback drawable set above
                        // stays.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        AppLog.logError("onResourceReady");
                        // Returning false lets Glide put the loaded drawable into ivPic as usual.
                        return false;
                    }
                })
                .into(ivPic);
    }
}
