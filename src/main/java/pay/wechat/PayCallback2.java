/*
 * Receives a payment's result as a non-null code and message string.
 */
package pay.wechat;

import org.jetbrains.annotations.NotNull;

public interface PayCallback2 {
    void onPayResult(@NotNull String code, @NotNull String message);
}
