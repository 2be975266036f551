package com.evrarel.dolauncher.permission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.android.launcher3.Launcher;
import com.evrarel.dolauncher.fragment.DeskSettingFragment;

/**
 * Asks for runtime permissions and reports the answer back to the screen that asked.
 */
public class PermissionHelper {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** Code 10, the torch, needs the camera. */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    private PermissionHelper() {
    }

    /**
     * Reports onStorageGranted at once when storage may already be written, and asks for it
     * otherwise; the answer comes back through handleRequestResult.
     */
    public static void requestStorage(DeskSettingFragment fragment, int requestCode) {
        if (ContextCompat.checkSelfPermission(fragment.getContext(), STORAGE[0]) == PackageManager.PERMISSION_GRANTED) {
            fragment.onStorageGranted(requestCode);
        } else {
            fragment.requestPermissions(STORAGE, requestCode);
        }
    }

    /**
     * Hands the Launcher the answer at once when the camera may already be used, and asks for it
     * otherwise; the answer comes back to the Launcher's onRequestPermissionsResult.
     */
    public static void request(Launcher launcher, int requestCode) {
        if (ContextCompat.checkSelfPermission(launcher, CAMERA[0]) == PackageManager.PERMISSION_GRANTED) {
            launcher.onRequestPermissionsResult(requestCode, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        } else {
            launcher.requestPermissions(CAMERA, requestCode);
        }
    }

    /**
     * An empty answer (the request was cancelled) counts as a refusal.
     */
    public static void handleRequestResult(DeskSettingFragment fragment, int requestCode, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            fragment.onStorageGranted(requestCode);
        } else {
            fragment.onPermissionDenied(requestCode);
        }
    }
}
