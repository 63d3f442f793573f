/*
 * Contract for sending post and get requests, each reporting back through an ErrorCallback.
 */
package callback;

import java.util.Map;

public interface RequestCallback {
    void post(String url, byte[] params, String method, int op, ErrorCallback callback);

    void get(String url, String params, Map<String, Object> op, ErrorCallback callback);
}
