/*
 * Chainable contract for assembling a dialog: each setter returns a DialogBuilder so calls can be
 * strung together, and create yields a DialogHandle that can be shown and checked.
 */
package download;

import android.content.DialogInterface;

public interface DialogBuilder {
    DialogBuilder setMessage(String message);

    DialogBuilder setCancelable(boolean cancelable);

    DialogBuilder setTitle(int title);

    DialogBuilder setPositiveButton(int okStrId, DialogInterface.OnClickListener listener);

    DialogBuilder setNegativeButton(int noStrId, DialogInterface.OnClickListener listener);

    DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener cancelListener);

    DialogHandle create();
}
