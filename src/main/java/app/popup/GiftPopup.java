/*
 * Full-screen popup announcing a picture gift: it shows how many pictures the gift holds and the
 * thumbnail of the first one. Its confirm button only dismisses it. The constructor binds the
 * layout once, and show fills it on each call.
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

import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.jsonBean.PicGiftBean;

import java.util.List;

import com.obtetro.coloringbynumber.GlideApp;

public class GiftPopup extends PopupWindow {
    public ImageView giftImage;
    public TextView countText;

    public GiftPopup(Context context) {
        View mMenuView = LayoutInflater.from(context).inflate(R.layout.pop_pic_gift, null);
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.anim_popupWindow);

        giftImage = mMenuView.findViewById(R.id.pop_link_acquire_pic_iv);
        countText = mMenuView.findViewById(R.id.pop_link_acquire_num_tv);

        View confirmButton = mMenuView.findViewById(R.id.pop_link_acquire_tv);
        confirmButton.setOnClickListener(v -> dismiss());
    }

    /**
     * Does nothing when the list is null. A non-null list needs at least one item, since the
     * thumbnail comes from get(0). Glide loads the image asynchronously, so it can appear after
     * the popup does.
     */
    public void show(View view, PicGiftBean giftBean) {
        List<ImgInfo> giftList = giftBean.giftList;
        if (giftList == null) return;
        countText.setText(String.format("%s", giftList.size()));
        GlideApp.with(giftImage).load(giftList.get(0).getThumbnailUrl()).into(giftImage);
        showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }
}
