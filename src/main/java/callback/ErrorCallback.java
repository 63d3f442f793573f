/*
 * Callback that receives either a string response or a Throwable on failure.
 */
package callback;

public interface ErrorCallback {
    void onResponse(String str);

    void onError(Throwable th);
}
