/*
 * Turns the camera flash on and off as a torch using the legacy Camera API, holding one open
 * Camera between calls. Turning on sets torch flash mode and starts a preview on a placeholder
 * SurfaceTexture. Turning off clears the mode, stops the preview and releases the camera, so the
 * next toggle reopens it. A camera is opened only when the system reports a flash feature.
 */
package com.evrarel.dolauncher.pallet;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.data.LauncherUtils;

import java.io.IOException;

class TorchController {
	private Camera camera;
	/**
	 * Mirrors the last toggle rather than reading the hardware state.
	 */
	private boolean torchOn = false;
	
	private void ensureCamera(Context context){
		 openCamera(context);
	}
	
	void toggleTorch(Context context){
		ensureCamera(context);
		if (camera != null){
			Parameters parameters = camera.getParameters();
			// The camera's current flash mode, not torchOn, decides which way to switch.
			if(Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())){
				parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				camera.stopPreview();
				camera.release();
				camera = null;
				torchOn = false;
			}else {
				parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
				try {
					camera.setPreviewTexture(new SurfaceTexture(0));
				} catch (IOException e) {
					e.printStackTrace();
				} 
				
				camera.startPreview();
				torchOn = true;
			}
		}
	}
	
	public boolean isTorchOn(){
		return torchOn;
	}
	
	/**
	 * Reuses the camera already held. If opening fails, it shows a toast and returns null, and
	 * toggleTorch then does nothing.
	 */
	public Camera openCamera(Context context){
		if(!hasFlashFeature(context)) {
			return null;
		}
		if(camera == null){
			try{
				camera = Camera.open();
			}catch(Exception e){
				LauncherUtils.showToast(context, R.string.tip_camera_other_using);
				e.printStackTrace();
			}
		}
		return camera;
	}
	
	public boolean hasFlashFeature(Context context) {
		boolean hasFeature = false;
		FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
		// The package manager answers null when the system lists no features.
		if (features == null) {
			return false;
		}
		for (FeatureInfo info : features) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(info.name)){
				hasFeature = true;
				break;
			}
		}
		
		return hasFeature;
	}
}
