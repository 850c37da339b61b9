/*
 * Runs a camera-based face capture session. While idle it analyses preview frames for face and
 * lighting conditions; during flashing it feeds frames to a video encoder at a pace set by a
 * flash-colour sequence, and the encoded output is streamed. The constructor wires the camera
 * frame callback, the streamer listener and Rx subscriptions to the face, lighting, flash-mode,
 * lux and streamer-status streams. The preview start configures the encoder and starts the
 * session, which gets a claim token if needed and starts the streamer. Status changes then drive
 * the state machine in changeState, and errors and results end in finish, which posts to the
 * handler, acts only once and releases everything.
 */
package com.jallelor.sdk.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import app.capture.CaptureConfig;
import app.capture.CaptureException;
import app.capture.ColorRes;
import app.capture.DrawableRes;
import app.capture.StringRes;
import app.capture.core.calibration.Calibration;
import app.capture.camera.CameraProvider;
import app.capture.camera.VideoEncoder;
import app.capture.core.config.CameraConfig;
import app.capture.session.FlashSequence;
import app.capture.session.SessionListener;
import app.capture.network.ApiCallback;
import app.capture.network.ApiClient;
import app.capture.network.ImageCallback;
import app.capture.util.Clock;
import app.capture.util.FpsCounter;
import app.capture.util.Logger;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state here is changed from handler runnables, main-thread Rx observers and AsyncTask
 * callbacks. Whether these share one thread depends on the looper passed to the constructor.
 */
class CapturePresenter {

    /**
     * Log tag used for almost every Logger call in this class.
     */
    private static final String TAG = "a";

    private CaptureConfig config;
    private Context context;
    private CaptureView view;
    private Handler handler;
    private LuxMonitor luxMonitor;
    private CameraRenderer renderer;
    private VideoEncoder encoder;
    private FrameStream streamer;
    private LuxMonitor.FlashMode flashMode;
    private CameraController camera;
    private ImageProcessor imageProcessor;
    private FacePresenter faceDetector;
    private boolean countdownEnabled;
    /**
     * Counts frames handed to the encoder during flashing. Dividing it by
     * FlashSequence.DURATIONS.length gives the index of the current flash colour.
     */
    private int frameCount;
    /**
     * Number of camera frames the flashing path may still encode. It starts at 0, so no frame is
     * encoded until showNextFlashColor's delayed runnable grants a token, and each frame that
     * passes consumes exactly one.
     */
    private volatile int frameTokens = 0;
    /**
     * Holds encoder output produced before the streamer reports ready. sendQueuedFrames drains it
     * in order when FLASHING begins.
     */
    private Queue<byte[]> queuedFrames = new LinkedList<>();

    /**
     * Frame-rate counters read only by toString. faceFpsCounter is reset after every analysis
     * pass.
     */
    private FpsCounter cannyFpsCounter = new FpsCounter(20);
    private FpsCounter faceFpsCounter = new FpsCounter(20);
    /**
     * Latest face, lighting and capture states. canStartCapture tests the first two against
     * allowed lists. captureState starts as CANNOT_START_CAPTURE, and CHECKING_CAPTURE_VARIABLES
     * is never stored in it.
     */
    private FacePresenter.FaceState faceState = FacePresenter.FaceState.NOT_OPERATIONAL;
    private ImageProcessor.LightingState lightingState = ImageProcessor.LightingState.NONE;
    private CaptureState captureState = CaptureState.CANNOT_START_CAPTURE;
    /**
     * Keeps at most one background analysis task in flight. It is set before the task starts and
     * cleared in onPostExecute, including when doInBackground returns early.
     */
    private boolean analysisRunning = false;

    /**
     * Every stream subscription made in subscribeToStreams. releaseResources disposes them.
     */
    private ArrayList<Disposable> subscriptions = new ArrayList<>();

    /**
     * Null whenever no countdown is running. The CAN_START_CAPTURE transition checks this so it
     * never starts a second interval.
     */
    private Disposable countdownSubscription = null;

    /**
     * Timer armed in startSession that shows a slow-loading message after 8 seconds. It is
     * disposed when the streamer reports STARTED or when resources are released.
     */
    private Disposable loadingTimeout = null;

    /**
     * Latest streamer status. It stays null until the first status arrives.
     */
    private FrameStream.Status streamerState;

    private ApiClient apiClient;

    /**
     * Ensures onPreviewStarted configures the encoder and starts the session only once, even if
     * the preview starts again.
     */
    private boolean previewStarted;

    /**
     * Set inside finish's posted runnable. After that, further finish calls and showNextFlashColor
     * return at once.
     */
    private boolean finished;

    /**
     * Camera chosen at construction time. Its isFrontCamera value decides the renderer setup and
     * the rotation used in frame analysis.
     */
    private Calibration cameraOptions = CameraProvider.getInstance().getSelectedCamera();

    /**
     * Armed by each lux value the camera emits. The next analysis pass clears it and sends the
     * capture variables once.
     */
    private boolean sendVariables = false;

    /**
     * States of the capture flow. changeState decides each transition from the current state
     * together with the requested one.
     */
    enum CaptureState {
        CANNOT_START_CAPTURE,
        SHOWING_PRIVACY_POLICY,
        SHOWING_INSTRUCTIONS,
        CHECKING_CAPTURE_VARIABLES,
        CAN_START_CAPTURE,
        FLASHING,
        FINISHING
    }

    /**
     * Static, so every instance emits on the same subject. changeState publishes every requested
     * state, including requests it then rejects.
     */
    private static PublishSubject<CaptureState> stateSubject = PublishSubject.create();

    /**
     * Stores the collaborators, creates the handler on the given looper, then connects listeners.
     * subscribeToStreams runs after all collaborator fields are assigned, because its observers
     * read them.
     */
    CapturePresenter(final Context context, CaptureConfig config, Looper looper, CaptureView view, CameraConfig cameraConfig, SessionListener sessionListener, CameraRenderer renderer, LuxMonitor luxMonitor, VideoEncoder encoder, FrameStream streamer, ApiClient apiClient, CameraController camera, ImageProcessor imageProcessor, FacePresenter faceDetector) {
        this.config = config;
        this.context = context;
        this.view = view;
        this.renderer = renderer;
        this.luxMonitor = luxMonitor;
        this.encoder = encoder;
        this.streamer = streamer;
        this.apiClient = apiClient;
        this.imageProcessor = imageProcessor;
        this.camera = camera;
        this.faceDetector = faceDetector;

        // The handler carries frame work, flash timing and finish onto the given looper.
        if (handler == null) {
            handler = new Handler(looper);
        }

        streamer.setListener(sessionListener);
        camera.setListener(cameraListener);
        renderer.setCamera(camera, cameraOptions.isFrontCamera());

        // Hands the face-state and lighting streams to the camera controller.
        camera.bindSubjects(faceDetector.getStateSubject(), imageProcessor.getLightingStates());

        subscribeToStreams();
    }

    /**
     * Reacts to encoder events. It is installed in onPreviewStarted and cleared in finish.
     */
    private VideoEncoder.Listener encoderListener = new VideoEncoder.Listener() {
        @Override
        public void onEncodingFinished(VideoEncoder Encoder) {
            Logger.error(TAG, "*** Finished encoding! ***");
            try {
                // When encoding ends, the upload is completed. A failure there ends the session as
                // unsuccessful with the streamer's exception.
                streamer.finishUpload();
            } catch (CaptureException e) {
                finish(false, null, null, e);
                return;
            }
        }

        @Override
        public void onError(VideoEncoder encoder, Exception e) {
            Logger.error(TAG, "*** Encoder error! ***");
            // Any encoder exception becomes a GENERAL_ERROR carrying its localized message, and
            // the session ends.
            CaptureException ce = new CaptureException(CaptureException.ErrorReason.GENERAL_ERROR, e.getLocalizedMessage());
            finish(false, null, null, ce);
        }

        @Override
        public void onReady(VideoEncoder Encoder) {
            Logger.info(TAG, "*** Encoder Ready ***");
        }

        @Override
        public void onFrame(VideoEncoder encoder, byte[] frame) {
            // Encoded frames go straight to the streamer once it is ready. Earlier ones wait in
            // queuedFrames until the FLASHING transition sends them.
            if (streamer.isReady()) {
                try {
                    streamer.sendFrame(frame);
                } catch (CaptureException e) {
                    finish(false, null, null, e);
                }
            } else {
                // Frames encoded before the streamer is ready are queued and sent once flashing starts.
                Logger.info(TAG, "SPS/PPS header emitted early: encoding this frame to send later!");
                queuedFrames.add(frame);
            }
        }
    };

    /**
     * Receives preview frames. Each frame is either encoded, when a flash token is available, or
     * used for face and lighting analysis while capture has not started.
     */
    private CameraController.FrameCallback cameraListener = new CameraController.FrameCallback() {

        @Override
        public void onFrame(final CameraController camera, final byte[] frame) {

            // Work is posted to the handler so that frameTokens, frameCount and captureState are
            // handled on its looper rather than the camera callback's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // During flashing, a token lets one frame through to the encoder.
                    // showNextFlashColor then schedules the next token, so frames are taken at the
                    // flash durations' pace rather than the camera's rate.
                    if (frameTokens > 0) {
                        frameTokens--;

                        // finish sets encoder to null, so frames still posted after the session
                        // ends are not encoded.
                        if (encoder != null) {
                            encoder.encodeFrame(frame);
                        }

                        frameCount++;
                        Logger.info(TAG, Clock.getTimestamp() + "    Frame captured! " + frameCount);

                        showNextFlashColor();
                    } else if ((captureState == CaptureState.CANNOT_START_CAPTURE ||
                            captureState == CaptureState.CAN_START_CAPTURE ||
                            captureState == CaptureState.CHECKING_CAPTURE_VARIABLES) &&
                            faceDetector != null && !analysisRunning) {

                        // Analysis only runs outside flashing (CANNOT_START_CAPTURE,
                        // CAN_START_CAPTURE or CHECKING_CAPTURE_VARIABLES) and only when no pass
                        // is in flight. Frames arriving meanwhile are dropped for analysis.
                        analysisRunning = true;

                        // Image conversion and detection run in doInBackground. onPostExecute
                        // updates debug output and may send variables on the UI thread.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {

                                if (camera == null)
                                    return null;

                                int[] dimensions = camera.getPreviewDimensions();

                                // Frames are skipped when the preview has a zero or negative size.
                                // onPostExecute still runs and clears analysisRunning.
                                if (dimensions[0] < 1 || dimensions[1] < 1) {
                                    return null;
                                }

                                // The NV21 preview bytes are compressed to JPEG at quality 80 and
                                // decoded back, which yields a Bitmap that the face detector can
                                // use.
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                YuvImage yuvImage = new YuvImage(frame, ImageFormat.NV21, dimensions[0], dimensions[1], null);
                                yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()), 80, out);

                                byte[] imageBytes = out.toByteArray();
                                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                                // Rotates 90 degrees for a front camera or -90 otherwise, then
                                // flips horizontally around the bitmap's centre. createBitmap with
                                // filtering produces the transformed copy.
                                Matrix matrix = new Matrix();
                                matrix.postRotate(cameraOptions.isFrontCamera() ? 90 : -90);
                                matrix.postScale(-1, 1, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                                // The detected face rectangle feeds the image processor's
                                // face-ratio calculation. That ratio is passed back to the face
                                // detector together with 0.95.
                                RectF faceRect = faceDetector.detectFace(bitmap);
                                double aspectRatio = imageProcessor.computeFaceRatio(bitmap, faceRect);
                                faceDetector.setFaceRatios(aspectRatio, 0.95);

                                // The 50 ms pause keeps analysisRunning true a little longer, so
                                // consecutive analysis passes start at least 50 ms apart.
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                // Clearing the flag lets the next suitable frame start a new pass.
                                analysisRunning = false;
                                faceFpsCounter.reset();

                                // The capture variables get the sensor lux as "slux" and the face
                                // detector's lux as "nface". They are then shown as JSON indented
                                // by 2 spaces in the debug message.
                                JSONObject variables = imageProcessor.getCaptureVariables();

                                try {
                                    variables.put("slux", luxMonitor.getLux());
                                    variables.put("nface", faceDetector.getLux());

                                    if (view != null) {
                                        view.setDebugMessage(variables.toString(2));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                // Variables are sent at most once per camera lux emission. The
                                // flag is cleared before sending, so a failure is only printed and
                                // is not retried until the next lux value.
                                if (sendVariables) {
                                    sendVariables = false;

                                    try {
                                        if (streamer != null) {
                                            streamer.sendVariables(variables);
                                        }

                                        Logger.info("CapturePresenter", "Sending Capture Variables: " + variables.toString());

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.execute();
                    }
                }
            });
        }

        // The encoder listener is set again on every preview start, but encoder setup and the
        // session start happen only on the first one.
        @Override
        public void onPreviewStarted() {
            encoder.setListener(encoderListener);

            if (!previewStarted) {
                previewStarted = true;

                // Without preview dimensions the encoder cannot be sized, so the session ends with
                // GENERAL_ERROR before configure is reached.
                if (camera.getPreviewDimensions() == null) {
                    finish(false, null, null, new CaptureException(CaptureException.ErrorReason.GENERAL_ERROR, "Could not get camera preview size"));
                    return;
                }

                int width = camera.getPreviewDimensions()[0];
                int height = camera.getPreviewDimensions()[1];

                // The encoder is sized to the preview width and height before startSession calls
                // encoder.start.
                encoder.configure(width, height);

                luxMonitor.start();

                startSession();
            }
        }
    };

    /**
     * Advances the flash sequence by one frame. Each colour in the session's sequence spans
     * DURATIONS.length frames, and frame n waits DURATIONS[n % length] ms before the next token.
     * For example, with 3 durations and 4 colours, frames 0 to 2 use colour 0 and frames 3 to 5
     * use colour 1; at frameCount 12 the step is 4, so the sequence ends. It is called first from
     * the FLASHING transition and after each encoded frame.
     */
    private void showNextFlashColor() {
        if (finished)
            return;

        int sequenceStep = frameCount / FlashSequence.DURATIONS.length;

        CharSequence colours = streamer.getSession().getFlashSequence();

        // On completion no further token is granted, so no more frames are encoded. The encoder,
        // lux monitor and flashing stop, the camera is unlocked and the state moves to FINISHING.
        if (sequenceStep >= colours.length()) { // If we've shown all the colours and durations then just exit.
            streamer.endFrames();

            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });

            luxMonitor.stop();
            encoder.stop();
            renderer.stopFlashing();
            camera.setLocked(false);
            changeState(CaptureState.FINISHING);
            return;
        }

        // The colour is set only on the first frame of each step. The second argument is true only
        // when flashMode is INVERTED_GRAY_FLASH.
        if (frameCount % FlashSequence.DURATIONS.length == 0) { // new sequence step
            Logger.info(TAG, "Changed screen colour");
            renderer.setFlashColor(FlashSequence.getFlashColor(colours.charAt(frameCount / FlashSequence.DURATIONS.length),
                    flashMode == LuxMonitor.FlashMode.INVERTED_GRAY_FLASH));
        }

        // The delay for frame n is DURATIONS[n % length] ms, so each frame of a step can have its
        // own duration.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                frameTokens++; // Signal that we are able to accept another frame and add it to the encoding queue.
            }
        }, FlashSequence.DURATIONS[frameCount % FlashSequence.DURATIONS.length]);
    }

    /**
     * Starts the encoder and arms the 8-second slow-loading notice. It then starts the streamer
     * directly when the session already has a token, or requests a claim first.
     */
    private void startSession() {
        encoder.start();

        loadingTimeout = Observable.timer(8000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        view.setNetworkMessage(StringRes.jallelor__prompt_loading_slow);
                    }
                });

        if (streamer.getSession().getToken() == null) {
            // The claim request fails the session with NETWORK_ERROR either when the call errors
            // or when the reply has no token after parsing.
            apiClient.requestClaim(streamer.getSession(), new ApiCallback() {
                @Override
                public void onError(final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish(false, null, null, new CaptureException(CaptureException.ErrorReason.NETWORK_ERROR, e.getLocalizedMessage()));
                        }
                    });
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // optString returns an empty string for a missing key, so a reply without
                    // "error" passes the check. The message prefers error_description and falls
                    // back to the error code.
                    String err = jsonObject.optString("error");
                    String errDescription = jsonObject.optString("error_description");

                    if (err != null && !err.isEmpty()) {
                        finish(false, null, null, new CaptureException(CaptureException.ErrorReason.NETWORK_ERROR, errDescription != null && !errDescription.isEmpty() ? errDescription : err));
                        return;
                    }

                    // The claim reply is parsed into the session. The token is checked again
                    // because the reply may not contain one.
                    streamer.getSession().parseClaim(jsonObject);

                    if (streamer.getSession().getToken() != null) {
                        startStreamer();
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                finish(false, null, null, new CaptureException(CaptureException.ErrorReason.NETWORK_ERROR, "Failed to get token. (No token returned from API call)"));
                            }
                        });
                    }
                }
            });
        } else {
            startStreamer();
        }
    }

    /**
     * Subscribes to five streams, each subscribed on the io scheduler and observed on the main
     * thread. Every Disposable is kept for releaseResources.
     */
    private void subscribeToStreams() {
        // With a positive timeout, the face-state stream errors when no state arrives within that
        // many milliseconds. The error consumer below then ends the session with GENERAL_ERROR.
        long timeout = imageProcessor.getConfig().getTimeoutMs();

        Observable<FacePresenter.FaceState> faceStateSubject = faceDetector.getStateSubject();
        if (timeout > 0)
            faceStateSubject = faceStateSubject.timeout(timeout, TimeUnit.MILLISECONDS);

        subscriptions.add(faceStateSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FacePresenter.FaceState>() {
                    @Override
                    public void accept(FacePresenter.FaceState state) {
                        // Each face state is recorded first, then the state machine is asked to
                        // re-check whether capture can start.
                        faceState = state;

                        changeState(CaptureState.CHECKING_CAPTURE_VARIABLES);
                        view.setDebugText(faceState + "\n" + lightingState);

                        // No face guidance is shown while flashing or finishing, or under a
                        // lighting warning. TOO_BRIGHT counts as a warning only when the face lux
                        // exceeds the configured maximum.
                        if (captureState == CaptureState.FLASHING ||
                                captureState == CaptureState.FINISHING ||
                                lightingState == ImageProcessor.LightingState.TOO_BACKLIT ||
                                (faceDetector.getLux() > imageProcessor.getConfig().getMaxLux() && lightingState == ImageProcessor.LightingState.TOO_BRIGHT) ||
                                lightingState == ImageProcessor.LightingState.OVERBRIGHT)
                            return; // Don't display any face guidance if locked or there is a lighting warning.

                        // Cases that break fall through to the warning theme colour. Cases that
                        // return set their own colour or none.
                        switch (faceState) {
                            case TOO_MANY_FACES:
                                view.setMessage(StringRes.jallelor__too_many_faces);
                                break;

                            case SMALL_FACE:
                                view.setMessage(StringRes.jallelor__prompt_move_closer);
                                break;

                            case TOO_CLOSE:
                                view.setMessage(StringRes.jallelor__too_close);
                                break;

                            case EYES_CLOSED:
                                view.setMessage(StringRes.jallelor__open_your_eyes);
                                break;

                            case TOO_ROTATED:
                                view.setMessage(StringRes.jallelor__face_camera);
                                break;

                            // When capture can start, it shows the success colour and either the
                            // countdown or the tap prompt. While the streamer is not STARTED it
                            // shows the connecting prompt in neutral. Otherwise it keeps the
                            // current message and uses the warning colour.
                            case VALID_FACE:
                                if (captureState == CaptureState.CAN_START_CAPTURE) {
                                    view.setThemeColor(config.getSuccessColor());
                                    view.setMessage(countdownEnabled ? StringRes.jallelor__prompt_beginning_in : StringRes.jallelor__prompt_tap_to_begin);
                                    return;
                                }

                                if (streamerState != FrameStream.Status.STARTED) {
                                    view.setMessage(StringRes.jallelor__prompt_connecting);
                                    view.setThemeColor(config.getNeutralColor());
                                    return;
                                }

                                break;

                            case NOT_OPERATIONAL:
                                view.setMessage(StringRes.jallelor__starting_detector);
                                view.setThemeColor(config.getNeutralColor());
                                return;

                            // Any other face state shows hold-still only under GOOD or MEDIUM
                            // lighting. Under any other lighting it returns without changing the
                            // view.
                            default:
                                if (lightingState != ImageProcessor.LightingState.GOOD && lightingState != ImageProcessor.LightingState.MEDIUM) {
                                    return;
                                }
                                view.setMessage(StringRes.jallelor__prompt_hold_still);
                                break;
                        }

                        view.setThemeColor(config.getWarningColor());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        finish(false, null, null, new CaptureException(CaptureException.ErrorReason.GENERAL_ERROR, throwable.getLocalizedMessage()));
                    }
                }));

        // Lighting states update the sun icon and warning messages. TOO_BRIGHT warns only when the
        // face lux exceeds the configured maximum, and NONE matches no case.
        subscriptions.add(imageProcessor.getLightingSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ImageProcessor.LightingState>() {
                    @Override
                    public void accept(ImageProcessor.LightingState lightingState1) {
                        lightingState = lightingState1;

                        switch (lightingState1) {
                            case GOOD:
                                view.setSunIcon(DrawableRes.jallelor__sun_green);
                                break;

                            case MEDIUM:
                                view.setSunIcon(DrawableRes.jallelor__sun_yellow);
                                break;

                            case TOO_BRIGHT:
                                if (faceDetector.getLux() > imageProcessor.getConfig().getMaxLux()) {
                                    view.setMessage(StringRes.jallelor__prompt_too_bright);
                                    view.setSunIcon(DrawableRes.jallelor__sun_red);
                                    view.setThemeColor(config.getWarningColor());
                                }

                                break;

                            case TOO_BACKLIT:
                                view.setMessage(StringRes.jallelor__prompt_too_backlit_short);
                                view.setSunIcon(DrawableRes.jallelor__backlit);
                                break;

                            case OVERBRIGHT:
                                view.setMessage(StringRes.jallelor__prompt_too_bright);
                                view.setSunIcon(DrawableRes.jallelor__sun_red);
                                view.setThemeColor(config.getWarningColor());
                                break;
                        }

                        // After each lighting change, the state machine re-checks capture
                        // conditions and the camera is told the current sensor lux.
                        changeState(CaptureState.CHECKING_CAPTURE_VARIABLES);
                        camera.onLuxChanged(luxMonitor.getLux());
                    }
                }));

        // The flash mode is kept for showNextFlashColor. Both inverted modes turn on renderer
        // inversion.
        subscriptions.add(luxMonitor.getFlashModeSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LuxMonitor.FlashMode>() {
                    @Override
                    public void accept(LuxMonitor.FlashMode mode) {
                        flashMode = mode;

                        switch (mode) {
                            case NORMAL:
                                renderer.setInvert(false);
                                break;

                            case INVERTED:
                            case INVERTED_GRAY_FLASH:
                                renderer.setInvert(true);
                                break;
                        }
                    }
                }));


        // Only the fact that a lux value arrived is used. It arms one variables upload on the next
        // analysis pass.
        subscriptions.add(camera.getLux()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Double>() {
                    @Override
                    public void accept(Double aDouble) {
                        sendVariables = true;
                    }
                }));

        // Streamer status drives setup after connecting, progress while uploading, and the final
        // result or error.
        subscriptions.add(streamer.getStatusSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FrameStream.Status>() {
                    @Override
                    public void accept(FrameStream.Status state) {
                        streamerState = state;

                        switch (state) {
                            case STARTED:
                                // Connection succeeded, so the slow-loading notice is no longer
                                // needed.
                                if (loadingTimeout != null && !loadingTimeout.isDisposed()) {
                                    loadingTimeout.dispose();
                                    loadingTimeout = null;
                                }

                                // The privacy policy screen comes first when the session has a
                                // policy URL, otherwise the instructions.
                                changeState((streamer.getSession().getPrivacyPolicyUrl() != null) ? CaptureState.SHOWING_PRIVACY_POLICY : CaptureState.SHOWING_INSTRUCTIONS);

                                // The session's face-ratio, lux, sharpness and angle limits
                                // configure the image processor for the checks that follow.
                                imageProcessor.configure(
                                        streamer.getSession().getMinFaceRatio(),
                                        streamer.getSession().getMaxFaceRatio(),
                                        streamer.getSession().getMinLux(),
                                        streamer.getSession().getMaxLux(),
                                        streamer.getSession().getMinSharpness(),
                                        streamer.getSession().getMaxAngle()
                                );

                                if (streamer.getSession().getLogoUrl() != null && !streamer.getSession().getLogoUrl().isEmpty()) {
                                    apiClient.getImageLoader().loadImage(streamer.getSession().getLogoUrl(), new ImageCallback() {
                                        @Override
                                        public void onImageLoaded(InputStream inputStream) {
                                            Logger.info(TAG, "Downloaded image OK!");

                                            // Scales the logo so its longer side is 100 times
                                            // max(1, densityDpi / 160) pixels, using integer
                                            // division, while keeping the aspect ratio. For
                                            // example, at 480 dpi the limit is 300 px, and a
                                            // 600x300 logo (ratio 2) becomes 300x150. At 240 dpi
                                            // the limit is 100 px.
                                            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

                                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                                            // A logo that cannot be decoded is logged and skipped,
                                            // and the session continues.
                                            if (bitmap == null) {
                                                Logger.error(TAG, "Failed to decode logo");
                                                return;
                                            }

                                            int maxWidthDp = 100;
                                            int maxWidthPx = maxWidthDp * Math.max(1, metrics.densityDpi / 160);
                                            int maxHeightPx = maxWidthPx;
                                            int width, height;

                                            float ratio = ((float) bitmap.getWidth() / (float) bitmap.getHeight());
                                            if (ratio > 1) {
                                                width = maxWidthPx;
                                                height = (int) (width / ratio);
                                            } else {
                                                height = maxHeightPx;
                                                width = (int) (height * ratio);
                                            }

                                            float scaleX = ((float) width) / bitmap.getWidth();
                                            float scaleY = ((float) height) / bitmap.getHeight();

                                            Matrix matrix = new Matrix();
                                            matrix.postScale(scaleX, scaleY);

                                            final Bitmap scaled = Bitmap.createBitmap
                                                    (bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                                            // The scaled logo is shown through the handler. The
                                            // view check skips it when finish has already cleared
                                            // the view.
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (view != null)
                                                        view.showUploadLogo(scaled);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onImageError(Exception e) {
                                            Logger.error(TAG, "Failed to download logo: " + e.getLocalizedMessage());
                                        }
                                    });
                                } else {
                                    // Without a logo URL, the view is given a null logo.
                                    view.showUploadLogo((Bitmap) null);
                                }

                                if (streamer.getSession().getFaceMessage() != null) {
                                    view.setFaceMessage(streamer.getSession().getFaceMessage());
                                }

                                view.setNetworkMessage(StringRes.jallelor__connected);

                                break;

                            // Upload progress is shown only after flashing has moved the state to
                            // FINISHING.
                            case STREAMING_VIDEO:
                                if (captureState == CaptureState.FINISHING) {
                                    view.showStreamStatus(streamer.getStreamStatus(), streamer.getStreamProgress());
                                }
                                break;

                            case RESULT_RECEIVED:
                                Logger.error(TAG, "[Streamer] Finished!");
                                view.showStreamStatus(StringRes.jallelor__streamer_finished, 100);

                                // "result" defaults to an empty string, so equals is safe when it
                                // is missing. "reason" and "feedback_code" default to null. Only
                                // "Passed" counts as success.
                                String result = streamer.getResult().optString("result");
                                String reason = streamer.getResult().optString("reason", null);
                                String feedbackCode = streamer.getResult().optString("feedback_code", null);

                                if (result.equals("Passed")) {
                                    finish(true, null, null, null);
                                } else {
                                    finish(false, reason, feedbackCode, null);
                                }
                                break;

                            case ERROR:
                                finish(false, null, null, streamer.getError());
                                break;
                        }
                    }
                }));
    }

    /**
     * Disposes the countdown, the loading timer, the camera's subscriptions, the image processor's
     * resources and every stream subscription. finish calls it after the encoder and renderer are
     * released.
     */
    private void releaseResources() {
        if (countdownSubscription != null) {
            countdownSubscription.dispose();
            countdownSubscription = null;
        }

        if (loadingTimeout != null && !loadingTimeout.isDisposed()) {
            loadingTimeout.dispose();
            loadingTimeout = null;
        }

        if (camera != null) {
            camera.disposeSubscriptions();
        }

        if (imageProcessor != null) {
            imageProcessor.release();
        }

        for (Disposable disposable : subscriptions) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    /**
     * Sends queued frames in arrival order. Each frame is removed after its send attempt, even a
     * failed one, so the queue ends up empty; a failure also triggers finish.
     */
    private void sendQueuedFrames() {
        Iterator<byte[]> iterator = queuedFrames.iterator();
        while (iterator.hasNext()) {
            byte[] frame = iterator.next();
            try {
                Logger.info(TAG, "Sending enqueued frame...");
                streamer.sendFrame(frame);
            } catch (CaptureException e) {
                finish(false, null, null, e);
            }
            iterator.remove();
        }
    }

    /**
     * A streamer that fails to start ends the session with its exception.
     */
    private void startStreamer() {
        try {
            streamer.start();
        } catch (CaptureException e) {
            finish(false, null, null, e);
        }
    }

    /**
     * Publishes the requested state, then applies it according to the current state.
     * CHECKING_CAPTURE_VARIABLES is resolved by calling itself again with CAN_START_CAPTURE or
     * CANNOT_START_CAPTURE, so both requests are published. Requests not listed for the current
     * state leave it unchanged.
     */
    public void changeState(CaptureState newState) {
        getStateSubject().onNext(newState);

        switch (captureState) {
            case CANNOT_START_CAPTURE:
                switch (newState) {
                    case SHOWING_PRIVACY_POLICY:
                        captureState = CaptureState.SHOWING_PRIVACY_POLICY;
                        view.showPrivacyPolicy(streamer.getSession().getPrivacyPolicyUrl(), streamer.getSession().getPrivacyPolicyText());
                        break;

                    case SHOWING_INSTRUCTIONS:
                        captureState = CaptureState.SHOWING_INSTRUCTIONS;
                        view.showInstructions();
                        break;

                    case CHECKING_CAPTURE_VARIABLES:
                        // For example, from CANNOT_START_CAPTURE, a re-check with canStartCapture
                        // true becomes a CAN_START_CAPTURE request. That request sets the state
                        // and may start the countdown.
                        changeState(canStartCapture() ? CaptureState.CAN_START_CAPTURE : CaptureState.CANNOT_START_CAPTURE);
                        break;

                    case CAN_START_CAPTURE:
                        captureState = CaptureState.CAN_START_CAPTURE;

                        // The interval first ticks after 100 ms and then every 1000 ms. Ticks 0, 1
                        // and 2 show 3, 2 and 1, and tick 3 requests FLASHING, about 3.1 seconds
                        // after the start.
                        if (countdownEnabled && countdownSubscription == null) {
                            countdownSubscription = Observable.interval(100, 1000, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long time) {
                                            long timeRemaining = 3 - time;

                                            if (timeRemaining == 0) {
                                                // Dropping back to CANNOT_START_CAPTURE before this
                                                // tick disposes the interval, so flashing only
                                                // begins if conditions hold for the whole countdown.
                                                changeState(CaptureState.FLASHING);

                                                if (countdownSubscription != null) {
                                                    countdownSubscription.dispose();
                                                    countdownSubscription = null;
                                                }
                                            } else {
                                                view.showCountdown();
                                                view.setThemeColor(config.getSuccessColor());
                                                view.showCountdownText(timeRemaining + "");
                                            }
                                        }
                                    });
                        }
                        break;

                    // Requests not handled here are logged only when they differ from the current
                    // state.
                    default:
                        if (captureState != newState) {
                            Logger.error(TAG, "unhandled state machine change: " + captureState + " to " + newState);
                        }
                }
                break;

            // From the instructions or privacy policy screens, the only moves are between those
            // screens or down to CANNOT_START_CAPTURE. Re-check requests from the streams are
            // ignored here.
            case SHOWING_INSTRUCTIONS:
            case SHOWING_PRIVACY_POLICY:
                switch (newState) {
                    case SHOWING_PRIVACY_POLICY:
                        captureState = CaptureState.SHOWING_PRIVACY_POLICY;
                        view.showPrivacyPolicy(streamer.getSession().getPrivacyPolicyUrl(), streamer.getSession().getPrivacyPolicyText());
                        break;

                    case SHOWING_INSTRUCTIONS:
                        captureState = CaptureState.SHOWING_INSTRUCTIONS;
                        view.showInstructions();
                        break;

                    case CANNOT_START_CAPTURE:
                        captureState = CaptureState.CANNOT_START_CAPTURE;
                        break;
                }

                break;

            case CHECKING_CAPTURE_VARIABLES:
                Logger.error(TAG, "state change during CHECKING_CAPTURE_VARIABLES: " + newState);
                break;

            // From the ready state, a failed re-check drops back and cancels any running
            // countdown.
            case CAN_START_CAPTURE:
                switch (newState) {
                    case CHECKING_CAPTURE_VARIABLES:
                        changeState(canStartCapture() ? CaptureState.CAN_START_CAPTURE : CaptureState.CANNOT_START_CAPTURE);
                        break;

                    case CANNOT_START_CAPTURE:
                        captureState = CaptureState.CANNOT_START_CAPTURE;
                        view.hideCountdown();

                        if (countdownSubscription != null) {
                            countdownSubscription.dispose();
                            countdownSubscription = null;
                        }
                        break;

                    case SHOWING_INSTRUCTIONS:
                        captureState = CaptureState.SHOWING_INSTRUCTIONS;
                        view.showInstructions();
                        break;

                    case SHOWING_PRIVACY_POLICY:
                        captureState = CaptureState.SHOWING_PRIVACY_POLICY;
                        view.showPrivacyPolicy(streamer.getSession().getPrivacyPolicyUrl(), streamer.getSession().getPrivacyPolicyText());
                        break;

                    // Starts the capture. It stops the lux monitor, cancels the countdown and
                    // switches the view to scanning. showNextFlashColor shows the first colour and
                    // schedules the first token, then variables and queued frames are sent and the
                    // camera is locked.
                    case FLASHING:
                        luxMonitor.stop();
                        captureState = CaptureState.FLASHING;

                        if (countdownSubscription != null) {
                            countdownSubscription.dispose();
                            countdownSubscription = null;
                        }

                        view.setThemeColor(ContextCompat.getColor(context, ColorRes.jallelor__white));
                        view.setSurroundHidden(true);
                        view.setMessage(StringRes.jallelor__scanning);
                        view.setNetworkMessage(StringRes.jallelor__empty_string);
                        view.setFaceMessageVisible(true);
                        view.setLightingMessage(StringRes.jallelor__empty_string);
                        view.hideSunIcon();
                        view.hideCountdown();
                        view.vibrateAlert();
                        renderer.startFlashing();
                        showNextFlashColor();
                        try {
                            JSONObject variables = imageProcessor.getCaptureVariables();
                            variables.put("slux", luxMonitor.getLux());
                            variables.put("nface", faceDetector.getLux());

                            // Failures sending the variables are only printed, and flashing
                            // continues.
                            streamer.sendVariables(variables);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sendQueuedFrames();
                        camera.setLocked(true);

                        break;

                    default:
                        if (captureState != newState) {
                            Logger.error(TAG, "unhandled state machine change: " + captureState + " to " + newState);
                        }
                }
                break;

            // Flashing can only move to FINISHING, which hides the camera preview, oval, progress
            // and message.
            case FLASHING:
                switch (newState) {
                    case FINISHING:
                        captureState = CaptureState.FINISHING;
                        view.hideCamera();
                        view.setOvalHidden(true);
                        view.setProgressVisible(false);
                        view.setMessage(StringRes.jallelor__empty_string);
                        break;
                }
                break;

            // FINISHING is terminal, and every further request is ignored.
            case FINISHING:
                break;

            default:
                Logger.error(TAG, "unhandled state detected: " + newState);
        }
    }

    /**
     * A claim can only be invalidated once it has both an id and a token. The reason sent is the
     * error's reason converted with toString.
     */
    void invalidateClaim(CaptureException error) {
        if (streamer.getSession().getClaimId() == null || streamer.getSession().getToken() == null) {
            Logger.info(TAG, "Cannot invalidate claim (as claim has not been finalizeSetup yet)");
        } else {
            String reason = error.getReason().toString();
            apiClient.invalidateClaim(streamer.getSession(), reason);
        }
    }

    void setCountdownEnabled(boolean countdownEnabled) {
        this.countdownEnabled = countdownEnabled;
    }

    /**
     * Posts to the handler so all teardown runs on its looper. The finished flag makes only the
     * first call take effect. Services stop and the claim is invalidated on error before the
     * encoder, renderer and subscriptions are released, and the view is notified last.
     */
    void finish(final boolean success, final String token, final String feedbackCode, final CaptureException error) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Guard method against being called multiple times
                if (finished)
                    return;

                finished = true;

                luxMonitor.stop();
                apiClient.cancelAll();
                streamer.stop();

                if (error != null) {
                    invalidateClaim(error);
                }

                encoder.release();
                encoder.setListener(null);

                // Clearing the encoder lets frame runnables still queued on the handler skip
                // encoding.
                encoder = null;

                renderer.release();

                if (faceDetector != null) {
                    faceDetector.reset();
                }

                releaseResources();

                view.finishCapture(success, token, feedbackCode, error);
                // Clearing the view lets late logo and analysis callbacks skip their view updates.
                view = null;
            }
        });
    }

    /**
     * Capture may start only when the camera is locked and not capturing, and the lighting state,
     * face state and streamer status are each in their allowed lists.
     */
    boolean canStartCapture() {
        return !camera.isCapturing() &&
                camera.isLocked() &&
                Arrays.asList(imageProcessor.getAllowedLighting()).contains(lightingState) &&
                Arrays.asList(faceDetector.getRequiredStates()).contains(faceState) &&
                Arrays.asList(streamer.getAllowedStatuses()).contains(streamerState);
    }

    /**
     * Returns the static subject on which changeState publishes every requested state.
     */
    public PublishSubject<CaptureState> getStateSubject() {
        return stateSubject;
    }

    /**
     * Shows the image processor's current configuration in the view's info dialog.
     */
    public void updateViewSettings() {
        view.showInfoDialog(imageProcessor.getConfig());
    }

    /**
     * Builds a multi-line debug summary with the two frame rates and the camera's last capture
     * time.
     */
    @Override
    public String toString() {
        return String.format("%s\n%s\n%s\n%s\n%s\n%s",
                "TODO",
                "TODO: imageProcessor.getFaceDetector() != null ? imageProcessor.getFaceDetector().getFacesSmoother().toString() : '',",
                String.format("Canny @ %.2f fps", cannyFpsCounter.getFps()),
                String.format("Face @ %.2f fps", faceFpsCounter.getFps()),
                "TODO: (imageProcessor.getFaceDetector() != null && imageProcessor.getFaceDetector().getFaceType() != Face.Type.SMALL) ? '** FACE **' : ''",
                String.format("Last C.lux in %d ms", camera.getLastCaptureMs()));
    }
}
