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

import g1.g_2;

import h1.p_2;

import p0.h_2;

import app.image.ImageLoader;

import app.util.AppLog;
import app.util.AppPrefs;

/**
 * Full-screen best-week image. A tap opens BestWeekActivity with the source it was created with.
 */
public class BestWeekImagePopup extends PopupWindow {

    public Context context;
    public String source;


    public BestWeekImagePopup(Context context, String preName) {

        this.context = context;

        setOutsideTouchable(false);
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        initView();
        // Assigned after initView, which is fine because source is only read inside the tap
        // handler.
        source = preName;
        // The event name carries preName. For example, "home" gives "meizhouzuijia_show_home". It
        // is sent on construction, not on show.
        EventUtils.trackEvent(context,"meizhouzuijia_show_" + preName);
    }

    private void initView() {
        View root = View.inflate(context, R.layout.popupwindow_best_week, null);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView ivPic = root.findViewById(R.id.iv_pic);
        ImageView ivClose = root.findViewById(R.id.iv_close);
        // The close button is forced visible 3000 ms after construction.
        ivClose.postDelayed(()-> ivClose.setVisibility(View.VISIBLE),3000);
        ivClose.setOnClickListener((v)->dismiss());
        ivPic.setOnClickListener((v)->{
            // The flag is cleared even when the context is null and nothing is launched.
            AppPrefs.setBestWeekWindowFinish(false);
            if(context != null) {
                BestWeekActivity.launch(context, source);
                dismiss();
            }
        });
        AppLog.logError("url=" + AppPrefs.getBestWeekWindowImg());

        ImageLoader.with(root)
                .q(AppPrefs.getBestWeekWindowImg())
                .r(h_2.c)
                .l1(new g_2<Drawable>() {
                    @Override
                    public boolean c(@Nullable GlideException e, Object model, p_2<Drawable> target, boolean isFirstResource) {
                        // In the callback that receives a GlideException, the bundled background
                        // is shown and true is returned. The other callback returns false.
                        ivPic.setImageResource(R.drawable.best_week_window_bg);
                        AppLog.logError("onLoadFailed");
                        return true;
                    }

                    @Override
                    public boolean d(Drawable resource, Object model, p_2<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        AppLog.logError("onResourceReady");
                        return false;
                    }
                })
                .j1(ivPic);
    }
}
