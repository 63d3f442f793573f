/*
 * One callback, handed the chosen PurchaseBean when its reward-video option is picked.
 */
package listener;

import com.obtetro.coloringbynumber.pay.PurchaseBean;

/**
 * Store choices that are paid with a reward video instead of money.
 */
public interface PurchaseListener {
    void onRewardAdClick(PurchaseBean bean);
}
