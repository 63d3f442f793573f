/*
 * Shows a full-screen popup for a network failure, with one try-again button that reports taps
 * through RetryListener. The popup does not dismiss itself on retry, so closing it is left to the
 * listener or the caller. Touches outside the content do not close it.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

public class NetworkErrorPopup extends PopupWindow {
    public Context context;
    public RetryListener retryListener;

    public interface RetryListener {
        void onRetry();
    }

    /**
     * The listener can be set at any time after construction, because the button reads the field
     * on each tap.
     */
    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public NetworkErrorPopup(Context context) {
        this.context = context;
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        initView();
    }

    private void initView() {
        View contentView = View.inflate(context, R.layout.popupwindow_network, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tryAgain = contentView.findViewById(R.id.tv_try_again);
        tryAgain.setOnClickListener(v -> {
            // When no listener has been set, a tap does nothing.
            if (retryListener != null) {
                retryListener.onRetry();
            }
        });
    }
}
