/*
 * Receives a result as a status, message, data string and JSON object.
 */
package callback;

import org.json.JSONObject;

public interface ResultCallback {
    void onResult(int status, String message, String data, JSONObject result);
}
