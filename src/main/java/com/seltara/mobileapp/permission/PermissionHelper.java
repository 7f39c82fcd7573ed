/*
 * Reports whether the app currently holds some Android runtime permissions; each check goes
 * through one private helper that compares ContextCompat's answer with PERMISSION_GRANTED, so no
 * state is kept between calls.
 */
package com.seltara.mobileapp.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionHelper{
    private static final String TAG = PermissionHelper.class.getSimpleName();

    /**
     * Either fine or coarse location is enough; coarse is only queried when fine is denied.
     */
    public static boolean hasLocationPermission(Context context){
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasCameraPermission(Context context){
        return hasPermission(context, Manifest.permission.CAMERA);
    }

    public static boolean hasReadContactListPermission(Context context){
        return hasPermission(context, Manifest.permission.READ_CONTACTS);
    }

    /**
     * Both storage permissions must be granted; a denied write short-circuits the read check.
     */
    public static boolean hasExternalStoragePermission(Context context){
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static boolean hasPermission(Context context, String permission){
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
