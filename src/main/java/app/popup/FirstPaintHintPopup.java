/*
 * Shows a full-screen popup about the hint reward for a first painting, displaying the stored hint
 * number with a leading "+". The leave and continue taps are passed to the HintPopupListener given
 * through setListener. Neither of those taps closes the popup itself; only the dismiss icon does.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import app.util.AppPrefs;

public class FirstPaintHintPopup extends PopupWindow {

    public Context context;
    public HintPopupListener listener;

    public FirstPaintHintPopup(Context context) {
        this.context = context;
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        initView();
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        View v = View.inflate(context, R.layout.popupwindow_first_paint_give_hint, null);
        setContentView(v);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView ivDismiss = v.findViewById(R.id.iv_dismiss);
        ivDismiss.setOnClickListener((view)->{
            dismiss();
        });

        TextView tvGiveHint = v.findViewById(R.id.tv_give_hint_num);
        // The value comes from AppPrefs each time the view is built. For example, a stored 3 is
        // shown as "+3".
        tvGiveHint.setText("+" + AppPrefs.getFirstPaintHintNumber(context));

        TextView tvLeavePaint = v.findViewById(R.id.tv_leave_paint);
        // Taps are ignored while no listener is set, and the popup stays open either way, so the
        // listener decides whether to dismiss.
        tvLeavePaint.setOnClickListener((view)->{
            if(listener != null) {
                listener.onLeave();
            }
        });

        LinearLayout llContinue = v.findViewById(R.id.ll_continue_paint);
        llContinue.setOnClickListener((view)->{
            if(listener != null) {
                listener.onContinue();
            }
        });
    }


    public void setListener(HintPopupListener listener) {
        this.listener = listener;
    }

    /**
     * These are callbacks for the two choices offered by the popup, each invoked from its own
     * click listener.
     */
    public interface HintPopupListener {
        void onLeave();
        void onContinue();
    }
}
