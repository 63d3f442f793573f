/*
 * Supplies a JSONObject on demand, with no arguments.
 */
package callback;

import org.json.JSONObject;

public interface JsonSupplier {
    JSONObject getJson();
}
