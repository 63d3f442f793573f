/*
 * Outcome callback used by PermissionCallback.requestPermissions: either granted, or denied with a
 * string.
 */
package callback;

public interface TextCallback {

    void onGranted();

    void onDenied(String str);
}
