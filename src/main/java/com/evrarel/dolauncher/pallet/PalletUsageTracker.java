package com.evrarel.dolauncher.pallet;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.data.LauncherUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The torch through CameraManager's torch mode, on the first camera with a flash. The torch
 * callback keeps the state, also when another app turns the torch on or off.
 */
class PalletUsageTracker {
    private final CameraManager cameraManager;
    private String cameraId;
    private boolean torchOn;
    private final Map<String, Boolean> torchStates = new HashMap<>();

    PalletUsageTracker(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String id, boolean enabled) {
                torchStates.put(id, enabled);
                if (id.equals(cameraId)) {
                    torchOn = enabled;
                }
            }
        }, new Handler(Looper.getMainLooper()));
    }

    /** Turns the torch on when it is off and off when it is on. */
    void clearRecords(Context context) throws CameraAccessException {
        if (cameraId == null) {
            for (String id : cameraManager.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    torchOn = Boolean.TRUE.equals(torchStates.get(id));
                    break;
                }
            }
        }
        if (cameraId == null) {
            return;
        }
        try {
            boolean on = !torchOn;
            cameraManager.setTorchMode(cameraId, on);
            torchOn = on;
        } catch (CameraAccessException e) {
            LauncherUtils.showToast(context, R.string.tip_camera_other_using);
        }
    }

    /** Whether the torch is on. */
    boolean isReady() {
        return torchOn;
    }
}
