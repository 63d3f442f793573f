/*
 * Maps a pay app's status code onto one of three store results and hands it to the listener that
 * PayManager.startPay stored. The stored listener is cleared for every result except a cancel.
 */
package report;

import com.meldevio.paymediation.PayType;

import payment.AdStateListener;
import payment.PayManager;

/**
 * Turns the result code of a pay app into the store's purchase result (0 paid, 2 cancelled, 1
 * failed) and reports it to the listener of PayManager.startPay.
 */
public class PayReporter {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_CANCEL = 2;

    /**
     * Alipay 9000 gives 0, 6001 gives 2 and 4000 gives 1; a pay type other than WeChat or Alipay
     * always gives 1.
     */
    public static void report(PayType payType, int statusCode) {
        int result;
        if (payType == PayType.WECHAT) {
            // BaseResp.ErrCode: ERR_OK 0, ERR_USER_CANCEL -2
            result = statusCode == 0 ? RESULT_SUCCESS : statusCode == -2 ? RESULT_CANCEL : RESULT_FAIL;
        } else if (payType == PayType.ALIPAY) {
            // Alipay: 9000 paid, 6001 left by the user
            result = statusCode == 9000 ? RESULT_SUCCESS : statusCode == 6001 ? RESULT_CANCEL : RESULT_FAIL;
        } else {
            result = RESULT_FAIL;
        }
        // The listener is read before the field is cleared, so the current payment still gets its
        // result.
        AdStateListener listener = PayManager.adStateListener;
        // After a cancel the pay screen stays open for the other way, so the listener stays too;
        // any other result ends the payment.
        if (result != RESULT_CANCEL) {
            PayManager.adStateListener = null;
        }
        // With no startPay in progress, or after an earlier final result cleared the field, the
        // result is dropped.
        if (listener != null) {
            listener.onPurchaseResult(result);
        }
    }
}
