// Stand-in for PermissionX: PermissionX.init(host).permissions(...).request(callback) asks Android
// for the permissions not yet granted, through a headless fragment, and reports granted and denied.
package com.permissionx.guolindev;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionX {
    public static PermissionMediator init(FragmentActivity activity) {
        return new PermissionMediator(activity, activity.getSupportFragmentManager());
    }

    public static PermissionMediator init(Fragment fragment) {
        return new PermissionMediator(fragment.requireContext(), fragment.getChildFragmentManager());
    }

    public static class PermissionMediator {
        private final Context context;
        private final FragmentManager fragmentManager;

        PermissionMediator(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public PermissionBuilder permissions(String... permissions) {
            return new PermissionBuilder(this, permissions);
        }
    }

    public static class PermissionBuilder {
        private final PermissionMediator host;
        private final String[] permissions;

        PermissionBuilder(PermissionMediator host, String[] permissions) {
            this.host = host;
            this.permissions = permissions;
        }

        public void request(RequestCallback callback) {
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(host.context, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            if (denied.isEmpty()) {
                callback.onResult(true, new ArrayList<>(Arrays.asList(permissions)), denied);
                return;
            }
            InvisibleFragment fragment = new InvisibleFragment();
            fragment.callback = callback;
            host.fragmentManager.beginTransaction().add(fragment, "InvisibleFragment").commitNowAllowingStateLoss();
            // All the permissions go into this one runtime request, and no explain-reason or
            // forward-to-settings step runs. Ones that PermissionX sends through a settings
            // screen, such as SYSTEM_ALERT_WINDOW, are asked for here like any other.
            fragment.requestPermissions(permissions, 1);
        }
    }

    public interface RequestCallback {
        void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList);
    }

    /** Receives Android's answer to the request and removes itself. */
    public static class InvisibleFragment extends Fragment {
        RequestCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null) {
                callback.onResult(denied.isEmpty() && !granted.isEmpty(), granted, denied);
            }
        }
    }
}
