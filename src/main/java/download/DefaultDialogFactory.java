/*
 * DialogFactory that always reports itself enabled and not dismissable, while its createDialog
 * returns null instead of a builder.
 */
package download;

import android.content.Context;

public class DefaultDialogFactory implements DialogFactory {
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public DialogBuilder createDialog(Context context) {
        return null;
    }

    public boolean isDismissable() {
        return false;
    }
}
