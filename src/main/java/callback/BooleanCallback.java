/*
 * Single-method callback that takes a boolean and returns a boolean result.
 */
package callback;

public interface BooleanCallback {
    boolean test(boolean value);
}
