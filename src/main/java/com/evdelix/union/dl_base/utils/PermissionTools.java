/*
 * Singleton that asks for runtime permissions and routes the answers back to callbacks. The
 * request methods first check whether the permission is already granted and, if so, call
 * onPermissionSuccess at once. Otherwise they store the callback under a request code and ask the
 * system. The host activity must forward its onRequestPermissionsResult here, where the callback
 * is looked up by code. Only the two built-in codes are dispatched, so callbacks stored under any
 * other code passed to requestPermission are never answered.
 */
package com.evdelix.union.dl_base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.evdelix.union.dl_common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class PermissionTools {

    private static PermissionTools mInstance;

    /**
     * Each code serves both as the system request code and as the key into mCallbacks.
     */
    private static final int READ_PHONE_REQUEST_CODE = 555542168;
    private static final int GPS_REQUEST_CODE = 555542169;

    /**
     * Holds one callback per request code, so a second request with the same code replaces the
     * earlier callback.
     */
    private Map<Integer, IPermissionCallback> mCallbacks = new HashMap<>();

    private PermissionTools() {
    }

    /**
     * Lazily creates the single instance under the class lock on the first call.
     */
    public static PermissionTools getInstance() {
        synchronized (PermissionTools.class) {
            if (null == mInstance) {
                synchronized (PermissionTools.class) {
                    mInstance = new PermissionTools();
                }
            }
        }
        return mInstance;
    }


    public void requestReadPhonePermission(Activity activity, IPermissionCallback callback) {
        if (checkPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            callback.onPermissionSuccess();
        } else {
            requestPermission(activity, new String[]{Manifest.permission.READ_PHONE_STATE},
                    READ_PHONE_REQUEST_CODE, callback);
        }
    }

    public void requestGpsPermission(Activity activity, IPermissionCallback callback) {
        // Both location permissions must already be granted to skip the system request.
        if (checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) &&
                checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
        ) {
            callback.onPermissionSuccess();
        } else {
            requestPermission(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, GPS_REQUEST_CODE, callback);
        }
    }

    public void requestPermission(Activity activity, String[] permissions, int requestCode, IPermissionCallback callback) {
        mCallbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public boolean checkPermission(Activity activity, String permission) {
        int checkResult = ActivityCompat.checkSelfPermission(activity, permission);
        if (checkResult == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Only the first grant result is checked; for the GPS request that is ACCESS_COARSE_LOCATION,
     * as ordered when requesting. An empty array, as happens on a cancelled dialog, counts as
     * failure.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        LogUtil.d("onRequestPermissionsResult");
        switch (requestCode) {
            case READ_PHONE_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mCallbacks.get(READ_PHONE_REQUEST_CODE).onPermissionSuccess();
                } else {
                    mCallbacks.get(READ_PHONE_REQUEST_CODE).onPermissionFail();
                }
                break;
            case GPS_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mCallbacks.get(GPS_REQUEST_CODE).onPermissionSuccess();
                } else {
                    mCallbacks.get(GPS_REQUEST_CODE).onPermissionFail();
                }
                break;
            default:
                break;
        }
    }
}
