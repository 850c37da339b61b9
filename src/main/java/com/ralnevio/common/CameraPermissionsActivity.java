/*
 * Decides whether the camera may be used and passes that answer on. onCreate either finds the
 * permission already held or asks the system. onRequestPermissionsResult then receives the user's
 * answer. Both paths end in startCameraActivity, which forwards the caller's extras and closes
 * this screen.
 */
package com.ralnevio.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Asks for the camera permission, then starts the camera activity given in "camActivityType" with
 * the "cameraID" extra and "PermissionGranted" set to the answer, and finishes.
 */
public class CameraPermissionsActivity extends Activity {

    private static final int CAMERA_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated after the first pass already
        // checked or requested the permission, so returning here avoids a second request or
        // launch.
        if (savedInstanceState != null)
            return;
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            startCameraActivity(true);
        else
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is cancelled, counts as denied.
        if (requestCode == CAMERA_REQUEST)
            startCameraActivity(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    private void startCameraActivity(boolean granted) {
        Intent intent = new Intent(this, (Class<?>) getIntent().getSerializableExtra("camActivityType"));
        // -1 is forwarded when the caller gave no cameraID.
        intent.putExtra("cameraID", getIntent().getIntExtra("cameraID", -1));
        intent.putExtra("PermissionGranted", granted);
        startActivity(intent);
        finish();
    }
}
