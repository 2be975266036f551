/*
 * Singleton that sends a clear request and an availability check to one of two backends, chosen
 * once at construction. Devices that are neither Meizu nor Samsung and run API 21 or later use a
 * PalletUsageTracker; all others use a TorchController.
 */
package com.evrarel.dolauncher.pallet;

import android.content.Context;
import android.os.Build;

import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.dolauncher.util.DefaultLauncherUtil;
import com.evrarel.frame.util.DebugLog;

public class PalletManager {

    private Context context;
    private PalletUsageTracker usageTracker;
    public static PalletManager instance;
    private TorchController helper;

    private PalletManager(){
        context = LauncherApplication.getInstance();
        helper = new TorchController();
        helper.hasFlashFeature(context);
        // When this condition fails, usageTracker stays null, and that null is what sends
        // clearRecords to toggleTorch and isAvailable to isTorchOn.
        if (!(DefaultLauncherUtil.isMeizu() || DefaultLauncherUtil.isSamsung()) && Build.VERSION.SDK_INT >= 21){
            usageTracker = new PalletUsageTracker(context);
        }
    }

    public static PalletManager getInstance(){
        if (instance == null){
            synchronized (PalletManager.class){
                instance = new PalletManager();
            }
        }
        return instance;
    }

    public void clearRecords(){
        try{
            if (usageTracker != null){
                usageTracker.clearRecords(context);
            }else{
                helper.toggleTorch(context);
            }
        }catch (Exception ex){
            DebugLog.error(ex);
        }
    }

    public boolean isAvailable(){
        return usageTracker != null ? usageTracker.isReady() : helper.isTorchOn();
    }
}
