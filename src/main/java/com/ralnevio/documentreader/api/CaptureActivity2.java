/*
 * Runs a camera screen that sends preview frames or a taken photo to DocumentReader for
 * recognition and updates the frame overlay, status texts and buttons from each result. Preview
 * frames go through onFrame, captureFrame and processRecognizedFrame to DocumentReader. onResult
 * then sends the newest frame saved meanwhile, starts collecting a UV and white frame set through
 * the BLE device, or ends through handleProcessResult. The capture button goes through takePicture
 * and processPhoto to handleProcessResult. Flags such as processingIdle, deviceMoving,
 * pageTurnPaused and animationPaused gate frames and are mostly written under LOCK, while the
 * rotation from the orientation listener picks the text views and the overlay layout.
 */
package com.ralnevio.documentreader.api;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralnevio.common.CameraEventListener;
import com.ralnevio.common.CameraFragment;
import com.ralnevio.common.CameraFragmentImpl;
import com.ralnevio.common.transport.Command;
import com.ralnevio.common.logging.TraceLogger;
import com.ralnevio.documentreader.api.ble.BleWrapper;
import com.ralnevio.documentreader.api.ble.NullBleDevice;
import com.ralnevio.documentreader.api.ble.device.BleDevice;
import com.ralnevio.documentreader.api.params.CameraParams;
import com.ralnevio.documentreader.api.parsed.DocumentGeometry;
import com.ralnevio.documentreader.api.parsed.DocumentResult;
import com.ralnevio.documentreader.api.parsed.ItemList;
import com.ralnevio.documentreader.api.parsed.NamedFlag;
import com.ralnevio.documentreader.api.parsed.Point;
import com.ralnevio.documentreader.api.parsed.ReaderInfo;
import com.ralnevio.documentreader.api.utils.AppUtils;
import com.ralnevio.documentreader.api.utils.DrawRectangleView;

/**
 * One instance is the camera event sink, the sensor listener and the recognition callback at once,
 * so frames, sensor readings and results all meet in the fields below and share their state.
 */
public class CaptureActivity2 extends BluetoothLocationActivity implements CameraEventListener, SensorEventListener, DocumentReader.ResultCompletion {

    /**
     * The camera fragment. Running all camera logic
     */
    private CameraFragment cameraFragment;

    /**
     * Monitor held around most writes to deviceMoving, savedFrame, processingIdle, pageTurnPaused,
     * currentAction and frameStatus, which camera frames, sensor and orientation callbacks,
     * recognition results and handler tasks all touch.
     */
    private static final Object LOCK = new Object();

    /**
     * Set when a picture is taken, by the button or by capture-on-complete; handleProcessResult
     * then always finishes instead of asking for another page.
     */
    private boolean shutterPressed;

    /**
     * True when the scenario is "Capture", set in onResume; onFrame and onSensorChanged then
     * ignore everything, and only the capture button starts recognition.
     */
    private boolean launchedFromCapture = false;
    /**
     * Time in ms of the last accelerometer sample used for the movement estimate; samples closer
     * than 30 ms to it are not compared.
     */
    private long lastSensorTime = 0L;
    /**
     * Custom drawable id last applied to the overlay; starting at -1 makes onResult redraw once
     * the scenario reports a different id.
     */
    private int lastCustomDrawableId = -1;
    /**
     * deviceMoving, pageTurnPaused and animationPaused each make onFrame drop frames;
     * initialDelayDone and frameAnimationShown let updateOverlay wait once and then play the
     * assist animation a single time; torchOn mirrors the torch; the Overridden flags record that
     * scenario text replaces the built-in status texts.
     */
    private boolean deviceMoving, torchOn, cameraReady, pageTurnPaused, initialDelayDone, frameAnimationShown, animationPaused, mainTextOverridden, subTextOverridden;
    /**
     * True while no recognition request is in flight; only then does a frame go out, otherwise
     * onFrame keeps it in savedFrame for onResult.
     */
    private boolean processingIdle = true;

    /**
     * Frame mode "id1", "max" or "none", and the mode the change-frame button returns to from
     * "max"; frameMode is null until onCameraOpened, and updateOverlay draws nothing until then.
     */
    private String frameMode, defaultFrameMode;
    /**
     * Template frame orientation; 1 forces portrait and 2 landscape in onCameraOpened, and when
     * non-zero it takes precedence over the config orientation in onDeviceRotation.
     */
    private int documentOrientation;
    /**
     * Rotation the UI is laid out for: 0 portrait, 90 or -90 landscape, chosen by
     * onDeviceRotation; buildProcessParams also folds it into each frame's rotation.
     */
    private int screenRotation;

    /**
     * Each status message has a portrait (Port), a 90 (Clock) and a -90 (Counter) variant, each
     * docked and floating; only the one matching rotation and position is visible, so texts are
     * written to all of them.
     */
    private TextView mainStatusPort, mainStatusCounter, mainStatusClock, currentStatusText, floatingStatus,
            currentStatusPort, currentStatusCounter, currentStatusClock, floatingCurrentStatusPort,
            floatingCurrentStatusCounter, floatingCurrentStatusClock, floatingStatusLandscapeCounter, floatingStatusLandscapeClock;
    private LinearLayout torchStatusLeft, torchStatusRight;
    private RelativeLayout buttonsLayout, topTextGroup, leftTextGroup, rightTextGroup, cameraPreviewHolder;
    private FrameLayout cameraUi;
    /**
     * overlayFrameView draws the document frame and provides the clipping rect used for frame
     * coordinates; focusOverlayView draws the tap-to-focus square and the shutter flash.
     */
    private DrawRectangleView overlayFrameView, focusOverlayView;
    private ProgressBar loadingBar;
    private ImageButton lightButton, exitButton, captureButton, skipPageButton, changeFrameButton, swapCameraButton;
    private ImageView flipInImage, flipOutImage, assistImage;

    /**
     * Previous linear acceleration sample, compared with the next one to estimate movement.
     */
    private float lastAccelX, lastAccelY, lastAccelZ;
    private SensorManager sensorManager;
    private Sensor motionSensor, lightSensor;
    private OrientationEventListener orientationListener;
    /**
     * Camera index handed to the fragment and number of cameras; the swap button steps cameraId
     * and wraps at cameraCount.
     */
    private int cameraId, cameraCount;
    /**
     * Container found for the scenario; it supplies frame ratios and orientation, and while it is
     * null updateTextLayout shows none of the status views it hides.
     */
    private ReaderInfo documentTemplate;
    /**
     * Kinds of frame the UV and white set still needs; collectCoupleFrames only stores a kind
     * whose flag is set.
     */
    private boolean needFrontUvFrame, needBackUvFrame, needWhiteFrame;
    /**
     * False while a UV and white set is collected; isFrameProcessingEnabled reports it and onFrame
     * then lets frames through even while the device moves.
     */
    private boolean canProcessFrames = true;
    /**
     * Initial preview frames skipped so far; onFrame counts to 3 before using any.
     */
    private int skippedFrameCount = 0;

    /**
     * Last status from onResult: 0 keeps sending preview frames, 1 makes onFrame ignore them, 6
     * makes onFrame collect the UV and white set.
     */
    private int currentAction = 0;
    /**
     * 1 when the last result carried document geometry, else 0; updateOverlay paints the active
     * frame color while it is 1.
     */
    private int frameStatus;
    /**
     * Frame set for serial recognition, filled by collectCoupleFrames and cleared when a set
     * restarts or a result arrives during action 6.
     */
    private ProcessRequest whiteFrame = null;
    private ProcessRequest frontUvFrame = null;
    private ProcessRequest backUvFrame = null;
    /**
     * Newest preview frame kept while recognition is busy; onResult sends it next when the status
     * is 0.
     */
    private ProcessRequest savedFrame = null;
    /**
     * Frame last passed to processRecognizedFrame; recognizeSerialFrames sends it first, ahead of
     * the UV and white frames.
     */
    private ProcessRequest firstFrame = null;
    private final Runnable frameColorResetTask = new Runnable() {
        @Override
        public void run() {
            // Falls back to white when the scenario gives no default frame color.
            if (DocumentReader.getInstance().getScenario().getCameraFrameDefaultColor() != null && !DocumentReader.getInstance().getScenario().getCameraFrameDefaultColor().isEmpty()) {
                overlayFrameView.setDrawingColor(Color.parseColor(DocumentReader.getInstance().getScenario().getCameraFrameDefaultColor()));
            } else {
                overlayFrameView.setDrawingColor(Color.WHITE);
            }

            overlayFrameView.setTag(0);
            updateOverlay(screenRotation);
        }
    };
    /**
     * Hides the result status text once the timeout from showStatusFor expires.
     */
    private final Runnable hideStatusTask = new Runnable() {
        @Override
        public void run() {
            currentStatusText.setVisibility(View.GONE);
        }
    };
    /**
     * Puts the looking-for-document prompt back on every main status variant after a timed main
     * message expires.
     */
    private final Runnable lookingDocumentTask = new Runnable() {
        @Override
        public void run() {
            mainStatusPort.setText(getText(ResourceIds.strLookingDocument));
            mainStatusClock.setText(getText(ResourceIds.strLookingDocument));
            mainStatusCounter.setText(getText(ResourceIds.strLookingDocument));
            floatingStatus.setText(getText(ResourceIds.strLookingDocument));
            floatingStatusLandscapeClock.setText(getText(ResourceIds.strLookingDocument));
            floatingStatusLandscapeCounter.setText(getText(ResourceIds.strLookingDocument));
        }
    };
    /**
     * True only when the config enables BLE and the current scenario is listed and enabled in
     * scenarioList; onFrame then waits for the device connection.
     */
    private boolean bleEnabled;
    /**
     * Listener added to the BLE wrapper; it overrides nothing of NullBleDevice.
     */
    private BleDevice bleListener = new NullBleDevice() {
    };

    /**
     * Builds the UI, reuses a camera fragment found by tag after recreation or adds a new one, and
     * sets up BLE only when the config enables it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Start time for the debug log of how long onCreate takes.
        long startTime = System.currentTimeMillis();

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // The launching intent can report missing permissions through this extra, read as
            // granted when absent; then error 3 is reported and finish is requested.
            boolean hasPermissions = intent.getBooleanExtra("PermissionGranted", true);
            if (!hasPermissions) {
                DocumentReader.getInstance().notifyError(3, getString(ResourceIds.strApplicationDoNotHavePermission));
                finish();
            }
        }
        setContentView(LayoutRes.reg_activity_capture);

        cameraUi = (FrameLayout) findViewById(ViewIds.cameraUi);
        overlayFrameView = (DrawRectangleView) findViewById(ViewIds.overlayFrameView);
        focusOverlayView = (DrawRectangleView) findViewById(ViewIds.overlayFocusView);
        buttonsLayout = (RelativeLayout) findViewById(ViewIds.buttonsLayout);

        torchStatusLeft = (LinearLayout) findViewById(ViewIds.torchStatusLeftLl);
        torchStatusRight = (LinearLayout) findViewById(ViewIds.torchStatusRightLl);
        lightButton = (ImageButton) findViewById(ViewIds.lightBtn);
        exitButton = (ImageButton) findViewById(ViewIds.exitBtn);
        captureButton = (ImageButton) findViewById(ViewIds.captureBtn);
        skipPageButton = (ImageButton) findViewById(ViewIds.skipPageBtn);
        changeFrameButton = (ImageButton) findViewById(ViewIds.changeFrameBtn);
        swapCameraButton = (ImageButton) findViewById(ViewIds.swapCameraBtn);
        flipInImage = (ImageView) findViewById(ViewIds.flipInAnimation);
        flipOutImage = (ImageView) findViewById(ViewIds.flipOutAnimation);
        assistImage = (ImageView) findViewById(ViewIds.assistAnimationIv);
        ImageView bleStateRight, batteryRight, bleStateLeft, batteryLeft;
        bleStateRight = (ImageView) findViewById(ViewIds.bleStateRightIv);
        batteryRight = (ImageView) findViewById(ViewIds.batteryRightIv);
        bleStateLeft = (ImageView) findViewById(ViewIds.bleStateLeftIv);
        batteryLeft = (ImageView) findViewById(ViewIds.batteryLeftIv);

        mainStatusPort = (TextView) findViewById(ViewIds.mainStatusPortTv);
        mainStatusCounter = (TextView) findViewById(ViewIds.mainStatusCounterTv);
        mainStatusClock = (TextView) findViewById(ViewIds.mainStatusClockTv);
        currentStatusPort = (TextView) findViewById(ViewIds.currentStatusPortTv);
        currentStatusCounter = (TextView) findViewById(ViewIds.currentStatusCounterTv);
        currentStatusClock = (TextView) findViewById(ViewIds.currentStatusClockTv);
        // The portrait result text is the first target; updateTextLayout repoints
        // currentStatusText whenever rotation changes.
        currentStatusText = currentStatusPort;
        floatingStatus = (TextView) findViewById(ViewIds.floatingStatusTv);
        floatingStatusLandscapeClock = (TextView) findViewById(ViewIds.floatingStatusLandscapeClockTv);
        floatingStatusLandscapeCounter = (TextView) findViewById(ViewIds.floatingStatusLandscapeCounterTv);
        floatingCurrentStatusPort = (TextView) findViewById(ViewIds.floatingCurrentStatusPortTv);
        floatingCurrentStatusClock = (TextView) findViewById(ViewIds.floatingCurrentStatusClockTv);
        floatingCurrentStatusCounter = (TextView) findViewById(ViewIds.floatingCurrentStatusCounterTv);
        topTextGroup = (RelativeLayout) findViewById(ViewIds.topTextViewGroup);
        leftTextGroup = (RelativeLayout) findViewById(ViewIds.leftTextViewGroup);
        rightTextGroup = (RelativeLayout) findViewById(ViewIds.rightTextViewGroup);
        loadingBar = (ProgressBar) findViewById(ViewIds.loadingPb);
        cameraPreviewHolder = (RelativeLayout) findViewById(ViewIds.cameraPreviewHolder);

        // Device angle in degrees goes to onDeviceRotation; the listener is enabled in onResume
        // and disabled in onPause and disableCaptureControls.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                CaptureActivity2.this.onDeviceRotation(orientation);
            }
        };

        // onResume fetches the sensor manager again before registering sensors.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        FragmentManager fm = getSupportFragmentManager();
        // A fragment with this tag survives activity recreation, so a new one is built only when
        // none is found.
        cameraFragment = (CameraFragment) fm.findFragmentByTag("cameraFragmentTag");
        // -1 when the intent carries no camera id; the fragment receives the value unchanged.
        cameraId = getIntent().getIntExtra("cameraID", -1);
        cameraCount = android.hardware.Camera.getNumberOfCameras();
        if (cameraFragment == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                cameraFragment = new CameraFragmentImpl();
            } else {
                cameraFragment = new CameraFragmentImpl();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("cameraID", cameraId);
            cameraFragment.setArguments(bundle);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(ViewIds.cameraUi, cameraFragment, "cameraFragmentTag");
            ft.commit();
            // Zoom and BLE settings reach a newly built fragment here; the swap button calls this
            // again for its new fragment.
            checkBleSupport();

        }

        // The frame starts in the default color with tag 0, the same state frameColorResetTask
        // restores.
        if (DocumentReader.getInstance().getScenario().getCameraFrameDefaultColor() != null && !DocumentReader.getInstance().getScenario().getCameraFrameDefaultColor().isEmpty()) {
            overlayFrameView.setDrawingColor(Color.parseColor(DocumentReader.getInstance().getScenario().getCameraFrameDefaultColor()));
        } else {
            overlayFrameView.setDrawingColor(Color.WHITE);
        }
        overlayFrameView.setTag(0);
        TraceLogger.logDebug("OnCreate finished, ms: " + (System.currentTimeMillis() - startTime));

        // The wrapper is created even when BLE is off, because onDismiss, onFrame and isBleReady
        // read it; manager and listener setup below run only when BLE is enabled.
        nfcController = new BleWrapper(getApplicationContext());
        if (!DocumentReader.getInstance().getConfig().isBleEnabled()) {
            return;
        }

        nfcController.createManager();
        nfcController.addListener(bleListener);
        // BLE turns on only for the active scenario found enabled in scenarioList; the torch
        // status panels are then raised above the preview and prerequisites are checked.
        for (NamedFlag scenario : DocumentReader.getInstance().scenarioList) {
            if (scenario.name.equals(DocumentReader.getInstance().getProcessParams().scenario) && scenario.enabled) {
                bleEnabled = true;
                torchStatusLeft.bringToFront();
                torchStatusRight.bringToFront();
                checkPrerequisites();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeReader();
    }


    /**
     * When the dialog closes and the BLE connection state passes the check below, the saved frame
     * is dropped and processing may resume; otherwise error 2 is reported and the activity
     * finishes.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if ((nfcController.getConnectionState() == BleWrapper.stateSearching && nfcController.getConnectionState() == 1) || nfcController.getConnectionState() == 2) {
            synchronized (LOCK) {
                savedFrame = null;
                processingIdle = true;
            }
        } else {
            DocumentReader.getInstance().notifyError(2, (String) null);
            finish();
        }
    }

    /**
     * Replaces the stored intent so later getIntent calls see the newest one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Stops orientation and sensor callbacks, marks processing busy so no frame is sent, and turns
     * the torch off, resetting torchOn and the icon so they match on return.
     */
    @Override
    protected void onPause() {
        super.onPause();
        orientationListener.disable();

        if (motionSensor != null)
            sensorManager.unregisterListener(this, motionSensor);

        if (lightSensor != null)
            sensorManager.unregisterListener(this, lightSensor);

        setProcessingIdle(false);
        cameraFragment.setTorchEnabled(false);
        torchOn = false;
        lightButton.setImageResource(DrawableRes.reg_flash_off);
    }

    /**
     * Recreates the click handlers and re-registers orientation and sensors each time the activity
     * returns, and marks processing idle again unless the scan fragment is showing.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onResume() {
        super.onResume();

        // Assigns launchedFromCapture and tests it in one step; in the Capture scenario the
        // place-document prompt stays (timeout -1), since onFrame never replaces it.
        if (launchedFromCapture = DocumentReader.getInstance().getProcessParams().scenario.equals("Capture")) {
            showStatusFor(true, getString(ResourceIds.strPlaceDocumentInFrame), -1);
        }

        orientationListener.enable();

        // Scenario styling is reapplied on every resume.
        showCustomization();

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentReader.getInstance().notifyError(2, (String) null);
                finish();
            }
        });

        lightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the torch; the fragment is told the new state before the icon changes to
                // match.
                torchOn = !torchOn;

                cameraFragment.setTorchEnabled(torchOn);

                lightButton.setImageResource(torchOn ? DrawableRes.reg_flash_on : DrawableRes.reg_flash_off);
            }
        });

        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Controls and sensors are turned off before the shot, so no second capture, exit
                // or swap starts while the photo is processed.
                disableCaptureControls();
                shutterPressed = true;
                cameraFragment.takePicture(new CameraFragment.ShutterCallback() {
                    @Override
                    public void onShutter() {
                        showPhotoProcessing();
                    }
                }, new CameraFragment.PhotoCallback() {
                    @Override
                    public void onPictureTaken(byte[] imageBytes) {
                        // captureButtonScenario, when set, replaces the current scenario for this
                        // photo; otherwise the current one is used.
                        final String oldPosition = DocumentReader.getInstance().getProcessParams().scenario;
                        final String currentPosition = DocumentReader.getInstance().getProcessParams().captureButtonScenario != null ? DocumentReader.getInstance().getProcessParams().captureButtonScenario : oldPosition;

                        processPhoto(imageBytes, currentPosition);
                    }
                });
            }
        });

        skipPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping reports code 1, the same code handleProcessResult sends when it
                // finishes.
                DocumentReader.getInstance().notifyError(1, (String) null);
                finish();
            }
        });

        // The focus square fades 1000 ms after being drawn.
        focusOverlayView.setFadeAfter(1000);
        focusOverlayView.setStrokeWidth(4);

        focusOverlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger lift triggers focus, and returning true consumes every touch event
                // on the view.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    final int touchX = (int) event.getX();
                    final int touchY = (int) event.getY();
                    // The tap must lie strictly inside the clipping rect: with a rect from
                    // (100,300) to (980,900), a tap at (500,600) focuses while one at (500,300)
                    // does not.
                    final int squareSize = (int) getResources().getDimension(DimenRes.reg_auto_focus_square_size);

                    if (cameraFragment.isFocusSupported() && overlayFrameView.getClippingRect() != null &&
                            touchY > overlayFrameView.getClippingRect().top &&
                            touchY < overlayFrameView.getClippingRect().bottom &&
                            touchX > overlayFrameView.getClippingRect().left &&
                            touchX < overlayFrameView.getClippingRect().right) {

                        // Yellow marks focusing in progress; the callback redraws the square green
                        // or red and lets it fade.
                        focusOverlayView.setDrawingColor(Color.YELLOW);
                        focusOverlayView.setFrameBounds(touchX, touchY, squareSize, squareSize);

                        cameraFragment.focus(new CameraFragment.FocusCallback() {
                            @Override
                            public void onFocused(boolean success) {
                                focusOverlayView.setDrawingColor(success ? getResources().getColor(ColorRes.reg_green_ok) : getResources().getColor(ColorRes.reg_red_fail));
                                focusOverlayView.setFrameBoundsWithFade(touchX, touchY, squareSize, squareSize, true);
                            }
                        });
                    }
                }

                return true;
            }
        });

        changeFrameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between "max" and the default mode; when the default is itself "max" the
                // mode stays "max".
                if (!frameMode.equals("max")) {
                    frameMode = "max";
                    changeFrameButton.setImageDrawable(getResources().getDrawable(DrawableRes.reg_collapse_frame));
                } else {
                    frameMode = defaultFrameMode;
                    changeFrameButton.setImageDrawable(getResources().getDrawable(DrawableRes.reg_expand_frame));
                }
                updateOverlay(screenRotation);
            }
        });

        swapCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old fragment is removed and the new one added in separate transactions;
                // commitAllowingStateLoss lets both commit even after state has been saved.
                final FragmentTransaction fSwap = getSupportFragmentManager().beginTransaction();
                fSwap.remove(cameraFragment);
                fSwap.commitAllowingStateLoss();

                cameraFragment = null;

                final CameraFragmentImpl fNew = new CameraFragmentImpl();
                final Bundle bundle = new Bundle();
                // Steps to the next camera and wraps, e.g. with 2 cameras id 1 becomes 0; a
                // starting id of -1 becomes 0.
                cameraId++;
                if (cameraId >= cameraCount) {
                    cameraId = 0;
                }
                bundle.putInt("cameraID", cameraId);
                fNew.setArguments(bundle);

                final FragmentTransaction fAdd = getSupportFragmentManager().beginTransaction();
                fAdd.add(ViewIds.cameraUi, fNew, "cameraFragmentTag");
                fAdd.commitAllowingStateLoss();

                cameraFragment = fNew;

                checkBleSupport();
                // The new camera starts with the torch off, so torchOn and the icon are reset.
                torchOn = false;
                lightButton.setImageResource(DrawableRes.reg_flash_off);
            }
        });

        // Sensors are registered here because onPause and disableCaptureControls unregister them.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        if (sensorManager != null) {
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            // The motion sensor is used only when motion detection is enabled in the config; the
            // light sensor is registered whenever one exists.
            if (DocumentReader.getInstance().getConfig().isMotionDetectionEnabled())
                motionSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            if (motionSensor != null)
                sensorManager.registerListener(this, motionSensor, SensorManager.SENSOR_DELAY_UI);
            if (lightSensor != null)
                sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // Frames are allowed again only while the scan fragment is absent; showScanFragment marks
        // processing busy.
        final Fragment fragment = scanFragment;
        if (fragment == null || !fragment.isAdded()) {
            setProcessingIdle(true);
        }
    }

    /**
     * Estimates movement from linear acceleration and sets deviceMoving, which makes onFrame drop
     * frames; light sensor events and all events in the Capture scenario change nothing.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!launchedFromCapture) {

            if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
                final float curX = event.values[0];
                final float curY = event.values[1];
                final float curZ = event.values[2];
                final long curTime = System.currentTimeMillis();
                final long previousTime = lastSensorTime;

                // A sample under 30 ms after the stored one clears deviceMoving without replacing
                // the stored sample, so the next comparison spans a longer interval.
                if (curTime - previousTime > 30) {
                    lastSensorTime = curTime;

                    // Rate is the change of the summed axes per ms times 10000: sums differing by
                    // 1.0 over 50 ms give 200, above the limit, while 0.5 over 40 ms gives 125.
                    final float velocity = (Math.abs(curX + curY + curZ - lastAccelX - lastAccelY - lastAccelZ) / (curTime - previousTime)) * 10000f;
                    // Treat the device as moving above this acceleration rate
                    if (velocity > 150f) {
                        synchronized (LOCK) {
                            deviceMoving = true;
                        }
                        // Keep-still appears as result text for the default 1000 ms.
                        showStatus(false, getString(ResourceIds.strKeepDeviceStill));
                    } else {
                        synchronized (LOCK) {
                            deviceMoving = false;
                        }
                    }
                    lastAccelX = curX;
                    lastAccelY = curY;
                    lastAccelZ = curZ;
                } else {
                    synchronized (LOCK) {
                        deviceMoving = false;
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Runs once the camera opens: sets button visibility from config and camera abilities, picks
     * frame mode and starting rotation, then draws overlay and texts; an empty scenario just
     * finishes, and a failed open reports error 3.
     */
    @Override
    public void onCameraOpened(boolean success) {
        if (DocumentReader.getInstance().getProcessParams().scenario.isEmpty()) {
            finish();
        } else if (!success) {
            DocumentReader.getInstance().notifyError(3, getString(ResourceIds.strApplicationDoNotHavePermission));
            finish();
        } else {
            if (!DocumentReader.getInstance().getConfig().isShowExitButton()) {
                exitButton.setVisibility(View.GONE);
            }

            // The torch button needs both torch support and the config switch.
            if (cameraFragment.isTorchSupported() && DocumentReader.getInstance().getConfig().isShowTorchButton()) {
                lightButton.setVisibility(View.VISIBLE);
            } else {
                lightButton.setVisibility(View.GONE);
            }

            // In the Capture scenario the capture button shows at once; otherwise, if enabled, it
            // appears after the configured start delay in seconds.
            if (launchedFromCapture) {
                captureButton.setVisibility(View.VISIBLE);
            } else if (DocumentReader.getInstance().getConfig().isShowCaptureButton()) {
                showCaptureButtonDelayed(DocumentReader.getInstance().getConfig().getCaptureButtonDelayOnStart());
            } else {
                captureButton.setVisibility(View.GONE);
            }

            // Swapping is offered only with at least two cameras.
            if (DocumentReader.getInstance().getConfig().isShowSwapCameraButton() && cameraCount > 1) {
                swapCameraButton.setVisibility(View.VISIBLE);
            } else {
                swapCameraButton.setVisibility(View.GONE);
            }

            if (!DocumentReader.getInstance().getProcessParams().scenario.isEmpty()) {
                documentTemplate = DocumentReader.getInstance().findContainer(DocumentReader.getInstance().getProcessParams().scenario);
                if (documentTemplate != null) {
                    // A template whose two frame ratios are both 0 gets "max"; any other template
                    // gets "id1" as both current and default mode.
                    if (documentTemplate.frameKwhLandscape == 0 && documentTemplate.frameKwhPortrait == 0) {
                        frameMode = "max";
                        defaultFrameMode = "max";
                    } else {
                        frameMode = "id1";
                        defaultFrameMode = "id1";
                    }
                    // The change-frame button is offered only when the default is not already
                    // "max".
                    if (!frameMode.equals("max") && DocumentReader.getInstance().getConfig().isShowChangeFrameButton())
                        changeFrameButton.setVisibility(View.VISIBLE);
                    documentOrientation = documentTemplate.frameOrientation;
                } else {
                    // Without a template frameMode is "max" and defaultFrameMode keeps its value.
                    frameMode = "max";
                }
            }

            // A config frame of "id1", "max" or "none" overrides the template choice; any other
            // value is ignored.
            if (DocumentReader.getInstance().getConfig().getCameraFrame() != null) {
                switch (DocumentReader.getInstance().getConfig().getCameraFrame()) {
                    case "id1":
                        frameMode = DocumentReader.getInstance().getConfig().getCameraFrame();
                        break;
                    case "max":
                        frameMode = DocumentReader.getInstance().getConfig().getCameraFrame();
                        break;
                    case "none":
                        frameMode = DocumentReader.getInstance().getConfig().getCameraFrame();
                        break;
                    default:
                        break;
                }
            }

            // The icon shows what a tap does: expand while not at "max", collapse while at "max";
            // without a mode the button is hidden.
            if (frameMode != null) {
                if (!frameMode.equals("max")) {
                    changeFrameButton.setImageDrawable(getResources().getDrawable(DrawableRes.reg_expand_frame));
                } else {
                    changeFrameButton.setImageDrawable(getResources().getDrawable(DrawableRes.reg_collapse_frame));
                }
            } else {
                changeFrameButton.setVisibility(View.GONE);
            }

            // Config or template orientation 1 forces portrait (0); otherwise 2 forces landscape
            // (90); any other values keep screenRotation.
            if (DocumentReader.getInstance().getConfig().getOrientation() == 1 || documentOrientation == 1) {
                screenRotation = 0;
            } else if (DocumentReader.getInstance().getConfig().getOrientation() == 2 || documentOrientation == 2) {
                screenRotation = 90;
            }

            updateOverlay(screenRotation);
            updateTextLayout(screenRotation);
        }
    }

    @Override
    public void processUpdate(Command command, boolean success, String result) {
    }

    /**
     * Pushes the config zoom and BLE switches into the current fragment, doing nothing when none
     * exists.
     */
    protected void checkBleSupport() {
        if (cameraFragment == null) {
            return;
        }
        cameraFragment.setZoomEnabled(DocumentReader.getInstance().getConfig().isZoomEnabled());
        cameraFragment.setBleEnabled(DocumentReader.getInstance().getConfig().isBleEnabled());
    }


    /**
     * Applies scenario texts, colors, typefaces, sizes, image scaling and status visibility to
     * every variant of the status views, then redraws the overlay when a frame color applies to
     * its current tag.
     */
    @Override
    public void showCustomization() {
        final String mainText = DocumentReader.getInstance().getScenario().getStatusText();
        if (mainText != null) {
            // The first custom main text cancels a pending looking-document reset; while
            // mainTextOverridden is set, showStatusFor skips main messages entirely.
            if (!mainTextOverridden) {
                handler.removeCallbacks(lookingDocumentTask);
                mainTextOverridden = true;
            }
            mainStatusPort.setText(mainText);
            mainStatusClock.setText(mainText);
            mainStatusCounter.setText(mainText);
            floatingStatus.setText(mainText);
            floatingStatusLandscapeClock.setText(mainText);
            floatingStatusLandscapeCounter.setText(mainText);
        } else {
            mainTextOverridden = false;
        }

        final String subText = DocumentReader.getInstance().getScenario().getResultStatusText();
        if (subText != null) {
            // The first custom result text cancels the pending hide so it stays visible;
            // showStatusFor then changes only its visibility and timing.
            if (!subTextOverridden) {
                handler.removeCallbacks(hideStatusTask);
                subTextOverridden = true;
            }

            currentStatusText.setText(subText);
            currentStatusClock.setText(subText);
            currentStatusPort.setText(subText);
            currentStatusCounter.setText(subText);
            floatingCurrentStatusClock.setText(subText);
            floatingCurrentStatusPort.setText(subText);
            floatingCurrentStatusCounter.setText(subText);
        } else {
            subTextOverridden = false;
        }

        // A color string that Color.parseColor rejects is logged, and the texts keep their
        // previous color.
        if (DocumentReader.getInstance().getScenario().getStatusTextColor() != null && !DocumentReader.getInstance().getScenario().getStatusTextColor().isEmpty()) {
            try {
                final int mainTextColor = Color.parseColor(DocumentReader.getInstance().getScenario().getStatusTextColor());
                mainStatusPort.setTextColor(mainTextColor);
                mainStatusCounter.setTextColor(mainTextColor);
                mainStatusClock.setTextColor(mainTextColor);
                floatingStatus.setTextColor(mainTextColor);
                floatingStatusLandscapeClock.setTextColor(mainTextColor);
                floatingStatusLandscapeCounter.setTextColor(mainTextColor);
            } catch (Exception e) {
                TraceLogger.logError(e);
            }
        }

        if (DocumentReader.getInstance().getScenario().getStatusTypeface() != null) {
            mainStatusPort.setTypeface(DocumentReader.getInstance().getScenario().getStatusTypeface());
            mainStatusCounter.setTypeface(DocumentReader.getInstance().getScenario().getStatusTypeface());
            mainStatusClock.setTypeface(DocumentReader.getInstance().getScenario().getStatusTypeface());
            floatingStatus.setTypeface(DocumentReader.getInstance().getScenario().getStatusTypeface());
            floatingStatusLandscapeClock.setTypeface(DocumentReader.getInstance().getScenario().getStatusTypeface());
            floatingStatusLandscapeCounter.setTypeface(DocumentReader.getInstance().getScenario().getStatusTypeface());
        }

        // Sizes of 0 or less keep the layout size; positive values are taken as sp.
        if (DocumentReader.getInstance().getScenario().getStatusTextSize() > 0) {
            mainStatusPort.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.getInstance().getScenario().getStatusTextSize());
            mainStatusCounter.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.getInstance().getScenario().getStatusTextSize());
            mainStatusClock.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.getInstance().getScenario().getStatusTextSize());
            floatingStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.getInstance().getScenario().getStatusTextSize());
            floatingStatusLandscapeCounter.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.getInstance().getScenario().getStatusTextSize());
            floatingStatusLandscapeClock.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.getInstance().getScenario().getStatusTextSize());
        }

        if (DocumentReader.getInstance().getScenario().getResultStatusTextColor() != null && !DocumentReader.getInstance().getScenario().getResultStatusTextColor().isEmpty()) {
            try {
                final int subTextColor = Color.parseColor(DocumentReader.getInstance().getScenario().getResultStatusTextColor());
                currentStatusClock.setTextColor(subTextColor);
                currentStatusCounter.setTextColor(subTextColor);
                currentStatusPort.setTextColor(subTextColor);
                floatingCurrentStatusClock.setTextColor(subTextColor);
                floatingCurrentStatusPort.setTextColor(subTextColor);
                floatingCurrentStatusCounter.setTextColor(subTextColor);
            } catch (Exception e) {
                TraceLogger.logError(e);
            }
        }

        if (DocumentReader.getInstance().getScenario().getResultStatusTypeface() != null) {
            currentStatusClock.setTypeface(DocumentReader.getInstance().getScenario().getResultStatusTypeface());
            currentStatusCounter.setTypeface(DocumentReader.getInstance().getScenario().getResultStatusTypeface());
            currentStatusPort.setTypeface(DocumentReader.getInstance().getScenario().getResultStatusTypeface());
            floatingCurrentStatusClock.setTypeface(DocumentReader.getInstance().getScenario().getResultStatusTypeface());
            floatingCurrentStatusPort.setTypeface(DocumentReader.getInstance().getScenario().getResultStatusTypeface());
            floatingCurrentStatusCounter.setTypeface(DocumentReader.getInstance().getScenario().getResultStatusTypeface());
        }

        if (DocumentReader.getInstance().getScenario().getResultStatusTextSize() > 0) {
            currentStatusPort.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.getInstance().getScenario().getResultStatusTextSize());
            currentStatusCounter.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.getInstance().getScenario().getResultStatusTextSize());
            currentStatusClock.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.getInstance().getScenario().getResultStatusTextSize());
            floatingCurrentStatusPort.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.getInstance().getScenario().getResultStatusTextSize());
            floatingCurrentStatusClock.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.getInstance().getScenario().getResultStatusTextSize());
            floatingCurrentStatusCounter.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.getInstance().getScenario().getResultStatusTextSize());
        }

        // The button bar is hidden only when exit, change-frame, capture and torch buttons are all
        // disabled.
        if (!DocumentReader.getInstance().getConfig().isShowExitButton() && !DocumentReader.getInstance().getConfig().isShowChangeFrameButton() && !DocumentReader.getInstance().getConfig().isShowCaptureButton() && !DocumentReader.getInstance().getConfig().isShowTorchButton()) {
            buttonsLayout.setVisibility(View.GONE);
        }
        // Result background uses its own color, else the tint color; PorterDuff SRC paints that
        // color over the background drawable's pixels.
        String value = null;
        if (DocumentReader.getInstance().getScenario().getResultStatusBackgroundColor() != null && !DocumentReader.getInstance().getScenario().getResultStatusBackgroundColor().isEmpty()) {
            value = DocumentReader.getInstance().getScenario().getResultStatusBackgroundColor();
        } else if (DocumentReader.getInstance().getScenario().getTintColor() != null && !DocumentReader.getInstance().getScenario().getTintColor().isEmpty()) {
            value = DocumentReader.getInstance().getScenario().getTintColor();
        }

        if (value != null) {
            try {
                final int mainTextColor = Color.parseColor(value);
                currentStatusClock.getBackground().setColorFilter(mainTextColor, PorterDuff.Mode.SRC);
                currentStatusPort.getBackground().setColorFilter(mainTextColor, PorterDuff.Mode.SRC);
                currentStatusCounter.getBackground().setColorFilter(mainTextColor, PorterDuff.Mode.SRC);
                floatingCurrentStatusPort.getBackground().setColorFilter(mainTextColor, PorterDuff.Mode.SRC);
                floatingCurrentStatusClock.getBackground().setColorFilter(mainTextColor, PorterDuff.Mode.SRC);
                floatingCurrentStatusCounter.getBackground().setColorFilter(mainTextColor, PorterDuff.Mode.SRC);
            } catch (Exception e) {
                TraceLogger.logError(e);
            }
        }

        // value is reused: skip-page color, else tint, else null, in which case the button keeps
        // its look.
        if (DocumentReader.getInstance().getScenario().getSkipPageButtonColor() != null && !DocumentReader.getInstance().getScenario().getSkipPageButtonColor().isEmpty()) {
            value = DocumentReader.getInstance().getScenario().getSkipPageButtonColor();
        } else if (DocumentReader.getInstance().getScenario().getTintColor() != null && !DocumentReader.getInstance().getScenario().getTintColor().isEmpty()) {
            value = DocumentReader.getInstance().getScenario().getTintColor();
        } else {
            value = null;
        }
        if (value != null) {
            try {
                final int captureButtonColor = Color.parseColor(value);
                skipPageButton.getBackground().setColorFilter(captureButtonColor, PorterDuff.Mode.SRC);
            } catch (Exception e) {
                TraceLogger.logError(e);
            }
        }

        int progressBarColor;
        if (DocumentReader.getInstance().getScenario().getActivityIndicatorColor() != null && !DocumentReader.getInstance().getScenario().getActivityIndicatorColor().isEmpty()) {
            value = DocumentReader.getInstance().getScenario().getActivityIndicatorColor();
        } else if (DocumentReader.getInstance().getScenario().getTintColor() != null && !DocumentReader.getInstance().getScenario().getTintColor().isEmpty()) {
            value = DocumentReader.getInstance().getScenario().getTintColor();
        } else {
            value = null;
        }
        // The spinner defaults to the purple resource and is recolored with SRC_ATOP so only its
        // drawn pixels change.
        try {
            progressBarColor = getResources().getColor(ColorRes.reg_purple);
            if (value != null) {
                progressBarColor = Color.parseColor(value);
            }
            loadingBar.getIndeterminateDrawable().setColorFilter(progressBarColor, PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            TraceLogger.logError(e);
        }

        // MATRIX scaling applies the scenario matrix only when one is given; otherwise the scale
        // type is set on its own.
        if (DocumentReader.getInstance().getScenario().getAssistImageScaleType() != null) {
            if (DocumentReader.getInstance().getScenario().getAssistImageScaleType() == ImageView.ScaleType.MATRIX && DocumentReader.getInstance().getScenario().getAssistImageMatrix() != null) {
                assistImage.setScaleType(ImageView.ScaleType.MATRIX);
                assistImage.setImageMatrix(DocumentReader.getInstance().getScenario().getAssistImageMatrix());
            } else {
                assistImage.setScaleType(DocumentReader.getInstance().getScenario().getAssistImageScaleType());
            }
        }

        if (DocumentReader.getInstance().getScenario().getFlipOutImageScaleType() != null) {
            if (DocumentReader.getInstance().getScenario().getFlipOutImageScaleType() == ImageView.ScaleType.MATRIX && DocumentReader.getInstance().getScenario().getFlipOutImageMatrix() != null) {
                flipOutImage.setScaleType(ImageView.ScaleType.MATRIX);
                flipOutImage.setImageMatrix(DocumentReader.getInstance().getScenario().getFlipOutImageMatrix());
            } else {
                flipOutImage.setScaleType(DocumentReader.getInstance().getScenario().getFlipOutImageScaleType());
            }
        }

        if (DocumentReader.getInstance().getScenario().getFlipInImageScaleType() != null) {
            if (DocumentReader.getInstance().getScenario().getFlipInImageScaleType() == ImageView.ScaleType.MATRIX && DocumentReader.getInstance().getScenario().getFlipInImageMatrix() != null) {
                flipInImage.setScaleType(ImageView.ScaleType.MATRIX);
                flipInImage.setImageMatrix(DocumentReader.getInstance().getScenario().getFlipInImageMatrix());
            } else {
                flipInImage.setScaleType(DocumentReader.getInstance().getScenario().getFlipInImageScaleType());
            }
            // The assist image is set here only inside the flip-in scale block;
            // startAssistAnimation sets it as well before animating.
            if (DocumentReader.getInstance().getScenario().getAssistImage() != -1) {
                assistImage.setImageResource(DocumentReader.getInstance().getScenario().getAssistImage());
            }
        }

        // Shows the main status for the current rotation: -90 uses Counter views, 90 Clock views,
        // anything else portrait; a positive status position picks the floating form.
        if (DocumentReader.getInstance().getScenario().isShowStatus()) {
            if (screenRotation != -90) {
                if (screenRotation == 90) {
                    if (DocumentReader.getInstance().getScenario().getStatusPosition() > 0) {
                        floatingStatusLandscapeClock.setVisibility(View.VISIBLE);
                    } else {
                        mainStatusClock.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (DocumentReader.getInstance().getScenario().getStatusPosition() > 0) {
                        floatingStatus.setVisibility(View.VISIBLE);
                    } else {
                        mainStatusPort.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (DocumentReader.getInstance().getScenario().getStatusPosition() > 0) {
                    floatingStatusLandscapeCounter.setVisibility(View.VISIBLE);
                } else {
                    mainStatusCounter.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The portrait main status is INVISIBLE rather than GONE, so it keeps its layout
            // space.
            mainStatusPort.setVisibility(View.INVISIBLE);
            mainStatusClock.setVisibility(View.GONE);
            mainStatusCounter.setVisibility(View.GONE);
            floatingStatus.setVisibility(View.GONE);
            floatingStatusLandscapeClock.setVisibility(View.GONE);
            floatingStatusLandscapeCounter.setVisibility(View.GONE);
        }

        // With result status off, a pending hide is dropped.
        if (!DocumentReader.getInstance().getScenario().isShowResultStatus()) {
            handler.removeCallbacks(hideStatusTask);
        }

        // Redraws only when the scenario gives a color for the frame's current tag: active color
        // with tag 1, or default color with tag 0.
        if (DocumentReader.getInstance().getScenario().getCameraFrameActiveColor() != null && !DocumentReader.getInstance().getScenario().getCameraFrameActiveColor().isEmpty() && (int) (overlayFrameView.getTag()) == 1
                || DocumentReader.getInstance().getScenario().getCameraFrameDefaultColor() != null && !DocumentReader.getInstance().getScenario().getCameraFrameDefaultColor().isEmpty() && (int) (overlayFrameView.getTag()) == 0) {
            updateOverlay(screenRotation);
        }
    }

    /**
     * Drops the saved frame and marks processing busy before the scan fragment appears, so no
     * frame is sent meanwhile.
     */
    @Override
    protected void showScanFragment() {
        synchronized (LOCK) {
            savedFrame = null;
            processingIdle = false;
        }
        super.showScanFragment();
    }

    /**
     * Shows a persistent processing message and the spinner, and flashes the focus view white,
     * fading out over 250 ms.
     */
    private void showPhotoProcessing() {
        showStatusFor(true, getString(ResourceIds.strPhotoProcessing), -1);
        loadingBar.setVisibility(View.VISIBLE);
        focusOverlayView.setBackgroundColor(Color.WHITE);
        focusOverlayView.animate().alpha(0).setDuration(250).start();
    }

    /**
     * Disables exit, capture, torch and swap buttons and stops orientation and sensor callbacks;
     * onResume registers the listeners again.
     */
    private void disableCaptureControls() {
        captureButton.setEnabled(false);
        lightButton.setEnabled(false);
        exitButton.setEnabled(false);
        swapCameraButton.setEnabled(false);

        synchronized (LOCK) {
            if (orientationListener != null)
                orientationListener.disable();

            if (motionSensor != null)
                sensorManager.unregisterListener(this, motionSensor);

            if (lightSensor != null)
                sensorManager.unregisterListener(this, lightSensor);
        }
    }

    /**
     * Ready only when the wrapper exists, is connected and BLE is on for this scenario; the result
     * sets torchEnabled on each request.
     */
    private boolean isBleReady() {
        return nfcController != null && nfcController.isConnected() && bleEnabled;
    }

    /**
     * Plays the page turn: the flip-out image fades in, then the flip-out and flip-in animator
     * sets run together; pageTurnPaused blocks frames and status messages until flip-in ends.
     */
    private void flipCard() {
        assistImage.clearAnimation();
        assistImage.animate().alpha(0).setDuration(300);

        synchronized (LOCK) {
            pageTurnPaused = true;
        }

        // Scenario images replace the layout images only when an id other than -1 is given.
        if (DocumentReader.getInstance().getScenario().getFlipOutImage() != -1) {
            flipOutImage.setImageResource(DocumentReader.getInstance().getScenario().getFlipOutImage());
        }

        if (DocumentReader.getInstance().getScenario().getFlipInImage() != -1) {
            flipInImage.setImageResource(DocumentReader.getInstance().getScenario().getFlipInImage());
        }

        final AnimatorSet set1;
        final AnimatorSet set2;

        // Portrait and landscape use different animator resources.
        if (screenRotation == 0) {
            set1 = (AnimatorSet) AnimatorInflater.loadAnimator(this, AnimIds.reg_flip_out);
            set2 = (AnimatorSet) AnimatorInflater.loadAnimator(this, AnimIds.reg_flip_in);
        } else {
            set1 = (AnimatorSet) AnimatorInflater.loadAnimator(this, AnimIds.reg_flip_out_land);
            set2 = (AnimatorSet) AnimatorInflater.loadAnimator(this, AnimIds.reg_flip_in_land);
        }

        set2.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator anim) {
            }

            @Override
            public void onAnimationRepeat(Animator anim) {
            }

            @Override
            public void onAnimationEnd(Animator anim) {
                synchronized (LOCK) {
                    pageTurnPaused = false;
                }
                flipInImage.animate().alpha(0).setDuration(getResources().getInteger(IntegerIds.reg_card_flip_time_half)).start();
            }

            @Override
            public void onAnimationCancel(Animator anim) {
            }
        });

        // Camera distance is in pixels, so the resource value is multiplied by screen density.
        final float scale = getResources().getDisplayMetrics().density * getResources().getInteger(IntegerIds.reg_camera_distance);
        flipOutImage.setCameraDistance(scale);
        flipInImage.setCameraDistance(scale);

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) flipOutImage.getLayoutParams();

        // Portrait images take the overlay height and 90% of its width; otherwise the overlay
        // sides are swapped, since updateTextLayout rotates these images with the screen.
        if (screenRotation == 0) {
            params.height = overlayFrameView.getMeasuredHeight();
            params.width = (int) (overlayFrameView.getMeasuredWidth() * 0.9);
        } else {
            params.height = overlayFrameView.getMeasuredWidth();
            params.width = overlayFrameView.getMeasuredHeight();
        }

        flipOutImage.setLayoutParams(params);
        flipInImage.setLayoutParams(params);

        // The flip-out image fades in over half the flip time first; the animator sets get their
        // targets and start only when that fade ends.
        Animation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setFillAfter(true);
        alphaAnim.setDuration(getResources().getInteger(IntegerIds.reg_card_flip_time_half));
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                set1.setTarget(flipOutImage);
                set2.setTarget(flipInImage);
                set1.start();
                set2.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        flipOutImage.setVisibility(View.VISIBLE);
        flipOutImage.startAnimation(alphaAnim);
    }

    /**
     * Starts a UV and white set: locks camera settings for the set, stops normal frame processing
     * and asks the BLE device to flash.
     */
    private void startUvWhiteProcess() {
        TraceLogger.logDebug("startUVWhiteImageProcess");
        if (cameraFragment != null) {
            cameraFragment.lockCameraSettings();
        }
        canProcessFrames = false;
        nfcController.requestFlashing();
    }

    /**
     * Stores at most one frame per call: while the device flashes, the front UV frame (sequence 0)
     * and then the back UV frame (sequence 1); otherwise the white frame (sequence 1). Returns
     * true once all three are held.
     */
    private boolean collectCoupleFrames(byte[] pictureBytes) {
        final ProcessRequest wrappedFrame;
        if (nfcController.isFlashing()) {
            if (needFrontUvFrame && frontUvFrame == null) {
                TraceLogger.logDebug("processFindingCoupleImages: Stored UV Image with pageIndex: 0");
                wrappedFrame = captureFrame(pictureBytes, 128, 0);
                frontUvFrame = wrappedFrame;

                TraceLogger.logDebug("Unlock camera settings");
                // Camera settings are unlocked after the first UV frame is stored.
                cameraFragment.unlockCameraSettings();

            } else if (needBackUvFrame && backUvFrame == null) {
                TraceLogger.logDebug("processFindingCoupleImages: Stored UV Image with pageIndex: 1");
                wrappedFrame = captureFrame(pictureBytes, 128, 1);
                backUvFrame = wrappedFrame;
                // Storing the back UV frame clears the white frame, so a white frame taken earlier
                // is replaced by one taken after it.
                whiteFrame = null;
            }
        } else {
            if (needWhiteFrame && whiteFrame == null) {
                TraceLogger.logDebug("processFindingCoupleImages: Stored White with pageIndex: 1");
                wrappedFrame = captureFrame(pictureBytes, 6, 1);
                whiteFrame = wrappedFrame;
            }
        }

        return frontUvFrame != null && backUvFrame != null && whiteFrame != null;
    }

    /**
     * Wraps frame bytes with recognition parameters: size and format from the decoded JPEG (format
     * 254) or the raw preview frame, the light value, a resolution type and the document frame in
     * camera pixels. Returns null when a JPEG does not decode.
     */
    private ProcessRequest captureFrame(byte[] imageData, int lightValue, int sequenceNumber) {
        final CameraParams captureParams;
        if (cameraFragment.isJpegFrames()) {
            final Bitmap picture = AppUtils.decodeSampledBitmap(imageData, cameraFragment.getPictureWidth(), cameraFragment.getPictureHeight());

            if (picture == null)
                return null;

            captureParams = buildProcessParams(frameMode, picture.getWidth(), picture.getHeight(), 254);
        } else {
            captureParams = buildProcessParams(frameMode, cameraFragment.getFrameWidth(), cameraFragment.getFrameHeight(), cameraFragment.getFrameFormat());
        }

        // The light value is carried in focusMode; recognizeSerialFrames reads it back as each
        // holder's light.
        captureParams.focusMode = lightValue;
        // 1 marks JPEG frames; processRecognizedFrame decodes those into a bitmap before sending.
        captureParams.resolutionType = cameraFragment.isJpegFrames() ? 1 : 0;
        captureParams.torchEnabled = isBleReady();

        if (!frameMode.equals("none")) {

            // The clipping rect is mapped to cameraUi coordinates, then scaled crosswise: a
            // 1920x1080 frame on a 1080x2160 view gives width scale 1.0 and height scale about
            // 0.889, so top 540 becomes 480.
            final Rect r = AppUtils.getRelativeRect(overlayFrameView.getClippingRect(), overlayFrameView, cameraUi, cameraFragment.getCameraOrientation() == 270);
            final float cameraWidthScale = (float) cameraFragment.getFrameHeight() / cameraUi.getWidth();
            final float cameraHeightScale = (float) cameraFragment.getFrameWidth() / cameraUi.getHeight();

            captureParams.frameTop = (int) (r.top * cameraHeightScale);
            captureParams.frameBottom = (int) (r.bottom * cameraHeightScale);
            captureParams.frameLeft = (int) (r.left * cameraWidthScale);
            captureParams.frameRight = (int) (r.right * cameraWidthScale);
        }

        final ProcessRequest wrappedFrame = new ProcessRequest();
        wrappedFrame.setImageBytes(imageData);
        wrappedFrame.setParams(captureParams);
        // The sequence becomes pageIndex in serial recognition.
        wrappedFrame.setSequence(sequenceNumber);
        return wrappedFrame;
    }

    /**
     * Handles each preview frame: after a chain of gates it either collects the UV and white set
     * (action 6) or sends the frame when idle (action 0), saving it either way.
     */
    @Override
    public void onFrame(byte[] frameBytes) {
        if (launchedFromCapture) {
            return;
        }
        TraceLogger.logDebug("Frame arrived from Fragment");

        // The first frames only prepare the overlay and focus
        if (skippedFrameCount < 3) {
            TraceLogger.logDebug("Skipping frame " + skippedFrameCount + " of 3");
            if (skippedFrameCount == 0) {
                // While BLE is on but not connected, the looking prompt is held back.
                if (!bleEnabled || nfcController.isConnected()) {
                    showStatus(true, getString(ResourceIds.strLookingDocument));
                }
                updateOverlay(screenRotation);
                cameraFragment.focus(null);
            }
            synchronized (LOCK) {
                skippedFrameCount++;
            }
            return;
        }

        if (currentAction == 1) {
            TraceLogger.logDebug("onFrame: Preview frame when completed already, ignoring");
            return;
        }

        // Motion blocks frames only while normal processing runs; during UV and white collection
        // canProcessFrames is false and frames pass.
        if (deviceMoving && canProcessFrames) {
            TraceLogger.logDebug("onFrame: Device is moving, ignoring");
            return;
        }

        if (pageTurnPaused) {
            TraceLogger.logDebug("onFrame: Page turn pause, ignoring");
            return;
        }

        if (animationPaused) {
            TraceLogger.logDebug("onFrame: Animation pause, ignoring");
            return;
        }

        if (bleEnabled) {
            if (nfcController == null) {
                return;
            }
            // While BLE is on, frames wait for the device to be found and connected; in action 6
            // an expired connection time ends the activity with error 3.
            if (nfcController.getConnectionState() == BleWrapper.stateSearching) {
                TraceLogger.logDebug("Searching BLE device, pausing");
                return;
            }
            if (nfcController.getConnectionState() == 1 || nfcController.getConnectionState() == 0) {
                TraceLogger.logDebug("BLE device is connecting, pausing");
                if (currentAction == 6 && nfcController.isConnectionTimeExpired()) {
                    DocumentReader.getInstance().notifyError(3, "BLE device is not connected or lost connection");
                    finish();
                }
                return;
            }
            // With the device connected, not flashing and not writing, a set still missing a UV
            // frame restarts from scratch.
            if (currentAction == 6 && nfcController.getConnectionState() == 2 && !nfcController.isFlashing()
                    && !nfcController.isCommandWriting() && (frontUvFrame == null || backUvFrame == null)) {
                frontUvFrame = null;
                backUvFrame = null;
                whiteFrame = null;
                startUvWhiteProcess();
                return;
            }
        }

        // Frames are used only once the preview runs and focus is reached.
        if (cameraFragment.isPreviewRunning() && cameraFragment.isFocused()) {
            if (currentAction == 6) {
                // Serial recognition starts only with a full set and no request in flight; normal
                // frame processing is then enabled again.
                if (collectCoupleFrames(frameBytes) && processingIdle) {
                    recognizeSerialFrames(firstFrame, frontUvFrame, backUvFrame, whiteFrame);
                    canProcessFrames = true;
                }
            } else if (currentAction == 0) {
                // The frame is saved first so onResult can send the newest one if busy; when idle
                // it goes out at once.
                final ProcessRequest frame = captureFrame(frameBytes, 6, 0);
                synchronized (LOCK) {
                    savedFrame = frame;
                    TraceLogger.logDebug("onFrame: last frame saved to memory");
                }

                if (processingIdle) {
                    TraceLogger.logDebug("onFrame: starting frame processing from camera");
                    processRecognizedFrame(frame);
                    savedFrame = null;
                }
            }
        }
    }

    /**
     * Builds parameters with the camera's current sensitivity, frame duration and exposure and a
     * rotation from screen and sensor orientation.
     */
    private CameraParams buildProcessParams(final String frameMode, final int width, final int height, final int format) {
        final CameraParams processParams = new CameraParams(width, height, format);

        processParams.sensorSensitivity = cameraFragment.getSensorSensitivity();
        processParams.frameDuration = cameraFragment.getFrameDuration();
        processParams.exposureTime = cameraFragment.getExposureTime();

        int rotation;
        // Front camera: (screen + sensor) mod 360, e.g. 90 + 270 gives 0; back camera: screen
        // minus sensor, e.g. 0 - 90 gives -90, so the value can be negative.
        if (cameraFragment.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (screenRotation + cameraFragment.getCameraOrientation()) % 360;
        } else {
            rotation = screenRotation - cameraFragment.getCameraOrientation();
        }
        processParams.rotation = rotation;

        return processParams;
    }

    /**
     * Sends one frame to DocumentReader with this activity as callback, marking processing busy; a
     * null frame or missing bytes just marks idle.
     */
    private void processRecognizedFrame(ProcessRequest wrappedData) {
        TraceLogger.logDebug("recognizeImageProcessing");
        if (wrappedData == null || wrappedData.getImageBytes() == null) {
            processingIdle = true;
            return;
        }

        processingIdle = false;
        // Kept as the lead frame of a later serial set.
        firstFrame = wrappedData;

        CameraParams params = wrappedData.getParams();
        // torchEnabled is refreshed here, since the BLE state can change between capture and
        // sending.
        params.torchEnabled = isBleReady();

        // JPEG frames go as a decoded bitmap, and if that call returns true during action 0 the
        // preview is paused; raw frames go as bytes.
        if (params.resolutionType == 1) {
            final Bitmap picture = AppUtils.decodeSampledBitmap(wrappedData.getImageBytes(), cameraFragment.getPictureWidth(), cameraFragment.getPictureHeight());
            if (picture == null) {
                return;
            }
            if (DocumentReader.getInstance().recognizeImageFrame(picture, params, this)
                    && currentAction == 0) {
                cameraFragment.setPreviewActive(false);
            }
        } else {
            DocumentReader.getInstance().recognizeFrame(wrappedData.getImageBytes(), params, this);
        }
    }

    /**
     * Callback for frame and serial recognition: applies the new status, updates hints, focus and
     * overlay from the result, reports the status, then sends the saved frame or marks idle.
     */
    @Override
    public void onResult(int status, DocumentResult result, String error) {
        TraceLogger.logDebug("onFrameProcessingCompleted: action, " + status + ", error: " + error);

        // Leaving action 6 discards the collected set whatever the new status is.
        if (currentAction == 6) {
            frontUvFrame = null;
            backUvFrame = null;
            whiteFrame = null;
        }

        synchronized (LOCK) {
            currentAction = status;
        }

        int documentFound = 0;

        switch (status) {
            case 0:
            case 6:
                // Preview activity follows result.completed; status 6 also starts a new UV and
                // white set.
                if (result != null) {
                    if (cameraFragment != null) {
                        cameraFragment.setPreviewActive(result.completed);
                    }

                    if (status == 6) {
                        startUvWhiteProcess();
                    }
                }
                break;
            case 1:
                // With capture-on-complete a photo is taken, first restoring a stored scenario if
                // there is one, and processed like a button shot; otherwise the result is handled
                // directly. Either way the rest of onResult is skipped.
                if (DocumentReader.getInstance().getConfig().isCaptureOnComplete()) {
                    if (DocumentReader.getInstance().savedScenario != null && !DocumentReader.getInstance().savedScenario.isEmpty()) {
                        DocumentReader.getInstance().getProcessParams().scenario = DocumentReader.getInstance().savedScenario;
                        DocumentReader.getInstance().savedScenario = null;
                        currentAction = 0;
                    }

                    disableCaptureControls();
                    shutterPressed = true;
                    cameraFragment.takePicture(new CameraFragment.ShutterCallback() {
                        @Override
                        public void onShutter() {
                            showPhotoProcessing();
                        }
                    }, new CameraFragment.PhotoCallback() {
                        @Override
                        public void onPictureTaken(byte[] pictureBytes) {
                            processPhoto(pictureBytes, DocumentReader.getInstance().getProcessParams().scenario);
                        }
                    });
                } else {
                    handleProcessResult(result);
                }
                return;
            default:
                break;
        }

        if (result != null) {
            if (result.geometry != null) {
                final ItemList itemList = result.itemList;
                // A result with geometry and at least one item shows the processing message.
                if (itemList != null && itemList.items.size() > 0) {
                    showStatus(true, getString(ResourceIds.strProcessingDocument));
                }
            }

            boolean warningShown;
            if (result.geometry != null) {
                TraceLogger.logDebug("Document tilt angle:" + result.geometry.angleDeviation);
                TraceLogger.logDebug("Document occupied area:" + result.geometry.objArea);
                final DocumentGeometry geometry = result.geometry;
                // Tilt over 5 or area under 50 shows a warning, e.g. tilt 3 with area 40 gives
                // document-too-small; any geometry counts as a found document.
                if (geometry.angleDeviation > 5) {
                    showStatus(false, getString(ResourceIds.strHoldDocumentStraight));
                    warningShown = true;
                } else if (geometry.objArea >= 50) {
                    warningShown = false;
                } else {
                    showStatus(false, getString(ResourceIds.strDocumentTooSmall));
                    warningShown = true;
                }
                documentFound = 1;
            } else {
                warningShown = false;
            }

            // Without a warning, feature 1 at 0 focuses on the document rectangle, or refocuses
            // generally without geometry; otherwise feature 0 at 0 shows the glare hint.
            if (!warningShown) {
                if (result.getFeatureResult(1) == 0) {
                    final DocumentGeometry geometry = result.geometry;
                    if (geometry != null) {
                        final Point center = geometry.center;
                        cameraFragment.focusOnArea(center.x, center.y, geometry.width, geometry.height, null);
                    } else {
                        cameraFragment.focus(null);
                    }
                } else if (result.getFeatureResult(0) == 0) {
                    showStatus(false, getString(ResourceIds.strGlaresOnDocument));
                }
            }
        }

        // The overlay is redrawn only when the found state or the custom drawable changes.
        if (documentFound != frameStatus) {
            synchronized (LOCK) {
                frameStatus = documentFound;
            }
            updateOverlay(screenRotation);
        }

        if (DocumentReader.getInstance().getScenario().getCustomDrawable() != lastCustomDrawableId) {
            synchronized (LOCK) {
                lastCustomDrawableId = DocumentReader.getInstance().getScenario().getCustomDrawable();
            }
            updateOverlay(screenRotation);
        }

        // Status 0 without geometry is not reported, so the host hears only of found documents or
        // other statuses.
        if (status != 0 || (result != null && result.geometry != null)) {
            DocumentReader.getInstance().notifyError(status, error);
        }

        final ProcessRequest wrappedSavedData;
        synchronized (LOCK) {
            wrappedSavedData = savedFrame;

            // Status 0 sends the frame saved while busy, and processRecognizedFrame marks idle if
            // there is none; any other status just marks idle.
            if (status == 0) {
                TraceLogger.logDebug("onCompleted: starting to process frame from memory");
                processRecognizedFrame(wrappedSavedData);
                savedFrame = null;
            } else {
                TraceLogger.logDebug("onCompleted: finished with status " + status);
                processingIdle = true;
            }
        }
    }

    /**
     * Clears the saved frame along with the idle flag, so a frame from before a pause is never
     * sent afterwards.
     */
    private void setProcessingIdle(boolean idle) {
        synchronized (LOCK) {
            savedFrame = null;
            processingIdle = idle;
        }
    }

    /**
     * Reports canProcessFrames, which is false while a UV and white set is collected.
     */
    @Override
    public boolean isFrameProcessingEnabled() {
        return canProcessFrames;
    }

    /**
     * Recognizes a taken photo: decodes it, scales the document frame to picture pixels, swaps in
     * the given scenario for the call and hands the result to handleProcessResult; a photo that
     * does not decode goes to handleProcessResult(null).
     */
    private void processPhoto(byte[] pictureBytes, final String currentPosition) {
        final Bitmap picture = AppUtils.decodeSampledBitmap(pictureBytes, cameraFragment.getPictureWidth(), cameraFragment.getPictureHeight());

        if (picture == null) {
            handleProcessResult(null);
            return;
        }

        CameraParams processParams = buildProcessParams(frameMode, picture.getWidth(), picture.getHeight(), 254);

        if (!frameMode.equals("none")) {
            final Rect r = AppUtils.getRelativeRect(overlayFrameView.getClippingRect(), overlayFrameView, cameraUi, cameraFragment.getCameraOrientation() == 270);
            // Same crosswise scaling as captureFrame, but from the decoded picture: picture height
            // over view width and picture width over view height.
            final float cameraWidthScale = (float) picture.getHeight() / cameraUi.getWidth();
            final float cameraHeightScale = (float) picture.getWidth() / cameraUi.getHeight();

            processParams.frameTop = (int) (r.top * cameraHeightScale);
            processParams.frameBottom = (int) (r.bottom * cameraHeightScale);
            processParams.frameLeft = (int) (r.left * cameraWidthScale);
            processParams.frameRight = (int) (r.right * cameraWidthScale);
        }

        final String previousContainer = DocumentReader.getInstance().getProcessParams().scenario;
        DocumentReader.getInstance().getProcessParams().scenario = currentPosition;

        // The callback restores the previous scenario only when a capture-button scenario exists,
        // and recycles the bitmap before handling the result.
        DocumentReader.getInstance().recognizeImage(picture, processParams, new DocumentReader.ResultCompletion() {
            @Override
            public void onResult(int s, DocumentResult r, String e) {
                if (DocumentReader.getInstance().getProcessParams().captureButtonScenario != null) {
                    DocumentReader.getInstance().getProcessParams().scenario = previousContainer;
                }
                picture.recycle();

                handleProcessResult(r);
            }
        });
    }

    /**
     * Finishes with code 1 when there is no result, the container is single-page, a photo was
     * taken, multipage is off or no page is requested; otherwise reports code 8, starts a new page
     * and pauses frames for the turn.
     */
    private void handleProcessResult(DocumentResult container) {
        boolean singlePage = false;
        if (container != null && !DocumentReader.getInstance().getProcessParams().scenario.isEmpty()) {
            ReaderInfo info = DocumentReader.getInstance().findContainer(DocumentReader.getInstance().getProcessParams().scenario);
            singlePage = info != null && info.multiPageOff == 1;
        }

        if (container == null
                || singlePage
                || shutterPressed
                || !DocumentReader.getInstance().getProcessParams().multipageProcessing
                || container.requestedPage == 0) {
            TraceLogger.logDebug("Processing finished: sending broadcast");
            DocumentReader.getInstance().notifyError(1, (String) null);
            TraceLogger.logDebug("Processing finished: closing CaptureActivity");
            finish();
        } else {
            TraceLogger.logDebug("Visual Processing finished: More pages available for document");
            DocumentReader.getInstance().notifyError(8, (String) null);
            DocumentReader.getInstance().startNewPage();

            synchronized (LOCK) {
                // The next-page text must be shown before pageTurnPaused is set, since
                // showStatusFor returns early while it is true; it lasts three half-flip times,
                // e.g. 1200 ms for a 400 ms half.
                showStatusFor(false, getString(ResourceIds.strPresentNextPage), getResources().getInteger(IntegerIds.reg_card_flip_time_half) * 3);
                pageTurnPaused = true;
            }

            // With the flip animation, flipCard clears pageTurnPaused when it ends; without it a
            // timer clears the flag after the same three half-flip times.
            if (DocumentReader.getInstance().getScenario().isShowFlipAnimation()) {
                flipCard();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (LOCK) {
                            pageTurnPaused = false;
                        }
                    }
                }, getResources().getInteger(IntegerIds.reg_card_flip_time_half) * 3);
            }

            // The skip button appears only from the second page on, and only if enabled.
            if (DocumentReader.getInstance().getConfig().isShowSkipPageButton())
                skipPageButton.setVisibility(View.VISIBLE);

            // Frame state resets so the next page starts from action 0 with an inactive frame.
            synchronized (LOCK) {
                frameStatus = 0;
                currentAction = 0;
            }

            updateOverlay(screenRotation);

            processingIdle = true;
        }

    }

    /**
     * Copies each request's bytes, size, sequence as pageIndex and focusMode as light into holders
     * and sends them in one call with the first frame's parameters; nothing is sent while another
     * request is in flight.
     */
    private void recognizeSerialFrames(ProcessRequest... rawFrames) {
        TraceLogger.logDebug("recognizeSerialImages: starting recognizing serial images");
        ImageResultHolder[] serialFrames = new ImageResultHolder[rawFrames.length];
        for (int i = 0; i < rawFrames.length; i++) {
            ImageResultHolder certificate = new ImageResultHolder();
            certificate.imgBytes = rawFrames[i].getImageBytes();
            certificate.height = rawFrames[i].getParams().height;
            certificate.width = rawFrames[i].getParams().width;
            certificate.pageIndex = rawFrames[i].getSequence();
            certificate.light = rawFrames[i].getParams().focusMode;
            serialFrames[i] = certificate;
        }

        if (!processingIdle)
            return;

        processingIdle = false;
        // Unlocking the camera and showing the spinner are posted to the handler instead of
        // running in the caller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraFragment != null) {
                    cameraFragment.unlockCameraSettings();
                    cameraReady = false;
                }
                loadingBar.setVisibility(View.VISIBLE);
            }
        });

        showStatus(true, getString(ResourceIds.strProcessingDocument));


        CameraParams firstFrameParam = rawFrames[0].getParams();
        firstFrameParam.torchEnabled = isBleReady();

        DocumentReader.getInstance().recognizeRichFrame(serialFrames, firstFrameParam, this);
    }

    /**
     * The delay is given in seconds, e.g. 2 becomes 2000 ms; a button that is already visible is
     * left alone.
     */
    private void showCaptureButtonDelayed(long seconds) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (captureButton.getVisibility() != View.VISIBLE)
                    captureButton.setVisibility(View.VISIBLE);
            }
        }, seconds * 1000);
    }

    /**
     * Shows a status for the default 1000 ms.
     */
    private void showStatus(final boolean isMainStatus, final String text) {
        showStatusFor(isMainStatus, text, 1000);
    }

    /**
     * Sets main or result status text; timeout -1 leaves it in place, any other timeout restores
     * the looking prompt (main) or hides the result text later. All calls are ignored during a
     * page turn.
     */
    private void showStatusFor(final boolean isMainStatus, final String text, final int timeout) {
        if (pageTurnPaused) {
            return;
        }
        if (isMainStatus) {
            // Main messages are skipped when scenario text overrides them or main status is off.
            if (mainTextOverridden || !DocumentReader.getInstance().getScenario().isShowStatus()) {
                return;
            }

            mainStatusPort.setText(text);
            mainStatusClock.setText(text);
            mainStatusCounter.setText(text);
            floatingStatus.setText(text);
            floatingStatusLandscapeClock.setText(text);
            floatingStatusLandscapeCounter.setText(text);

            if (timeout == -1) {
                return;
            }

            // Each new main message restarts the timer, so only the last one's timeout counts.
            handler.removeCallbacks(lookingDocumentTask);
            handler.postDelayed(lookingDocumentTask, timeout);
        } else {
            if (!DocumentReader.getInstance().getScenario().isShowResultStatus()) {
                return;
            }

            // With custom result text only visibility and timing change.
            if (!subTextOverridden) {
                currentStatusText.setText(text);
            }

            currentStatusText.setVisibility(View.VISIBLE);

            if (timeout == -1) {
                return;
            }
            handler.removeCallbacks(hideStatusTask);
            handler.postDelayed(hideStatusTask, timeout);
        }
    }

    /**
     * Redraws the document frame overlay for the given screen rotation.
     *
     * @param orientation - current screen rotation: 0, 90 or -90
     */
    private void updateOverlay(final int orientation) {
        // Nothing is drawn before onCameraOpened sets a frame mode.
        if (frameMode == null) {
            return;
        }

        // Mode "none" hides the frame with a transparent color and tag 2.
        if (frameMode.equals("none")) {
            overlayFrameView.setDrawingColor(Color.TRANSPARENT);
            overlayFrameView.setTag(2);
        } else {
            // A found document turns the frame to the active color (tag 1). frameColorResetTask
            // restores the default color and tag 0 after 1000 ms unless another hit reschedules
            // it. Tag values are 0 default, 1 active and 2 none, and showCustomization reads
            // them.
            if (frameStatus == 1) {

                if (DocumentReader.getInstance().getScenario().getCameraFrameActiveColor() != null && !DocumentReader.getInstance().getScenario().getCameraFrameActiveColor().isEmpty()) {
                    overlayFrameView.setDrawingColor(Color.parseColor(DocumentReader.getInstance().getScenario().getCameraFrameActiveColor()));
                } else {
                    overlayFrameView.setDrawingColor(Color.GREEN);
                }

                overlayFrameView.setTag(1);

                handler.removeCallbacks(frameColorResetTask);
                handler.postDelayed(frameColorResetTask, 1000);
                // A found document can also reveal the capture button after the configured detect
                // delay.
                if (captureButton.getVisibility() != View.VISIBLE && DocumentReader.getInstance().getConfig().isShowCaptureButton())
                    showCaptureButtonDelayed(DocumentReader.getInstance().getConfig().getCaptureButtonDelayOnDetect());
            } else if ((int) overlayFrameView.getTag() != 0) {
                overlayFrameView.setTag(0);
            }

            // A border width of 0 or less uses the default thickness; otherwise it is in dp and
            // converted to pixels.
            if (DocumentReader.getInstance().getScenario().getCameraFrameBorderWidth() <= 0) {
                overlayFrameView.setStrokeWidth((int) getResources().getDimension(DimenRes.reg_crop_frame_thickness));
            } else {
                overlayFrameView.setStrokeWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DocumentReader.getInstance().getScenario().getCameraFrameBorderWidth(), getResources().getDisplayMetrics()));
            }

            overlayFrameView.setShapeType(DocumentReader.getInstance().getScenario().getCameraFrameShapeType());
            overlayFrameView.setCameraFrameLineLength(DocumentReader.getInstance().getScenario().getCameraFrameLineLength());

            if (DocumentReader.getInstance().getScenario().isShowBackgroundMask()) {
                // Mask alpha 0..1 is scaled to 0..255 for the top text group and button bar, e.g.
                // 0.5 gives 127.
                int screenAlpha = (int) (DocumentReader.getInstance().getScenario().getBackgroundMaskAlpha() * 255f);
                topTextGroup.setBackgroundColor(Color.argb(screenAlpha, 0, 0, 0));
                buttonsLayout.setBackgroundColor(Color.argb(screenAlpha, 0, 0, 0));
                overlayFrameView.setAlpha(DocumentReader.getInstance().getScenario().getBackgroundMaskAlpha());
            } else {
                topTextGroup.setBackgroundColor(Color.TRANSPARENT);
                rightTextGroup.setBackgroundColor(Color.TRANSPARENT);
                leftTextGroup.setBackgroundColor(Color.TRANSPARENT);
                buttonsLayout.setBackgroundColor(Color.TRANSPARENT);
                overlayFrameView.setAlpha(0);
            }
        }
        // Logo display follows the license settings.
        overlayFrameView.setShowLogo(DocumentReader.getInstance().getLicenseInfo().getSettings().isShowLogo());
        overlayFrameView.setCustomDrawable(DocumentReader.getInstance().getScenario().getCustomDrawable());

        // Frame size is bounded by the preview size.
        overlayFrameView.setMaxFrameSize(cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());

        // Paddings keep the frame clear of the bars: half the spare holder height minus the bar
        // height, floored at 0. E.g. holder 2000 and preview 1600 leave 200 per side, so a 150 px
        // button bar gives bottom 50 and a 250 px text group gives top 0.
        int bottomPadding = 0;
        if ((cameraPreviewHolder.getHeight() - cameraFragment.getPreviewHeight()) > 0) {
            bottomPadding = (cameraPreviewHolder.getHeight() - cameraFragment.getPreviewHeight()) / 2 - buttonsLayout.getHeight();
            if (bottomPadding <= 0) {
                bottomPadding = 0;
            }
            int topPadding = (cameraPreviewHolder.getHeight() - cameraFragment.getPreviewHeight()) / 2 - topTextGroup.getHeight();
            if (topPadding <= 0) {
                topPadding = 0;
            }
            this.overlayFrameView.applyFrameMode(frameMode, orientation, topPadding, bottomPadding);
        } else {
            this.overlayFrameView.applyFrameMode(frameMode, orientation, 0, 0);
        }

        // The first call schedules one more redraw after 1000 ms; later calls start the assist
        // animation once, if enabled, and set animationPaused so onFrame waits for it.
        if (!initialDelayDone) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (LOCK) {
                        initialDelayDone = true;
                        CaptureActivity2.this.updateOverlay(screenRotation);
                    }
                }
            }, 1000);
        } else if (!frameAnimationShown && DocumentReader.getInstance().getScenario().isShowAssistAnimation()) {
            frameAnimationShown = true;
            animationPaused = true;
            startAssistAnimation(orientation);
        }
    }

    /**
     * Maps the device angle to a screen rotation of 0, 90 or -90, where a non-zero template
     * orientation takes precedence over the config orientation, and relays out only on a change.
     */
    private void onDeviceRotation(int orientation) {
        synchronized (LOCK) {
            int oldDevicePosition = 90;

            // Near upright (316..45) and upside down (136..225): portrait, unless the template, or
            // without one the config, asks for 2, which gives 90.
            if ((orientation > 315 && orientation <= 360) || (orientation >= 0 && orientation <= 45)) {
                if (documentOrientation != 0) {
                    if (documentOrientation != 2) {
                        oldDevicePosition = 0;
                    }
                } else if (DocumentReader.getInstance().getConfig().getOrientation() != 2) {
                    oldDevicePosition = 0;
                }
            } else if (orientation > 45 && orientation <= 135) {
                oldDevicePosition = 0;
                if (documentOrientation != 0) {
                    if (documentOrientation == 2) {
                        oldDevicePosition = -90;
                    }
                } else {
                    int configOrientation = DocumentReader.getInstance().getConfig().getOrientation();
                    if (configOrientation == 0 || configOrientation == 2) {
                        oldDevicePosition = -90;
                    }
                }
            } else if (orientation > 135 && orientation <= 225) {
                if (documentOrientation != 0) {
                    if (documentOrientation != 2) {
                        oldDevicePosition = 0;
                    }
                } else if (DocumentReader.getInstance().getConfig().getOrientation() != 2) {
                    oldDevicePosition = 0;
                }
            } else if (orientation <= 255 || orientation > 315) {
                oldDevicePosition = screenRotation;
            } else {
                // 256..315: 90 unless the template is non-zero and not 2, or without one the
                // config is neither 0 nor 2, which gives portrait. E.g. angle 300 with config 0
                // gives 90.
                if (documentOrientation != 0) {
                    if (documentOrientation != 2) {
                        oldDevicePosition = 0;
                    }
                } else {
                    int configOrientation = DocumentReader.getInstance().getConfig().getOrientation();
                    if (configOrientation != 0 && configOrientation != 2) {
                        oldDevicePosition = 0;
                    }
                }
            }

            // Text layout runs before the overlay so the frame ratio for the new rotation is set
            // when the frame is redrawn.
            if (oldDevicePosition != screenRotation) {
                screenRotation = oldDevicePosition;
                updateTextLayout(oldDevicePosition);
                updateOverlay(oldDevicePosition);
            }
        }
    }

    /**
     * Hides every status variant, then for the rotation shows the matching main view, repoints
     * currentStatusText and sets the template frame ratio; finally it places floating views by
     * position and turns images and buttons.
     */
    private void updateTextLayout(final int orientation) {
        int scenarioVisibility = View.INVISIBLE;
        if (DocumentReader.getInstance().getScenario().isShowStatus()) {
            scenarioVisibility = View.VISIBLE;
        }

        mainStatusClock.setVisibility(View.GONE);
        currentStatusClock.setVisibility(View.GONE);
        mainStatusCounter.setVisibility(View.GONE);
        currentStatusCounter.setVisibility(View.GONE);
        mainStatusPort.setVisibility(View.INVISIBLE);
        currentStatusPort.setVisibility(View.GONE);
        floatingCurrentStatusPort.setVisibility(View.GONE);
        floatingCurrentStatusCounter.setVisibility(View.GONE);
        floatingCurrentStatusClock.setVisibility(View.GONE);
        floatingStatus.setVisibility(View.GONE);
        floatingStatusLandscapeClock.setVisibility(View.GONE);
        floatingStatusLandscapeCounter.setVisibility(View.GONE);

        if (documentTemplate != null) {
            switch (orientation) {
                // -90 uses Counter views with BLE status on the left, 90 uses Clock views with it
                // on the right, both with the landscape ratio; anything else is portrait.
                case -90:
                    if (DocumentReader.getInstance().getScenario().getStatusPosition() > 0) {
                        floatingStatusLandscapeCounter.setVisibility(scenarioVisibility);
                    } else {
                        mainStatusCounter.setVisibility(scenarioVisibility);
                    }
                    currentStatusText = floatingCurrentStatusCounter;
                    if (DocumentReader.getInstance().getScenario().getResultStatusPosition() <= 0) {
                        currentStatusText = currentStatusCounter;
                    }
                    overlayFrameView.setDocFrameRatio(documentTemplate.frameKwhLandscape);
                    if (bleEnabled) {
                        torchStatusLeft.setVisibility(View.VISIBLE);
                        torchStatusRight.setVisibility(View.INVISIBLE);
                    }

                    break;
                case 90:
                    if (DocumentReader.getInstance().getScenario().getStatusPosition() > 0) {
                        floatingStatusLandscapeClock.setVisibility(scenarioVisibility);
                    } else {
                        mainStatusClock.setVisibility(scenarioVisibility);
                    }

                    currentStatusText = floatingCurrentStatusClock;
                    if (DocumentReader.getInstance().getScenario().getResultStatusPosition() <= 0) {
                        currentStatusText = currentStatusClock;
                    }
                    overlayFrameView.setDocFrameRatio(documentTemplate.frameKwhLandscape);

                    if (bleEnabled) {
                        torchStatusLeft.setVisibility(View.INVISIBLE);
                        torchStatusRight.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    if (DocumentReader.getInstance().getScenario().getStatusPosition() > 0) {
                        floatingStatus.setVisibility(scenarioVisibility);
                    } else {
                        mainStatusPort.setVisibility(scenarioVisibility);
                    }

                    currentStatusText = floatingCurrentStatusPort;
                    if (DocumentReader.getInstance().getScenario().getResultStatusPosition() <= 0) {
                        currentStatusText = currentStatusPort;
                    }
                    overlayFrameView.setDocFrameRatio(documentTemplate.frameKwhPortrait);
                    break;
            }
        }

        // Margins need measured sizes, so they are set after layout: half the overlay dimension
        // times the position, e.g. width 1000 and position 0.3 give 150 px.
        overlayFrameView.post(new Runnable() {
            @Override
            public void run() {
                final double mainTextX = overlayFrameView.getMeasuredWidth() / 2.0 * DocumentReader.getInstance().getScenario().getStatusPosition();
                final double mainTextY = overlayFrameView.getMeasuredHeight() / 2.0 * DocumentReader.getInstance().getScenario().getStatusPosition();

                final double subTextX = overlayFrameView.getMeasuredWidth() / 2.0 * DocumentReader.getInstance().getScenario().getResultStatusPosition();
                final double subTextY = overlayFrameView.getMeasuredHeight() / 2.0 * DocumentReader.getInstance().getScenario().getResultStatusPosition();

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) floatingStatusLandscapeClock.getLayoutParams();
                params.rightMargin = (int) mainTextX;
                floatingStatusLandscapeClock.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) floatingCurrentStatusClock.getLayoutParams();
                params.rightMargin = (int) subTextX;
                floatingCurrentStatusClock.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) floatingStatusLandscapeCounter.getLayoutParams();
                params.leftMargin = (int) mainTextX;
                floatingStatusLandscapeCounter.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) floatingCurrentStatusCounter.getLayoutParams();
                params.leftMargin = (int) subTextX;
                floatingCurrentStatusCounter.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) floatingStatus.getLayoutParams();
                params.topMargin = (int) mainTextY;
                floatingStatus.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) floatingCurrentStatusPort.getLayoutParams();
                params.topMargin = (int) subTextY;
                floatingCurrentStatusPort.setLayoutParams(params);
            }
        });

        // A relayout during the assist animation stops it and hides the image.
        if (animationPaused) {
            assistImage.clearAnimation();
            assistImage.setVisibility(View.GONE);
        }

        // Flip images and buttons turn with the screen rotation.
        flipInImage.setRotation(orientation);
        flipOutImage.setRotation(orientation);
        skipPageButton.setRotation(orientation);
        swapCameraButton.setRotation(orientation);
    }

    /**
     * Shows the assist image sliding in, growing to 1.8 times and fading out in sequence; the
     * fade's end clears animationPaused. Returns at once during a page turn.
     */
    private void startAssistAnimation(final int orientation) {
        if (pageTurnPaused) {
            return;
        }

        assistImage.setRotation(orientation);

        if (DocumentReader.getInstance().getScenario().getAssistImage() != -1) {
            assistImage.setImageResource(DocumentReader.getInstance().getScenario().getAssistImage());
        }
        // Sizing runs after layout, once the clipping rect and image size are known.
        assistImage.post(new Runnable() {
            @Override
            public void run() {
                assistImage.clearAnimation();
                // configure assist image rectangle
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) assistImage.getLayoutParams();
                // Half the clipping rect, sides swapped when rotated: a rect 800 wide and 500 high
                // gives 400 by 250 in portrait and 250 by 400 otherwise.
                if (overlayFrameView.getClippingRect() != null) {
                    if (orientation == 0) {
                        params.height = overlayFrameView.getClippingRect().height() / 2;
                        params.width = overlayFrameView.getClippingRect().width() / 2;
                    } else {
                        params.height = overlayFrameView.getClippingRect().width() / 2;
                        params.width = overlayFrameView.getClippingRect().height() / 2;
                    }
                }

                // Centering keeps the image in the middle of its parent.
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                assistImage.setLayoutParams(params);

                // animation initialize

                final PropertyValuesHolder p1_1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.8f);
                final PropertyValuesHolder p1_2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.8f);
                // Scale and fade are separate animators so the set can play them one after
                // another.
                final ObjectAnimator objectAnimation1 = ObjectAnimator.ofPropertyValuesHolder(assistImage, p1_1, p1_2);

                final ObjectAnimator objectAnimation2 = ObjectAnimator.ofFloat(assistImage, View.ALPHA, 0f);

                ObjectAnimator objectAnimatorTransfer;
                // The slide starts along the axis of the rotation: for -90 from twice the image
                // bottom, for 90 from twice its height above, in portrait from twice its width to
                // the left.
                switch (orientation) {
                    case -90:
                        objectAnimatorTransfer = ObjectAnimator.ofFloat(assistImage, View.TRANSLATION_Y, assistImage.getBottom() * 2, 0);
                        break;
                    case 90:
                        objectAnimatorTransfer = ObjectAnimator.ofFloat(assistImage, View.TRANSLATION_Y,
                                assistImage.getHeight() * -2, 0);
                        break;
                    default:
                        objectAnimatorTransfer = ObjectAnimator.ofFloat(assistImage, View.TRANSLATION_X, assistImage.getWidth() * -2, 0);
                }
                // All three steps share the scale animation time, so the whole run takes three
                // times it.
                objectAnimatorTransfer.setDuration(getResources().getInteger(IntegerIds.reg_scale_anim_time));
                objectAnimation1.setDuration(getResources().getInteger(IntegerIds.reg_scale_anim_time));
                objectAnimation2.setDuration(getResources().getInteger(IntegerIds.reg_scale_anim_time));
                // The end of the fade clears animationPaused, letting onFrame process frames
                // again.
                objectAnimation2.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animationPaused = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                final AnimatorSet set = new AnimatorSet();
                set.playSequentially(objectAnimatorTransfer, objectAnimation1, objectAnimation2);

                // The start waits half the animation time after layout.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        assistImage.setVisibility(View.VISIBLE);
                        set.start();
                    }
                }, getResources().getInteger(IntegerIds.reg_scale_anim_time) / 2);
            }
        });
    }
}
