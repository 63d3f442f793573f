/*
 * StartupTask posts a home-list refresh on onSuccess and ignores onFailure.
 */
package listener;

/**
 * Outcome of a catalogue sync request.
 */
public interface SyncCallback {
    void onSuccess();

    void onFailure();
}
