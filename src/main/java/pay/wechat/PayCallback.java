/*
 * The single method gets the code unchanged, so implementers compare it with 0 and -2 themselves.
 */
package pay.wechat;

/**
 * Receives the result code of a WeChat payment: 0 paid, -2 cancelled by the user, any other code
 * failed (BaseResp.ErrCode).
 */
public interface PayCallback {
    void onResult(int statusCode);
}
