// Stand-in for TedPermission (the served versions have another API): reports granted when every permission
// is granted, else asks Android for the missing ones and reports them as denied.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission {
    private final Context context;
    private PermissionListener listener;
    private String[] permissions = new String[0];

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), 1);
            }
            // Reports the missing permissions as denied right away, before Android answers the
            // request; TedPermission reports only once the user has answered.
            listener.onPermissionDenied(missing);
        }
    }
}
