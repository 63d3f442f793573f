/*
 * NewToolPathActivity calls initEditViews in initData. When the picture is finished it calls the
 * other four, in the order listed, instead of showing ShareFragment.
 */
package callback;

/**
 * Hooks a colouring screen variant plugs into NewToolPathActivity (set with setStoryHost): its
 * extra views and the share page it shows once the picture is finished.
 */
public interface StoryHost {
    void initEditViews();

    void initShareView();

    void loadPreviewImage();

    void showShareTool(long delayTime);

    int getShareToolHeight();
}
