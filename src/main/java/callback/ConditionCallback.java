/*
 * Callback asked, with no arguments, whether some condition currently holds.
 */
package callback;

public interface ConditionCallback {

    boolean isMet();
}
