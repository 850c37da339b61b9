/*
 * Starts a selfie capture. It first counts a retry on the portrait image, then asks for the camera
 * permission when it is missing, using request code 100. With the permission granted, it launches
 * one of two camera activities, passing the selfie minimum width and height from the session
 * config. The hardware level reported by every camera decides which activity is used. Both paths
 * write a selfieStart log event and start the activity for a result with request code 1.
 */
package com.fenrotec.VerifyID;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;

import androidx.core.content.ContextCompat;

import com.fenrotec.selfie.WRCamera2Activity;
import com.fenrotec.selfie.WRCameraActivity;

import api.client.ApplicationConfigService;
import app.logging.SelfieLogQueue;

public class SelfieFragment extends BaseFragment {
    /**
     * Set on the first call only and kept across retries, so it marks when the first attempt
     * began; 0 means no attempt has started yet.
     */
    protected long selfieStartTime = 0;

    protected void buildHelpIntent() {
        if (selfieStartTime == 0)
            selfieStartTime = System.currentTimeMillis();

        // Incremented on every call, including calls that only ask for the permission.
        getMainActivity().state.result.imagePortrait.retryCount++;
        ApplicationConfigService.ApplicationConfig config = getMainActivity().state.pipelineState;
        logger.logDebug("WRSelfieFragmentBase", "doSelfie called");
        int permissionStatus = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);

        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            logger.logDebug("WRSelfieFragmentBase", "doSelfie: permission not given, ask for it");
            SelfieLogQueue.getInstance().addEvent("selfieStart", "Asking for permission");
            SelfieLogQueue.getInstance().flush(getMainActivity());
            // No capture starts in this branch; the permission answer arrives with request code
            // 100, and this method does not retry by itself.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
        } else {
            newDialogHelper("Selfie capture", "enter");
            logger.logDebug("WRSelfieFragmentBase", "doSelfie: Starting selfie");
            // The Camera2 API is used only when every camera reports full hardware support
            boolean allFullSupport = true;

            CameraManager cameraManager = (CameraManager) getMainActivity().getSystemService(Context.CAMERA_SERVICE);
            Intent intent;
            try {
                // The first camera below FULL or LEVEL_3 ends the loop and selects the older
                // camera activity. For example, a FULL front camera with a LIMITED back camera
                // gives the older activity. With no cameras listed, the flag stays true and the
                // Camera2 activity is chosen.
                for (final String cameraId : cameraManager.getCameraIdList()) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                    int support = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue();
                    if (support != CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
                            && support != CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3) {
                        allFullSupport = false;
                        break;
                    }
                }
                if (!allFullSupport) {
                    SelfieLogQueue.getInstance().addEvent("selfieStart", "Deprecated Camera API Used");
                    // The older activity gets fixed extras for access, overlay, photo count and
                    // kiosk landscape that the Camera2 intent does not carry.
                    intent = new Intent(getMainActivity(), WRCameraActivity.class);
                    intent.putExtra("Quality", 100);
                    intent.putExtra("TargetWidth", config.Selfie.MinWidth);
                    intent.putExtra("TargetHeight", config.Selfie.MinHeight);
                    intent.putExtra("access", 0);
                    intent.putExtra("overlay", 1);
                    intent.putExtra("photoCount", 1);
                    intent.putExtra("UseKioskLandscape", false);
                } else {
                    SelfieLogQueue.getInstance().addEvent("selfieStart", "Camera 2 API Used");
                    intent = new Intent(getMainActivity(), WRCamera2Activity.class);
                    intent.putExtra("Quality", 100);
                    intent.putExtra("TargetWidth", config.Selfie.MinWidth);
                    intent.putExtra("TargetHeight", config.Selfie.MinHeight);
                }
                startActivityForResult(intent, 1);
            } catch (CameraAccessException ex) {
                logger.logError("WRSelfieFragmentBase", ex.getMessage());
            }
        }
    }
}
