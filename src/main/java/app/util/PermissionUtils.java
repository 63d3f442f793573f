/*
 * Checks a runtime permission and records what is missing in the shared static list
 * missingPermissions, which requestMissingPermissions then asks for. Calls must go check first,
 * then request, because each check replaces the list with its own result. verifyPermissions judges
 * the grant array that comes back afterwards.
 */
package app.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public static ArrayList<String> missingPermissions = new ArrayList<String>();

    public static boolean checkPhoneStatePermission(AppCompatActivity context) {
        boolean granted = true;
        // Below API 23 permissions are granted at install, so this returns true and leaves
        // missingPermissions as the previous call set it.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionList = new ArrayList<String>();
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            // Clearing first means the list holds at most the one permission just checked, never
            // leftovers from an earlier check.
            missingPermissions.clear();
            missingPermissions.addAll(permissionList);
            if (missingPermissions.size() != 0) {
                granted = false;
            }
        }
        return granted;
    }

    public static boolean checkPermission(AppCompatActivity context,String permissionStr) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionList = new ArrayList<String>();
            if (context.checkSelfPermission(permissionStr) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permissionStr);
            }
            missingPermissions.clear();
            missingPermissions.addAll(permissionList);
            if (missingPermissions.size() != 0) {
                granted = false;
            }
        }
        return granted;
    }

    public static boolean verifyPermissions(int[] grantResults) {
        // An empty result array, as delivered when the request was interrupted, counts as not
        // granted.
        if (grantResults.length == 0) {
            return false;
        }
        boolean verifyResult = true;
        for (int result : grantResults) {
            // A single denied entry fails the whole set.
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return verifyResult;
    }

    public static void requestMissingPermissions(AppCompatActivity context,int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (missingPermissions != null && missingPermissions.size() > 0) {
                String[] permissions = new String[missingPermissions.size()];
                missingPermissions.toArray(permissions);
                ActivityCompat.requestPermissions(context, permissions, requestCode);
            }
        }
    }
}
