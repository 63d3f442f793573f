/*
 * Permission contract with three jobs: request permissions on an activity with a TextCallback for
 * the outcome, pass on the activity's permission-result data, and check a single permission for a
 * context.
 */
package callback;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public interface PermissionCallback {

    void onRequestPermissionsResult(
            @NonNull Activity activity,
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    );

    void requestPermissions(
            @NonNull Activity activity,
            @NonNull String[] permissions,
            TextCallback listener
    );

    boolean hasPermission(@NonNull Context context, @NonNull String permission);
}
