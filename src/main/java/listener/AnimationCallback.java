/*
 * Four hooks that bracket two animations: each animation reports a start, then an end that carries
 * a position and a circle id.
 */
package listener;

/**
 * Follows the colour-button animations: a reward flying off a button, and a finished colour's
 * completion animation.
 */
public interface AnimationCallback {
    void onFlyStart();

    void onFlyEnd(int position, int circleId);

    void onCompleteAnimationStart();

    /**
     * Called with the adapter position of the finished colour and its circle id.
     */
    void onCompleteAnimationEnd(int position, int circleId);
}
