/*
 * Runs the camera preview through a chain of GL shader passes and draws the result to this view.
 * The chain uses an external (OES) texture fed by a SurfaceTexture. onSurfaceCreated builds the
 * nine passes, and onSurfaceChanged records the view size and then calls startCamera. startCamera
 * opens the camera, binds it to the SurfaceTexture, and on the first start after a new GL context
 * derives the aspect correction and pass uniforms. Each onFrameAvailable callback bumps a counter
 * and requests a render. onDrawFrame then consumes pending frames, choosing the flasher colours
 * from the invert and flashing flags and ping-ponging between two frame buffers. The draw, frame,
 * surface and release callbacks synchronize on this view.
 */
package com.jallelor.sdk.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import androidx.core.content.ContextCompat;

import app.capture.CaptureConfig;
import app.capture.CaptureException;
import app.capture.RawRes;
import app.capture.camera.CameraProvider;
import com.jallelor.sdk.ui.FilterPass;
import com.jallelor.sdk.ui.FrameBuffer;
import com.jallelor.sdk.ui.OesTexture;

public class CameraRenderer extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private CameraController camera;
    /**
     * The two off-screen targets that consecutive passes alternate between, sized to the view in
     * startCamera.
     */
    private final FrameBuffer frameABuffer = new FrameBuffer();
    private final FrameBuffer frameBBuffer = new FrameBuffer();
    /**
     * The external texture the SurfaceTexture writes camera frames into; startCamera creates it
     * before the SurfaceTexture.
     */
    private final OesTexture oesTexture = new OesTexture();
    private int screenWidth, screenHeight;
    private boolean invert;
    private boolean flashing;
    private SurfaceTexture surfaceTexture;
    private int cameraWidth, cameraHeight;
    /**
     * Volatile because it is cleared by surfaceDestroyed, which is not synchronized, and read in
     * onDrawFrame.
     */
    private volatile boolean renderingEnabled;
    private volatile boolean passesLoaded;
    /**
     * Count of frames signalled by onFrameAvailable; onDrawFrame processes frames until
     * framesRendered catches up to it, and release resets both to zero.
     */
    private int framesAvailable = 0;
    private int framesRendered = 0;
    private boolean flipViewport = false;

    /**
     * Packed colour ints; onDrawFrame splits each into red, green and blue channels and scales
     * them by 1/255.
     */
    private int nextColor = -16777216;

    private int lineColor = -1;

    private int invertedNextColor = -1;

    private int invertedLineColor = -16777216;

    private int flashColor = -16777216;
    private float[] transformMatrix = new float[16];
    private float[] orientationMatrix = new float[16];
    /**
     * View-to-camera size ratios, computed in startCamera and shown only in the log line and
     * toString.
     */
    private float[] ratios = new float[2];
    private float[] texelSizes = new float[2];
    /**
     * Scale factors applied by the screen-ratio pass, and the offset it uses. viewportOffset
     * starts at 0.15, the same floor startCamera enforces.
     */
    private float aspectFixX = 1, aspectFixY = 1, viewportOffset = 0.15f;
    /**
     * Order matters: startCamera and onDrawFrame address passes by index. Index 1 is the
     * horizontal blur, 3 sobel, 4 suppression, 5 inclusion, 6 screen ratio, 7 flasher and 8
     * onscreen.
     */
    private ArrayList<FilterPass> filterPasses = new ArrayList<>();

    public CameraRenderer(Context context) {
        super(context);

        init();
    }

    public CameraRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        // The context client version must be set before setRenderer, and the render mode after it.
        // GLSurfaceView rejects the calls in the other order.
        setPreserveEGLContextOnPause(true);

        setEGLContextClientVersion(2);

        setRenderer(this);

        // Frames are drawn only on requestRender, which onFrameAvailable and startCamera issue.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Returns the target optimal preview width for the viewfinder
     *
     * @return - target optimal preview width (480)
     */
    public static int getTargetOptimalPreviewWidth() {
        // Fixed value; nothing here queries the camera for it.
        return 480;
    }

    public synchronized void release() {
        // Stops the draw loop first, and zeroes the counters so that a later SurfaceTexture starts
        // counting from a matched pair.
        renderingEnabled = false;
        framesRendered = 0;
        framesAvailable = 0;

        if (surfaceTexture != null) {
            surfaceTexture.release();
        }

        if (camera != null) {
            camera.release();
        }

        // A later startCamera does nothing until setCamera supplies a new controller.
        camera = null;
    }

    /**
     * Set Camera to render
     * @param camera
     * @param flipViewport - if true, entire viewport will be flipped to display mirrored image
     */
    public void setCamera(CameraController camera, boolean flipViewport) {
        // Not applied to an already-built pipeline: flipViewport is read only when startCamera
        // computes the screen-ratio uniforms.
        this.camera = camera;
        this.flipViewport = flipViewport;
    }

    public void startCamera() {
        if (camera != null) {
            // The OES texture must exist before the SurfaceTexture is created, because that
            // SurfaceTexture is bound to its id.
            oesTexture.create();

            SurfaceTexture oldSurfaceTexture = surfaceTexture;
            surfaceTexture = new SurfaceTexture(oesTexture.getTextureId());
            surfaceTexture.setOnFrameAvailableListener(this);

            // The previous SurfaceTexture is released only after the field points at its
            // replacement.
            if (oldSurfaceTexture != null) {
                oldSurfaceTexture.release();
            }

            try {
                camera.open(CameraProvider.getInstance().getSelectedCamera());
            } catch (Exception e) {
                // An open failure ends the capture through the hosting activity, which must be a
                // CaptureActivity, and skips all preview setup.
                e.printStackTrace();

                ((CaptureActivity) getContext()).finishCapture(false, null, null, new CaptureException(e));

                return;
            }

            // Covers release having cleared the controller while open was running.
            if (camera == null) {
                return;
            }

            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();

            // Drawing starts only if onSurfaceCreated loaded every pass; a failed load keeps the
            // view from drawing.
            renderingEnabled = passesLoaded;

            int[] szCamera = camera.getPreviewDimensions();

            // Without preview dimensions the preview still runs, but the geometry stays unset and
            // cameraWidth stays zero. The next start tries again.
            if (szCamera == null) {
                return;
            }

            // Geometry and uniforms are set up only on the first start for each GL context. Later
            // starts keep that preview size. This relies on onSurfaceChanged having stored a non-zero screen
            // size, since the ratios divide by it.
            if (cameraWidth == 0 || cameraHeight == 0) {
                cameraWidth = szCamera[0];
                cameraHeight = szCamera[1];

                Configuration config = getContext().getResources().getConfiguration();

                if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // In portrait the camera's rotation for ROTATION_90 becomes a z-axis rotation.
                    // The onscreen pass later reads it as uOrientationM.
                    Matrix.setRotateM(orientationMatrix, 0, camera.getRotation(Surface.ROTATION_90), 0, 0, 1);

                    ratios[1] = (cameraHeight * 1.0f) / screenHeight;
                    ratios[0] = (cameraWidth * 1.0f) / screenWidth;

                    // Texel sizes swap axes in portrait because the frame is rotated. For a
                    // 640x480 preview, texelSizes[1] is 1/640 and texelSizes[0] is 1/480.
                    texelSizes[1] = 1.0f / cameraWidth;
                    texelSizes[0] = 1.0f / cameraHeight;
                } else {
                    Matrix.setRotateM(orientationMatrix, 0, camera.getRotation(Surface.ROTATION_180), 0, 0, 1);

                    ratios[1] = (cameraHeight * 1.0f) / screenHeight;
                    ratios[0] = (cameraWidth * 1.0f) / screenWidth;

                    texelSizes[1] = 1.0f / cameraHeight;
                    texelSizes[0] = 1.0f / cameraWidth;
                }

                frameABuffer.setSize(screenWidth, screenHeight);
                frameBBuffer.setSize(screenWidth, screenHeight);

                Log.d("CameraRenderer", "camera size: " + cameraWidth + ", " + cameraHeight + "\nscreen size: " + screenWidth + ", " + screenHeight + "\nratios: " + ratios[0] + ", " + ratios[1]);
                // Both aspects are long side over short side, so orientation does not affect the
                // comparison.
                float screenAspect = (screenWidth > screenHeight) ? ((float) screenWidth / (float) screenHeight) : ((float) screenHeight / (float) screenWidth);
                float cameraAspect = (cameraWidth > cameraHeight) ? ((float) cameraWidth / (float) cameraHeight) : ((float) cameraHeight / (float) cameraWidth);
                if (cameraAspect == screenAspect) {
                    aspectFixX = 1;
                    aspectFixY = 1;
                } else if (screenAspect > cameraAspect) {
                    aspectFixX = (cameraAspect / screenAspect);
                    aspectFixY = 1;

                    viewportOffset = 1 - aspectFixX;
                } else {
                    aspectFixX = 1;
                    aspectFixY = (screenAspect / cameraAspect);

                    viewportOffset = 1 - aspectFixY;
                }

                // Floor for the offset: a 2.0 preview on a 1.778 view gives aspectFixY of about
                // 0.889 and an offset of about 0.111, which is raised to 0.15.
                if (viewportOffset < 0.15) {
                    viewportOffset = 0.15f;
                }

                ((CaptureActivity) getContext()).positionCountdown(viewportOffset);

                // Horizontal blur takes texelSizes[1] and vertical blur takes texelSizes[0], so
                // each step follows the axis chosen above.
                filterPasses.get(1).floatUniforms().put("h", texelSizes[1]);
                filterPasses.get(2).floatUniforms().put("v", texelSizes[0]);
                filterPasses.get(3).floatUniforms().put("threshold", 1.0f);
                filterPasses.get(3).vec2Uniforms().put("uWindow", new Float[] {(float) cameraWidth, (float) cameraHeight});
                filterPasses.get(4).floatUniforms().put("upperThreshold", 0.15f);
                filterPasses.get(4).floatUniforms().put("lowerThreshold", 0.1f);
                filterPasses.get(4).floatUniforms().put("texelHeight", texelSizes[0]);
                filterPasses.get(4).floatUniforms().put("texelWidth", texelSizes[1]);
                filterPasses.get(5).floatUniforms().put("threshold", 1.0f);
                filterPasses.get(5).vec2Uniforms().put("uWindow", new Float[] {(float) cameraWidth, (float) cameraHeight});
                filterPasses.get(6).floatUniforms().put("scaleX", aspectFixX);
                filterPasses.get(6).floatUniforms().put("scaleY", aspectFixY);
                // A flipped viewport is expressed only as a negated offset for the screen-ratio
                // pass.
                filterPasses.get(6).floatUniforms().put("viewportOffset", flipViewport ? -viewportOffset : viewportOffset);
                // The map holds the transformMatrix array itself. onDrawFrame refills that array
                // each frame, so this entry stays current without being put again.
                filterPasses.get(8).matrixUniforms().put("uTransformM", transformMatrix);
                filterPasses.get(8).matrixUniforms().put("uOrientationM", orientationMatrix);

                // Every pass is flagged, since all their uniform maps may have changed in this
                // setup.
                for (FilterPass filterPass : filterPasses) {
                    filterPass.needsUpdate = true;
                }

                // Draws the first frame right away instead of waiting for the next frame callback.
                requestRender();
            }
        }
    }

    public void startFlashing() {
        flashing = true;
    }

    public void stopFlashing() {
        flashing = false;
    }

    public float getCameraWidth() {
        return cameraWidth;
    }

    @Override
    public synchronized void onDrawFrame(GL10 glState) {
        // Consumes every frame counted since the last draw. Each iteration latches one image into
        // the OES texture and runs the full chain. The loop also ends if surfaceDestroyed or
        // release clears renderingEnabled.
        while (renderingEnabled && framesRendered != framesAvailable) {
            surfaceTexture.updateTexImage();
            // Refills the array shared with the onscreen pass's uTransformM uniform.
            surfaceTexture.getTransformMatrix(this.transformMatrix);

            framesRendered++;

            FilterPass flasher = filterPasses.get(7);

            // Flashing takes precedence over invert. invert only chooses between the primary and
            // secondary starting colours.
            if (!flashing) {
                if (invert) {
                    flasher.vec3Uniforms().put("nextRGB", new Float[] {
                            (float) Color.red(invertedNextColor) / 255,
                            (float) Color.green(invertedNextColor) / 255,
                            (float) Color.blue(invertedNextColor) / 255,
                    });

                    flasher.vec3Uniforms().put("lineRGB", new Float[] {
                            (float) Color.red(invertedLineColor) / 255,
                            (float) Color.green(invertedLineColor) / 255,
                            (float) Color.blue(invertedLineColor) / 255,
                    });
                } else {
                    flasher.vec3Uniforms().put("nextRGB", new Float[] {
                            (float) Color.red(nextColor) / 255,
                            (float) Color.green(nextColor) / 255,
                            (float) Color.blue(nextColor) / 255,
                    });

                    flasher.vec3Uniforms().put("lineRGB", new Float[] {
                            (float) Color.red(lineColor) / 255,
                            (float) Color.green(lineColor) / 255,
                            (float) Color.blue(lineColor) / 255,
                    });
                }
            } else {
                flasher.vec3Uniforms().put("nextRGB", new Float[] {
                        (float) Color.red(flashColor) / 255,
                        (float) Color.green(flashColor) / 255,
                        (float) Color.blue(flashColor) / 255,
                });

                // Each channel is lifted by 0.6, so the line colour runs from 0.6 to 1.6; a
                // channel of 255 yields 1.6.
                flasher.vec3Uniforms().put("lineRGB", new Float[] {
                        0.6f + ((float) Color.red(flashColor) / 255),
                        0.6f + ((float) Color.green(flashColor) / 255),
                        0.6f + ((float) Color.blue(flashColor) / 255),
                });
            }

            // The flasher's colours are re-put every frame, so it is re-flagged every frame; the
            // other passes keep the flags set in startCamera.
            flasher.needsUpdate = true;

            boolean isOdd = true;

            // Passes alternate between the two frame buffers as source and target
            for (FilterPass filterPass : filterPasses) {
                // Even positions pass frameBBuffer first and frameABuffer second, and odd
                // positions swap them, so each pass's output feeds the next. The last flag is true
                // only for the final pass in the list.
                filterPass.draw(isOdd ? frameBBuffer : frameABuffer, isOdd ? frameABuffer : frameBBuffer, filterPasses.indexOf(filterPass) == filterPasses.size() - 1);

                isOdd = !isOdd;
            }
        }
    }

    /**
     * This method is called when a new frame is ready
     * Recall requestRender
     */
    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Runs on whatever thread SurfaceTexture delivers callbacks on. The counter is guarded by
        // this view's lock, which it shares with onDrawFrame.
        framesAvailable++;

        requestRender();
    }

    /**
     * This method will be called after each surface size change
     * Start camera on size setup
     */
    @Override
    @SuppressLint("NewApi")
    public synchronized void onSurfaceChanged(GL10 glState, int width, int height) {
        // The size must be stored before startCamera, which divides by it when building the
        // geometry.
        screenWidth = width;
        screenHeight = height;

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            ((CaptureActivity) getContext()).requestCameraPermission();
        }
    }

    /**
     * This method will make filter passes
     */
    @Override
    public synchronized void onSurfaceCreated(GL10 glState, EGLConfig eglConfig) {
        // A new GL context invalidates earlier GL objects. The pass list is rebuilt, and
        // cameraWidth is zeroed so that the next startCamera rebuilds geometry and uniforms.
        passesLoaded = false;
        filterPasses.clear();
        cameraWidth = 0;

        try {
            FilterPass luminance = new FilterPass();

            // The passes are added in the exact order their indices are used elsewhere. The
            // onscreen pass, added last, is the only one using a different vertex shader and both
            // boolean flags false.
            luminance.load(RawRes.jallelor__passthrough_vshader, RawRes.jallelor__luminance, getContext(), true, true);

            filterPasses.add(luminance);

            FilterPass horizontalBlur = new FilterPass();

            horizontalBlur.load(RawRes.jallelor__passthrough_vshader, RawRes.jallelor__horizontal_blur, getContext(), true, false);

            filterPasses.add(horizontalBlur);

            FilterPass verticalBlur = new FilterPass();

            verticalBlur.load(RawRes.jallelor__passthrough_vshader, RawRes.jallelor__vertical_blur, getContext(), true, false);

            filterPasses.add(verticalBlur);

            FilterPass sobel = new FilterPass();

            sobel.load(RawRes.jallelor__passthrough_vshader, RawRes.jallelor__sobel, getContext(), true, false);

            filterPasses.add(sobel);

            FilterPass suppression = new FilterPass();

            suppression.load(RawRes.jallelor__passthrough_vshader, RawRes.jallelor__suppression, getContext(), true, false);

            filterPasses.add(suppression);

            FilterPass inclusion = new FilterPass();

            inclusion.load(RawRes.jallelor__passthrough_vshader, RawRes.jallelor__inclusion, getContext(), true, false);

            filterPasses.add(inclusion);

            FilterPass screenRatio = new FilterPass();

            screenRatio.load(RawRes.jallelor__passthrough_vshader, RawRes.jallelor__screen_ratio, getContext(), true, false);

            filterPasses.add(screenRatio);

            FilterPass flasher = new FilterPass();

            flasher.load(RawRes.jallelor__passthrough_vshader, RawRes.jallelor__flasher, getContext(), true, false);

            filterPasses.add(flasher);

            FilterPass onscreen = new FilterPass();

            onscreen.load(RawRes.jallelor__onscreen_vshader, RawRes.jallelor__onscreen_fshader, getContext(), false, false);

            filterPasses.add(onscreen);

            // Reached only when all nine loads succeed. An exception leaves passesLoaded false and
            // may leave the list only partly filled.
            passesLoaded = true;
            renderingEnabled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the color used while flashing
     * @param color - color resource id
     */
    public void setFlashColor(int color) {
        // The argument is a colour resource id resolved to a packed colour through the view's
        // resources, not a colour value.
        this.flashColor = getContext().getResources().getColor(color);
    }

    public void setInvert(boolean value) {
        this.invert = value;
    }

    /**
     * Set start colors for loading circle during capture
     *
     * @param captureConfig - instance of CaptureConfig
     */
    public void setStartingColors(CaptureConfig captureConfig) {
        // Primary colours drive the flasher normally, and secondary colours drive it when invert
        // is set.
        this.nextColor = captureConfig.getPrimaryButtonColor();
        this.lineColor = captureConfig.getPrimaryTextColor();
        this.invertedNextColor = captureConfig.getSecondaryButtonColor();
        this.invertedLineColor = captureConfig.getSecondaryTextColor();
    }

    /**
     * This method will be called on surface destroy
     * @param surfaceHolder
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clears the flag before the base class tears down the surface, so any draw loop stops at
        // its next check.
        renderingEnabled = false;

        super.surfaceDestroyed(surfaceHolder);
    }

    @Override
    public String toString() {
        // Debug dump of the derived geometry, mirroring the log line in startCamera plus the two
        // matrices.
        return "camera size: " + cameraWidth + ", " + cameraHeight + "\nscreen size: " + screenWidth + ", " + screenHeight + "\nratios: " + ratios[0] + ", " + ratios[1] + "\ntransform matrix: " + Arrays.toString(transformMatrix) + "\norientation matrix: " + Arrays.toString(orientationMatrix) + "\nmAspectFixX: " + aspectFixX + "\n mAspectFixY: " + aspectFixY;
    }
}
