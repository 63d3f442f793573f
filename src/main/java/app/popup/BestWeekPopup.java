/*
 * Shows a full-screen promotional popup with one image, loaded by Glide from the URL that
 * NetworkUtils supplies. Tapping the image opens MickeyActivity with the "popview" argument and
 * then closes the popup. The close button becomes visible after three seconds and also closes it.
 * The constructor configures the window first and then inflates and wires the content in initView.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivity;

import com.obtetro.coloringbynumber.GlideApp;

import app.util.NetworkUtils;

public class BestWeekPopup extends PopupWindow {

    public Context context;

    public BestWeekPopup(Context context) {
        this.context = context;
        // Outside touches do not close the popup, so it can only be left through the image or the
        // close button.
        setOutsideTouchable(false);
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        initView();
    }

    private void initView() {
        View contentView = View.inflate(context, R.layout.popupwindow_best_week, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView goBack = contentView.findViewById(R.id.iv_pic);
        ImageView cancel = contentView.findViewById(R.id.iv_close);
        // The 3000 ms delay is counted from construction, not from when the popup is shown.
        cancel.postDelayed(() -> cancel.setVisibility(View.VISIBLE), 3000);
        cancel.setOnClickListener(v -> dismiss());
        goBack.setOnClickListener(v -> {
            // If context is null, the tap does nothing and the popup stays open.
            if (context != null) {
                MickeyActivity.start(context, "popview");
                dismiss();
            }
        });

        String url = NetworkUtils.getBestWeekImageUrl();
        GlideApp.with(contentView)
                .load(url)
                .into(goBack);
    }
}
