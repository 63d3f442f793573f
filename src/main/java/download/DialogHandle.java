/*
 * Handle to a built dialog that can be shown and asked whether it is showing.
 */
package download;

public interface DialogHandle {
    void show();

    boolean isShowing();
}
