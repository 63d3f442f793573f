/*
 * Callback that is handed a single boolean value and returns nothing.
 */
package callback;

public interface FlagCallback {
    void onFlag(boolean value);
}
