// Stand-in for the Alipay app and its pay SDK, which no registry serves: pay() shows a plain page
// of the app on which no payment can be made, and answers 6001 (left without paying) through the
// callback when it closes, as the SDK does for an unpaid order.
package alipay;

import android.app.Activity;
import android.app.AlertDialog;

public class AliPayUtil {

    public interface PayResultCallback {
        /** Alipay's result status: 9000 paid, 6001 cancelled, others failed. */
        void onResult(int statusCode);
    }

    public static void pay(Activity activity, String userId, String price, String content, PayResultCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("支付宝")
                .setMessage(content + "\n¥" + price + "\n未安装支付宝，无法付款")
                .setNegativeButton("返回", null)
                .setOnDismissListener(dialog -> callback.onResult(6001))
                .show();
    }
}
