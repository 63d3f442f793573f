/*
 * The constructor inflates the layout and sizes the preview and sale banner once. showSkin binds a
 * SkinBean, setting the status label, tracking a detail-view event, loading both images and
 * showing the popup at the window origin. onClick then acts on that bound skin: it toasts for the
 * skin in use, builds a PurchaseBean for a paid skin, and calls onApplySkin for a settable one.
 * Back is ignored while the loading view is visible.
 */
package app.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.activity.mickeyActivity.MickeyActivity;
import com.obtetro.coloringbynumber.jsonBean.SkinBean;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import com.obtetro.coloringbynumber.GlideApp;

import app.util.AppUtils;
import app.util.NetworkUtils;

/**
 * 皮肤详情弹窗
 * 用于展示皮肤详细信息，支持使用、购买等操作
 */
public class SkinDetailPopup extends PopupWindow implements View.OnClickListener {
    
    /**
     * This is how the host applies a skin or starts a purchase. The popup never changes skin state
     * itself.
     */
    public interface SkinActionListener {
        void onApplySkin();
        void onPurchaseRequested(PurchaseBean bean);
    }
    
    public ImageView previewImage;
    public ImageView saleImage;
    public TextView statusButton;
    public View loadingView;
    
    public int screenWidth;
    public int saleHeight;
    public int previewWidth;
    public int previewHeight;
    
    public Context context;
    public SkinBean skin;
    public SkinActionListener listener;
    
    public SkinDetailPopup(Context context) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.popupwindow_skin_detail, null);
        
        loadingView = root.findViewById(R.id.skin_loading_pb);
        previewImage = root.findViewById(R.id.pop_skin_detail_iv);
        saleImage = root.findViewById(R.id.skin_sale_iv);
        
        // 计算预览图尺寸
        previewHeight = AppUtils.dpToPx(context, 486.0f);
        previewWidth = AppUtils.dpToPx(context, 312.0f);
        // The preview box is a fixed 312 by 486 dp whatever the screen size, and the same size is
        // used as Glide's override later.
        previewImage.getLayoutParams().width = previewWidth;
        previewImage.getLayoutParams().height = previewHeight;
        
        screenWidth = AppUtils.getScreenWidth(context);
        // The banner height follows the screen width. For example, a 1080 px wide screen gives
        // 1080 / 5.5 = 196.36, which is truncated to 196 px.
        saleHeight = (int) (screenWidth / 5.5f);
        saleImage.getLayoutParams().height = saleHeight;
        
        statusButton = root.findViewById(R.id.pop_skin_status_tv);
        statusButton.setOnClickListener(this);
        root.findViewById(R.id.pop_skin_back_tv).setOnClickListener(this);
        
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.anim_popupWindow);
    }
    
    /**
     * The back button dismisses only while this view is GONE, so making it visible also blocks
     * closing.
     */
    public void setLoadingVisibility(int visibility) {
        loadingView.setVisibility(visibility);
    }
    
    public void setActionListener(SkinActionListener listener) {
        this.listener = listener;
    }
    
    /**
     * skin must be non-null because its fields are read at once. The loading view is reset to GONE
     * so each showing starts closable.
     */
    public void showSkin(View anchor, SkinBean skin) {
        loadingView.setVisibility(View.GONE);
        this.skin = skin;
        
        int skinStatus = skin.skinStatus;
        String unlockProcess;
        // Status 1 is the skin in use, and status 2 is a paid skin with its IAP price in the
        // label. Any other value is labelled as settable, and both 1 and the other values are
        // tracked as "free".
        if (skinStatus == 1) {
            statusButton.setText("使用中");
            unlockProcess = "free";
        } else if (skinStatus == 2) {
            statusButton.setText(String.format("购买皮肤 ¥%s", skin.getIap_price()));
            unlockProcess = "payment";
        } else {
            statusButton.setText("设置皮肤");
            unlockProcess = "free";
        }
        
        EventUtils.trackEvent(context, "skin_settin_show_detail", 
                "unlock_process", unlockProcess, 
                "skin_name", skin.skinId);
        
        // The override decodes the preview at the box size set in the constructor.
        GlideApp.with(context).load(skin.getSkinDetailUrl())
                .override(previewWidth, previewHeight)
                .into(previewImage);
        
        String saleUrl = skin.bottomUrl;
        // The banner is shown, and made clickable, only when it has a URL and the network is up.
        // Otherwise it stays invisible but keeps its space.
        if (TextUtils.isEmpty(saleUrl)) {
            saleImage.setVisibility(View.INVISIBLE);
        } else if (NetworkUtils.isNetworkAvailable()) {
            saleImage.setVisibility(View.VISIBLE);
            saleImage.setOnClickListener(this);
            GlideApp.with(context).load(saleUrl)
                    .override(screenWidth, saleHeight)
                    .into(saleImage);
        } else {
            saleImage.setVisibility(View.INVISIBLE);
        }
        
        // super.showAtLocation at 0,0 with NO_GRAVITY places the full-screen popup over the
        // anchor's window.
        super.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_skin_back_tv:
                if (loadingView.getVisibility() == View.GONE) {
                    dismiss();
                }
                break;
            case R.id.pop_skin_status_tv:
                // This reads the skin bound by the last showSkin call, so showSkin must run before
                // the status button can be tapped.
                int skinStatus = skin.skinStatus;
                if (skinStatus == 1) {
                    AppUtils.showShortToast("当前使用的就是这个皮肤哦");
                } else if (skinStatus == 2) {
                    // 购买皮肤
                    if (listener != null) {
                        // SKU is the skin id, and both the real and the total price are the IAP
                        // price. The PurchaseBean is built only when a listener exists.
                        PurchaseBean pb = new PurchaseBean();
                        pb.setPurchaseSku(skin.skinId);
                        pb.setPurchaseContent(skin.getSkinName());
                        pb.setPurchaseRealPrice(skin.getIap_price());
                        pb.setPurchaseTotalPrice(skin.getIap_price());
                        pb.setPurchaseItemName("skin");
                        listener.onPurchaseRequested(pb);
                    }
                } else if (skinStatus == 3) {
                    // 设置皮肤
                    EventUtils.trackEvent(context, "skin_settin_change", 
                            "change_skin", skin.skinId);
                    if (listener != null) {
                        listener.onApplySkin();
                    }
                }
                break;
            case R.id.skin_sale_iv:
                // The network is checked again at tap time, because it may have dropped since
                // showSkin showed the banner.
                if (NetworkUtils.isNetworkAvailable()) {
                    MickeyActivity.start(context, "skin");
                }
                break;
        }
    }
}
