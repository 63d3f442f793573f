/*
 * Contract for a timed playback unit: a settable duration, start and stop, state queries and an
 * event hook.
 */
package callback;

public interface PlaybackControl {
    long getDuration();

    void setDuration(long duration);

    boolean onEvent(int what, String message, boolean isHandheld, long time);

    boolean isReady();

    void start();

    boolean isFinished();

    void stop();
}
