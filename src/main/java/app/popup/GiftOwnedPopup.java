/*
 * Shows a full-screen notice whose confirm and cancel buttons both just close it. show places it
 * at the top-left corner of the given view's window, with no offset.
 */
package app.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

public class GiftOwnedPopup extends PopupWindow implements View.OnClickListener {

    public GiftOwnedPopup(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.pop_gift_owned, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.anim_popupWindow);

        view.findViewById(R.id.pop_gift_confirm).setOnClickListener(this);
        view.findViewById(R.id.pop_gift_cancel).setOnClickListener(this);

    }

    public void show(View view) {
        this.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler and have the same effect.
        switch (v.getId()){
            case R.id.pop_gift_confirm:
            case R.id.pop_gift_cancel:
                dismiss();
                break;
        }
    }
}
