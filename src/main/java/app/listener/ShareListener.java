package app.listener;

/**
 * Hears the taps of the finished-picture share screen (app.fragment.ShareFragment) that its host
 * acts on.
 */
public interface ShareListener {
    /**
     * The "continue" button of a picture just finished.
     */
    void onNextClick();

    /**
     * Close, or a saved work restarted or deleted: the host removes the screen.
     */
    void onShareClose();

    /**
     * The screen's view is going away.
     */
    void onShareDestroy();

    /**
     * The community button, with the picture's name (the community's module id).
     */
    void onSocialClick(String name);

    /**
     * The discussion banner, with the community page of the picture's subject.
     */
    void onCommentClick(String url);
}
