/*
 * Reports whether dialogs are enabled and hands out a DialogBuilder for a Context.
 */
package download;

import android.content.Context;

public interface DialogFactory {
    boolean isEnabled();

    DialogBuilder createDialog(Context ctx);
}
