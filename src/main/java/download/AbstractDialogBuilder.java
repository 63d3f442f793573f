/*
 * Abstract DialogBuilder base that implements only setCancelable, which returns null.
 */
package download;

public abstract class AbstractDialogBuilder implements DialogBuilder {
    @Override
    public DialogBuilder setCancelable(boolean cancelable) {
        return null;
    }
}
