package com.bradavik.transport.global_class;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * The runtime permissions the app needs: the camera for copy photos and storage for picked and
 * shared images.
 */
public class PermissionsClass {

    private Context context;

    public PermissionsClass(Context context) {
        this.context = context;
    }

    public String[] permissionsArray() {
        return new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public boolean checkAppPermission() {
        for (String permission : permissionsArray()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
