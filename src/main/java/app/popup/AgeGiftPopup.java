/*
 * Shows a full-screen popup from a fixed layout. Its get button only dismisses the popup, and one
 * text view in the layout is given a fixed label when the popup is built.
 */
package app.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

public class AgeGiftPopup extends PopupWindow {
    public AgeGiftPopup(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_age_sel_gift, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.anim_popupWindow);
        contentView.findViewById(R.id.age_sel_gift_get_tv).setOnClickListener(v -> {
            dismiss();
        });
        TextView welfareText = contentView.findViewById(R.id.textView8);
        // The label is set in code after inflation, so it replaces any text the layout gives this
        // view.
        welfareText.setText("入会福利");
    }
}
