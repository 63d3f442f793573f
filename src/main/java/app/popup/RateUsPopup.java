/*
 * Shows a five-star rating dialog. Tapping star n selects stars 1 to n, deselects the rest and
 * stores n in starCount. Confirm then asks for a star, sends a five-star rater to an app store, or
 * shows a thank-you pane for lower ratings and closes itself. mainView and thankView are two panes
 * of the same content, and showAtLocation resets them to the main pane on every show.
 */
package app.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.tools.EventUtils;

import app.util.AppUtils;
import app.util.ChannelUtils;

/**
 * Rate us的弹窗
 */
public class RateUsPopup extends PopupWindow implements View.OnClickListener {

    /**
     * The rating pane; it is hidden when the thank-you pane appears.
     */
    public View mainView;
    public View thankView;
    public TextView confirmButton;
    public ImageView firstStarView;
    public ImageView secondStarView;
    public ImageView thirdStarView;
    public ImageView fourthStarView;
    public ImageView fifthStarView;
    /**
     * Warning shown when confirm is pressed with no star picked; any star tap hides it, and so
     * does each show.
     */
    public Group notStarGroup;

    public Context context;

    public RateUsPopup(Context context) {
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.pop_rate_us_container, null);
        notStarGroup = (Group) view.findViewById(R.id.group_not_star);
        mainView = view.findViewById(R.id.rateus_main);
        thankView = view.findViewById(R.id.rateus_thank);
        confirmButton = (TextView) view.findViewById(R.id.rateus_confirm);
        confirmButton.setOnClickListener(this);
        view.findViewById(R.id.rateus_cancel).setOnClickListener(this);
        firstStarView = (ImageView) view.findViewById(R.id.rateus_start1);
        secondStarView = (ImageView) view.findViewById(R.id.rateus_start2);
        thirdStarView = (ImageView) view.findViewById(R.id.rateus_start3);
        fourthStarView = (ImageView) view.findViewById(R.id.rateus_start4);
        fifthStarView = (ImageView) view.findViewById(R.id.rateus_start5);
        firstStarView.setOnClickListener(this);
        secondStarView.setOnClickListener(this);
        thirdStarView.setOnClickListener(this);
        fourthStarView.setOnClickListener(this);
        fifthStarView.setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.anim_popupWindow);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rateus_start1:
                // Every star branch follows the same pattern: hide the warning, switch confirm to
                // its active background, select stars up to and including the tapped one, and
                // record the count.
                notStarGroup.setVisibility(View.GONE);
                confirmButton.setBackgroundResource(R.drawable.rateus_confirm_bg);
                firstStarView.setSelected(true);
                secondStarView.setSelected(false);
                thirdStarView.setSelected(false);
                fourthStarView.setSelected(false);
                fifthStarView.setSelected(false);
                starCount = 1;
                break;
            case R.id.rateus_start2:
                notStarGroup.setVisibility(View.GONE);
                confirmButton.setBackgroundResource(R.drawable.rateus_confirm_bg);
                firstStarView.setSelected(true);
                secondStarView.setSelected(true);
                thirdStarView.setSelected(false);
                fourthStarView.setSelected(false);
                fifthStarView.setSelected(false);
                starCount = 2;
                break;
            case R.id.rateus_start3:
                notStarGroup.setVisibility(View.GONE);
                confirmButton.setBackgroundResource(R.drawable.rateus_confirm_bg);
                firstStarView.setSelected(true);
                secondStarView.setSelected(true);
                thirdStarView.setSelected(true);
                fourthStarView.setSelected(false);
                fifthStarView.setSelected(false);
                starCount = 3;
                break;
            case R.id.rateus_start4:
                notStarGroup.setVisibility(View.GONE);
                confirmButton.setBackgroundResource(R.drawable.rateus_confirm_bg);
                firstStarView.setSelected(true);
                secondStarView.setSelected(true);
                thirdStarView.setSelected(true);
                fourthStarView.setSelected(true);
                fifthStarView.setSelected(false);
                starCount = 4;
                break;
            case R.id.rateus_start5:
                notStarGroup.setVisibility(View.GONE);
                confirmButton.setBackgroundResource(R.drawable.rateus_confirm_bg);
                firstStarView.setSelected(true);
                secondStarView.setSelected(true);
                thirdStarView.setSelected(true);
                fourthStarView.setSelected(true);
                fifthStarView.setSelected(true);
                starCount = 5;
                break;
            // Cancel tracks the event and closes without touching starCount.
            case R.id.rateus_cancel:
                EventUtils.trackEvent(context, "rateUs", "type", "cancel");
                dismiss();
                break;
            case R.id.rateus_confirm:{
                // starCount is 0 only before the first star tap on this instance; nothing resets
                // it, so a reopened instance keeps its earlier rating.
                if(starCount == 0){
                    notStarGroup.setVisibility(View.VISIBLE);
                } else{
                    // Every confirmed rating is tracked with the star count and the channel name
                    // before branching.
                    EventUtils.trackEvent(context, "rateUs","type", "confirm", "starNum", starCount, "shop", ChannelUtils.getChannelName(context));
                    // Only a five-star rating reaches a store.
                    if(starCount > 4){
                        // An empty current store package sends the user to the first installed
                        // store named by ChannelUtils; otherwise AppUtils.rateApp is used.
                        if(TextUtils.isEmpty(ChannelUtils.getCurrentStorePackage(context))){
                            String storeName = ChannelUtils.getFirstInstalledStoreName(context);
                            AppUtils.openMarket(context, storeName);
                        } else{
                            AppUtils.rateApp(context);
                        }
                        dismiss();
                    } else{
                        mainView.setVisibility(View.GONE);
                        thankView.setVisibility(View.VISIBLE);
                        // Example: confirming 3 stars hides the main pane, shows the thank-you
                        // pane, and dismisses the popup 1500 ms later through the view's message
                        // queue.
                        thankView.postDelayed(this::dismiss, 1500);
                    }
                }
            }
            break;
        }
    }

    /**
     * Current rating, from 0 to 5.
     */
    public int starCount;

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Resets the panes after showing, so a window that last ended on the thank-you pane or
        // with the warning visible opens on the main pane. Other show methods do not get this
        // reset.
        super.showAtLocation(parent, gravity, x, y);
        if (notStarGroup != null) {
            notStarGroup.setVisibility(View.GONE);
        }
        if (mainView != null) {
            mainView.setVisibility(View.VISIBLE);
        }
        if (thankView != null) {
            thankView.setVisibility(View.GONE);
        }
    }
}
