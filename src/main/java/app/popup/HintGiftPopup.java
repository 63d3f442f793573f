/*
 * Full-screen popup that grants one hint item, and its button only dismisses it. The constructor
 * fixes its content to the hint image and a count of one. claimHintGift records the event, adds
 * the hint to the stored app info and shows the popup.
 */
package app.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

public class HintGiftPopup extends PopupWindow {
    public Context context;

    public HintGiftPopup(Context context) {
        this.context = context;
        View mMenuView = LayoutInflater.from(context).inflate(R.layout.pop_age_sel_gift, null);
        mMenuView.findViewById(R.id.age_sel_gift_get_tv).setOnClickListener(view -> dismiss());

        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.anim_popupWindow);
        ImageView giftImage = mMenuView.findViewById(R.id.age_sel_gift_iv);
        TextView giftContent = mMenuView.findViewById(R.id.age_sel_gift_tv);
        giftImage.setImageResource(R.drawable.age_gift_find);
        giftContent.setText(String.format("提示道具x%s", 1));
    }

    /**
     * Credits the hint before showing anything, and every call adds one more, so callers decide
     * how often it runs. The tracking event passes reason 5, type 1 and num 1.
     */
    public void claimHintGift(View view) {
        /* 埋点 */
        EventUtils.trackEvent(context, "GetItem", "reason", 5, "type", 1, "num", 1);
        PainByNumberInfoBean painByNumberInfoBean = GreenDaoUtils.queryAppInfoBean();
        painByNumberInfoBean.setEditHintCount(painByNumberInfoBean.getEditHintCount() + 1);
        GreenDaoUtils.updateAppInfoBean();
        showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }
}
