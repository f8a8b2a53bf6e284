package com.dormefen.sdk.abroadlib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Requests runtime permissions and remembers the last request, so a later result (from the
 * permission dialog or from the settings screen) can be checked against it.
 */
public class PermissionUtils {

    private Context mContext;
    private Activity mActivity;

    private String[] mPermissions;
    private int mRequestCode;

    public PermissionUtils(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    /**
     * True when any of permissions is not granted.
     */
    public boolean lacksPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public void requestPermissions(String[] permissions, int requestCode) {
        mPermissions = permissions;
        mRequestCode = requestCode;
        ActivityCompat.requestPermissions(mActivity, permissions, requestCode);
    }

    /**
     * Calls grant only when requestCode is that of the last request and all its permissions are
     * now granted. Otherwise nothing happens.
     */
    public void requestPermissionsResult(int requestCode, PermissionGrant grant) {
        if (mPermissions != null && requestCode == mRequestCode && !lacksPermissions(mPermissions)) {
            grant.onPermissionGranted();
        }
    }

    public interface PermissionGrant {
        void onPermissionGranted();
    }
}
