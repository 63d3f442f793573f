package callback;

/**
 * A colouring screen that shows the story share panel: the colouring screen calls these to build
 * the panel, fill its preview and slide it in.
 */
public interface StoryHost {
    int getShareToolHeight();

    void initEditViews();

    void initShareView();

    void loadPreviewImage();

    void showShareTool(long delayTime);
}
