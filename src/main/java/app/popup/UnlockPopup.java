/*
 * Full-screen PopupWindow built in the constructor. The buy button calls the listener, the close
 * button and the dim background dismiss it, and the price text is set from outside.
 */
package app.popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

/**
 * Full-screen popup offering to buy a locked theme. The buy button only reports to the listener;
 * the popup stays up until the caller dismisses it or the user closes it.
 */
public class UnlockPopup extends PopupWindow {

    public interface UnlockListener {
        void onUnlock();
    }

    public Activity activity;
    public Button priceButton;
    public UnlockListener unlockListener;

    public UnlockPopup(Activity activity) {
        this.activity = activity;
        // The window does not react to outside touches; the full-screen root takes those taps
        // instead.
        setOutsideTouchable(false);
        // With clipping off, the window may extend beyond the screen's usual bounds, over the
        // status bar.
        setClippingEnabled(false);

        View root = View.inflate(activity, R.layout.popup_theme_unlock, null);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        priceButton = root.findViewById(R.id.unlock_price_btn);
        priceButton.setOnClickListener(v -> {
            if (unlockListener != null) {
                unlockListener.onUnlock();
            }
        });
        root.findViewById(R.id.unlock_close).setOnClickListener(v -> dismiss());
        // A tap on the dimmed area closes the popup; the card itself is clickable and keeps it.
        root.setOnClickListener(v -> dismiss());
    }

    /**
     * Sets the button text directly, so it can be called before or while the popup shows.
     */
    public void setPriceText(String text) {
        priceButton.setText(text);
    }

    /**
     * Read at tap time, so it may be set after the popup is shown.
     */
    public void setUnlockListener(UnlockListener listener) {
        this.unlockListener = listener;
    }
}
