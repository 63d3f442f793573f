/*
 * Full-screen prompt to join a group: cancel only closes it, while confirm passes the group id
 * read from AppPrefs to AppUtils.joinQqGroup and then closes it.
 */
package app.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import app.util.AppPrefs;
import app.util.AppUtils;

public class JoinUsPopup extends PopupWindow{
    public JoinUsPopup(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_join_us, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.anim_popupWindow);

        view.findViewById(R.id.iv_join_us_cancel).setOnClickListener(v -> {
            dismiss();
        });

        view.findViewById(R.id.iv_join_us_confirm).setOnClickListener(v -> {
            // Dismissal comes after the join call returns.
            AppUtils.joinQqGroup(context, AppPrefs.getQqGroup(), 3);
            dismiss();
        });
    }

}
