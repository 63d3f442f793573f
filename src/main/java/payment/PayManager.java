/*
 * Launches PayActivity for one order and keeps the listener in a static field, where PayReporter
 * finds it when the pay app answers. Only one payment can be followed at a time, since the field
 * holds a single listener.
 */
package payment;

import android.app.Activity;
import android.content.Intent;

import com.meldevio.paymediation.PayActivity;
import com.meldevio.paymediation.PayType;

import app.config.ApiUrls;
import app.util.AppLog;

/**
 * Starts a payment: PayActivity lets the user choose WeChat or Alipay, and PayReporter hands the
 * outcome to the listener given here. Nothing is granted here; the listener grants only on a paid
 * result.
 */
public class PayManager {

    /**
     * Order backend that WeChatUtil.pay asks for the prepay id of an order.
     */
    public static final String ORDER_URL = ApiUrls.apiBaseUrl + "/api/pay/wechat/order";

    /**
     * Listener of the payment in progress; a new startPay replaces it.
     */
    public static AdStateListener adStateListener;

    public static void startPay(PayType payType, String userId, Activity activity, double price, String content,
            AdStateListener listener) {
        AppLog.logMessage("PayManager", payType.getString() + " " + content + " " + price);
        // The listener is stored before the pay screen starts, so it is already in place when a
        // result is reported; PayReporter clears it after a result other than cancel.
        adStateListener = listener;
        Intent intent = new Intent(activity, PayActivity.class);
        // The order's user, price and description, and the order backend URL, reach PayActivity as
        // intent extras.
        intent.putExtra("user_id", userId);
        intent.putExtra("price", price);
        intent.putExtra("content", content);
        intent.putExtra("url", ORDER_URL);
        activity.startActivity(intent);
    }
}
