/*
 * Checks whether a context holds a single named permission.
 */
package callback;

import android.content.Context;

public interface PermissionChecker {
    boolean check(Context context, String permission);
}
