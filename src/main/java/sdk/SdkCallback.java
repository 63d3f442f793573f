/*
 * Bundles the SdkConfig with the result hook, so SdkManager.init takes one argument; the config is
 * fixed at construction.
 */
package sdk;

import androidx.annotation.Nullable;

/**
 * Carries the config into SdkManager.init and hears the result.
 */
public abstract class SdkCallback {

    public final SdkConfig config;

    public SdkCallback(SdkConfig config) {
        this.config = config;
    }

    /**
     * @param code    SdkManager.CODE_SUCCESS when the SDK is ready
     * @param message what went wrong, or null on success
     * @return whether the callback handled the result
     */
    public abstract boolean onResult(int code, @Nullable String message);
}
