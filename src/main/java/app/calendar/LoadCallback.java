/*
 * Reports whether the calendar load succeeded or failed, with no result payload.
 */
package app.calendar;

public interface LoadCallback {
    void onSuccess();
    void onFailure();
}
