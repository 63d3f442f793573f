/*
 * PayReporter calls it with the mapped result, after clearing PayManager's listener unless the
 * result was a cancel.
 */
package payment;

/**
 * Hears how a store purchase ended: 0 paid, 2 cancelled, any other value failed. Only a paid
 * result grants what was bought.
 */
public interface AdStateListener {
    void onPurchaseResult(int result);
}
