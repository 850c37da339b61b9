/*
 * Runs the first non-back-facing camera through camera2 and feeds its preview frames to the
 * listener as NV21 bytes. It also takes still JPEGs to estimate scene lux from EXIF data. open()
 * picks the camera and sets up the readers, then opens the device asynchronously. onOpened builds
 * the preview session that setLocked and captureLux depend on, so both need the session to be
 * configured. Camera work runs on a private HandlerThread, while lux captures are posted through
 * the main-looper handler. A one-permit semaphore keeps open() and release() from overlapping.
 */
package com.jallelor.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import app.capture.core.calibration.Calibration;
import app.capture.core.config.CameraConfig;
import app.capture.util.Logger;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class FrontCameraPresenter extends CameraController
{
 private static final String TAG;

 // for camera2
 private String cameraId;
 private CameraDevice cameraDevice;
 // for NV21 YuvImage
 private Context context;
 private HandlerThread backgroundThread;
 private Handler backgroundHandler;
 /**
  * jpegReader receives lux stills, and yuvReader receives preview frames for the listener.
  */
 private ImageReader jpegReader, yuvReader;
 private CaptureRequest.Builder requestBuilder;
 private CaptureRequest previewRequest;
 private CameraCaptureSession captureSession;
 private Size previewSize;
 private CameraCaptureSession.CaptureCallback
 previewCallback = new CameraCaptureSession.CaptureCallback()
 {
 };
 /**
  * Taken in open() and released only by a device callback or an openCamera failure, so release()
  * waits until a pending open has finished.
  */
 private Semaphore cameraLock = new Semaphore(1);
 /**
  * callback object for camera2
  */
 private final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback()
 {
  @Override
  public void onOpened(CameraDevice camera)
  {
   // Frees the open lock before building the session, so a waiting release() can go ahead.
   cameraLock.release();
   cameraDevice = camera;
   createPreviewSession();
   listener.onPreviewStarted();
   Log.d("FrontCamera", "camera onOpened");
  }

  @Override
  public void onDisconnected(CameraDevice cameraDevice)
  {
   cameraLock.release();
   // The parameter hides the field, so the field is cleared through FrontCameraPresenter.this.
   cameraDevice.close();
   FrontCameraPresenter.this.cameraDevice = null;
   Log.d("FrontCamera", "camera onClosed");
  }

  @Override
  public void onError(CameraDevice cameraDevice, int error)
  {
   cameraLock.release();
   cameraDevice.close();
   FrontCameraPresenter.this.cameraDevice = null;
   Log.d("FrontCamera", "error opening cameraDevice" + " " + error);
  }
 };
 /**
  * ImageSaver increments savedImages and captureLuxImage increments requestedImages, and the
  * capture callback waits until the two are equal.
  */
 private volatile int savedImages = 0;
 private volatile int requestedImages = 0;
 private final ImageReader.OnImageAvailableListener yuvImageListener = new ImageReader.OnImageAvailableListener()
 {
  @Override
  public void onImageAvailable(final ImageReader reader)
  {
   // Conversion runs on the camera thread, and the image is closed only after the listener
   // returns, so the two-image reader buffer frees up.
   backgroundHandler.post(new Runnable()
   {
    @Override
    public void run()
    {
     Image image = reader.acquireNextImage();
     final byte[] nv21Data = convertImageToNv21(image);
     if (listener != null)
     {
      listener.onFrame(FrontCameraPresenter.this, nv21Data);
     }
     image.close();
    }
   });
  }
 };

 static
 {
  TAG = "e";
 }
 private Handler mainHandler;
 private volatile int sensorOrientation;
 private CameraConfig config;
 /**
  * Keeps the two sizes nearest in height to the renderer's target and returns the one with the
  * lower height/width ratio. Example, target 1080, with 1920x1080, 1440x1080, 1280x720: the first
  * two fill the slots, 720 is farther and is dropped, and 1920x1080 (0.5625) wins over 1440x1080
  * (0.75).
  */
 private Size chooseBestPreviewSize(Size[] choices)
 {
  // optimal preview width of the renderer, compared against the preview heights
  int deviceHeight = CameraRenderer.getTargetOptimalPreviewWidth();
  Size[] selectedPreviewSize = new Size[2]; // 0 = first(best), 1 = second(next best)
  for (Size option : choices)
  {
   double ratio = option.getHeight() / (double) option.getWidth();
   // Skips any size whose height is more than 1.8 times its width.
   if (ratio > 1.8) // 16:9 is okay, but 18:9 and above is no
   {
    continue;
   }
   if (selectedPreviewSize[0] == null)
   {
    selectedPreviewSize[0] = option;
   }
   else if (selectedPreviewSize[1] == null)
   {
    selectedPreviewSize[1] = option;
   }
   else
   {
    // Only slot 1 is replaced, because the sort below always keeps the weaker candidate in slot 1.
    if (Math.abs(option.getHeight() - deviceHeight) < Math.abs(selectedPreviewSize[1].getHeight() - deviceHeight))
    {
     selectedPreviewSize[1] = option; // take this one; closest height to device height
    }
    else if (Math.abs(option.getHeight() - deviceHeight) == Math.abs(selectedPreviewSize[1].getHeight() - deviceHeight))
    {
     if (option.getHeight() / (double) option.getWidth() < selectedPreviewSize[1].getHeight() / (double) selectedPreviewSize[1].getWidth())
     {
      // same distance: select the one with the lesser height/width ratio
      selectedPreviewSize[1] = option;
     }
    }
   }
   // The logging and return below read both slots, so at least two sizes must pass the ratio
   // filter.
   if (selectedPreviewSize[0] == null || selectedPreviewSize[1] == null)
   {
    continue;
   }
   // order the two candidates: closest height first, then lesser ratio
   Arrays.sort(selectedPreviewSize, new Comparator<Size>()
   {
    @Override
    public int compare(Size size, Size size2)
    {
     if (Math.abs(size.getHeight() - deviceHeight) > Math.abs(size2.getHeight() - deviceHeight))
     {
      return 1;
     }
     if (Math.abs(size.getHeight() - deviceHeight) < Math.abs(size2.getHeight() - deviceHeight))
     {
      return -1;
     }
     else
     {
      // same distance: lesser height/width ratio first
      if (size.getHeight() / (double) size.getWidth() > size2.getHeight() / (double) size2.getWidth())
      {
       return 1;
      }
      else if (size.getHeight() / (double) size.getWidth() < size2.getHeight() / (double) size2.getWidth())
      {
       return -1;
      }
      else
      {
       return 0;
      }
     }
    }
   });
  }
  Logger.debug("FrontCameraPS", "two closest preview sizes were: " + selectedPreviewSize[0].getWidth() + "x" + selectedPreviewSize[0].getHeight() + " and " + selectedPreviewSize[1].getWidth() + "x" + selectedPreviewSize[1].getHeight());
  // prefer the candidate with the lesser height/width ratio
  if (selectedPreviewSize[0].getHeight() / (double) selectedPreviewSize[0].getWidth() < selectedPreviewSize[1].getHeight() / (double) selectedPreviewSize[1].getWidth())
  {
   Logger.debug("FrontCameraPS", "returning the first");
   return selectedPreviewSize[0];
  }
  else
  {
   Logger.debug("FrontCameraPS", "returning the second");
   return selectedPreviewSize[1];
  }
 }

 // for camera2 jpeg lux reader
 private final ImageReader.OnImageAvailableListener jpegImageListener = new ImageReader.OnImageAvailableListener()
 {
  @Override
  public void onImageAvailable(final ImageReader reader)
  {
   // Writes the JPEG to luxImageFile on the camera thread; the capture callback reads that file.
   backgroundHandler.post(new ImageSaver(reader.acquireNextImage(), luxImageFile));
  }
 };
 private File luxImageFile;
 private SurfaceTexture surfaceTexture;
 /**
  * Set while a lux capture is in progress, so that repeated captureLux calls are ignored until it
  * ends.
  */
 private volatile boolean capturing;
 private Calibration luxCalibration;
 private boolean disabled;
 private boolean exposureLocked;
 private boolean luxError;

 FrontCameraPresenter(Context context, int layout, CameraConfig config)
 {
  this.context = context;
  this.config = config;
  mainHandler = new Handler(context.getMainLooper());
 }

 /**
  * Convert a YUV_420_888 image from camera2 API to NV21 format.
  *
  * @return a byte array in NV21 format
  */
 private byte[] convertImageToNv21(Image image)
 {
  Image.Plane yPlane = image.getPlanes()[0];
  ByteBuffer buf = yPlane.getBuffer();
  byte[] yArr = copyBuffer(buf);
  // Named u, but camera2 plane 2 holds V. Writing it first below gives the V-then-U interleave
  // that NV21 uses.
  Image.Plane uPlane = image.getPlanes()[2];
  buf = uPlane.getBuffer();
  byte[] uArr = copyBuffer(buf);
  Image.Plane vPlane = image.getPlanes()[1];
  buf = vPlane.getBuffer();
  byte[] vArr = copyBuffer(buf);
  // Holds w×h luma plus w×h/2 chroma bytes written below; any bytes past those keep the 127 fill.
  byte[] dataBuf = new byte[image.getWidth() * image.getHeight() * 2];
  Arrays.fill(dataBuf, (byte) 127);
  ByteBuffer output = ByteBuffer.wrap(dataBuf);
  for (int row = 0; row < image.getHeight(); row++)
  {
   // Copies only width bytes per row, which drops the row-stride padding.
   int off = yPlane.getRowStride() * row;
   output.put(yArr, off, image.getWidth());
  }
  // Plane 2's pixel stride is used for both chroma planes, so both planes must share the same
  // layout.
  int pixelStride = uPlane.getPixelStride();
  int uvHeight = image.getHeight() / 2;
  int uvWidth = image.getWidth() / 2;
  for (int row = 0; row < uvHeight; row++)
  {
   int uIndex = 0;
   int vIndex = 0;
   for (int col = 0; col < uvWidth; col++)
   {
    output.put(uArr[uPlane.getRowStride() * row + uIndex]);
    output.put(vArr[vPlane.getRowStride() * row + vIndex]);
    uIndex += pixelStride;
    vIndex += pixelStride;
   }
  }
  return output.array();
 }

 /**
  * Get bytes from ByteBuffer.
  */
 private byte[] copyBuffer(ByteBuffer buf)
 {
  // Reads from the buffer's current position up to its limit into an array sized to its capacity.
  ByteBuffer copyBuf = ByteBuffer.allocate(buf.capacity());
  copyBuf.put(buf);
  byte[] bytes = copyBuf.array();
  return bytes;
 }

 @Override
 public float getRotation(int displayRotation)
 {
  return 0F;
 }

 @Override
 void setPreviewTexture(SurfaceTexture texture)
 {
  surfaceTexture = texture;
 }

 @SuppressLint("MissingPermission")
 @Override
 void open(Calibration calibration)
 {
  // Each capture overwrites this fixed file, and it is deleted after EXIF is read.
  luxImageFile = new File(context.getFilesDir(), "clux.jpg");
  startBackgroundThread();
  CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
  try
  {
   for (String cId : manager.getCameraIdList())
   {
    CameraCharacteristics characteristics = manager.getCameraCharacteristics(cId);
    Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
    // Takes the first camera that is not back-facing and has a stream map; cameras with unknown
    // facing also qualify.
    if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK)
    {
     continue; // skip back-facing cameras
    }
    StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
    if (map != null)
    {
     cameraId = cId;
     setupImageReaders(calibration);
     break;
    }
   }
  }
  catch (Exception ex)
  {
   ex.printStackTrace();
  }
  // Tracks whether the permit was taken, so the catch gives it back only in that case.
  boolean lockTaken = false;
  try
  {
   // give up if we cannot get the semaphore in 2.5sec
   if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS))
   {
    throw new RuntimeException("Time out waiting to lock camera opening.");
   }
   lockTaken = true;
   Log.d("FrontCamera", "open camera");
   // The device callbacks run on backgroundHandler, so the thread must already be started.
   manager.openCamera(cameraId, deviceStateCallback, backgroundHandler);
  }
  catch (Exception ex)
  {
   if (lockTaken)
   {
    cameraLock.release();
   }
   ex.printStackTrace();
  }
 }

 @Override
 void setLocked(boolean locked)
 {
  if (Build.VERSION.SDK_INT >= 21)
  {
   try
   {
    // The locks take effect only once the rebuilt request replaces the repeating preview request
    // below.
    requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, locked); // lock of exposure
    requestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, locked); // lock of WB
    previewRequest = requestBuilder.build();
    Logger.debug(TAG, locked ? "**** LOCKING CAMERA ****" : "**** UNLOCKING CAMERA ****");
    captureSession.setRepeatingRequest(previewRequest, previewCallback, backgroundHandler);
    // Updated only if the request was accepted. Before the session exists the builder or session
    // is null, the call throws into the catch, and the flag stays unchanged.
    exposureLocked = locked;
    // publish locked value
    getLockedSubject().onNext(exposureLocked);
   }
   catch (Exception ex)
   {
    ex.printStackTrace();
   }
  }
 }

 @Override
 protected Context getContext()
 {
  return context;
 }

 @Override
 int getLastCaptureMs()
 {
  return sensorOrientation;
 }

 @Override
 int[] getPreviewDimensions()
 {
  if (previewSize == null)
  {
   return new int[] {0, 0};
  }
  return new int[] {previewSize.getWidth(), previewSize.getHeight()};
 }

 @Override
 public boolean isLocked()
 {
  return exposureLocked;
 }

 @Override
 boolean isCapturing()
 {
  return capturing;
 }

 @Override
 void startPreview()
 {

 }

 @Override
 void captureLux(final Context context, final boolean lockAfter)
 {
  captureLuxImage(context, lockAfter);
 }

 /**
  * Take image for calculating lux.
  */
 private void captureLuxImage(final Context context, final boolean lockAfter)
 {
  if (capturing || cameraDevice == null || disabled)
  {
   return;
  }
  // Blocks overlapping captures; reset on completion or when the delayed post cannot submit.
  capturing = true;
  try
  {
   if (cameraDevice == null)
   {
    return;
   }
   // Counted before submission so the completion callback waits for ImageSaver to write this
   // image.
   requestedImages++;
   final CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
   captureBuilder.addTarget(jpegReader.getSurface());
   captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
   CameraCaptureSession.CaptureCallback CaptureCallback = new CameraCaptureSession.CaptureCallback()
   {
    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result)
    {
     Logger.debug(TAG, "camera2 takePicture success");
     // Waits for the JPEG to be written to luxImageFile before its EXIF data is read.
     while (requestedImages > savedImages)
     {
      try
      {
       Thread.sleep(50); // there is an image pending
      }
      catch (InterruptedException e)
      {
       e.printStackTrace();
      }
     }
     try
     {
      // read image result
      ExifInterface exifReader = new ExifInterface(luxImageFile.getPath());
      String aperture = exifReader.getAttribute("FNumber");
      String exposureTime = exifReader.getAttribute("ExposureTime");
      String sensitivity = exifReader.getAttribute("ISOSpeedRatings");
      double N, t, iso;
      if (aperture != null && exposureTime != null && sensitivity != null)
      {
       N = Double.valueOf(aperture);
       t = Double.valueOf(exposureTime);
       // The ISO is scaled by the calibration factor for the current camera config.
       iso = Double.valueOf(sensitivity) * luxCalibration.getIsoFactor(config);
       Logger.debug(TAG, String.format("C.Lux inputs: N=%f | t=%f | iso=%f", N, t, iso));
       // Example: N=2, t=0.01 s, iso=100 gives 4/0.01×2.5×1 = 1000 lux, which is inside range and
       // published.
       double lux = Math.pow(N, 2) / t * 2.5 * (100D / iso);
       // Any result below 1 lux, above 100000 lux, or with exposure over 10 s publishes 0 instead.
       if (lux < 1 || lux > 100000 || t > 10D)
       {
        Logger.error(TAG, "C.Lux error: the values were out of range!");
        luxError = true; // rare error cases
        getLux().onNext(0D); // just publish 0
       }
       else
       {
        Logger.debug(TAG, "C.Lux calculated: " + lux);
        getLux().onNext(lux);
       }
      }
      else
      {
       Logger.error(TAG, "C.Lux error: one of the values were null!");
       luxError = true; // rare error cases
       getLux().onNext(0D); // just publish 0
      }
      if (lockAfter)
      {
       setLocked(true);
      }
      // Deleted even when the values were rejected, so the next capture starts from an empty file.
      luxImageFile.delete(); // delete lux image
     }
     catch (IOException e)
     {
      e.printStackTrace();
      capturing = false;
      luxError = true;
      getLux().onNext(0D);
     }
     finally
     {
      // Capturing is cleared here, so whatever path the read takes, the next lux capture can run.
      capturing = false;
      if (lockAfter)
      {
       setLocked(true);
      }
     }
    }
   };
   // Submission waits 100 ms on the main looper and needs captureSession to exist at that point.
   mainHandler.postDelayed(new Runnable()
   {
    @Override
    public void run()
    {
     try
     {
      if (captureSession != null)
      {
       // With a null handler, camera2 delivers the callback on this thread's looper, which is the
       // main looper here.
       captureSession.capture(captureBuilder.build(), CaptureCallback, null);
       return;
      }
     }
     catch (Exception ex)
     {
      ex.printStackTrace();
     }
     // Undoes the counter and the flag when no capture was submitted, so the wait loop and later
     // calls are not blocked.
     requestedImages--;
     capturing = false;
    }
   }, 100);
  }
  catch (Exception ex)
  {
   ex.printStackTrace();
  }
 }

 private void setupImageReaders(Calibration calibration)
 {
  this.luxCalibration = calibration;
  try
  {
   CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
   CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
   StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
   // The first access to previewSize fails if no camera was selected and map is null; the catch
   // leaves the readers unset.
   previewSize = chooseBestPreviewSize(map.getOutputSizes(SurfaceTexture.class));
   // for capture
   Size jpegSize = Collections.min(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), new FrontCameraController.SizeAreaComparator());
   // Lux stills use the minimum JPEG size under the area comparator, with up to two images
   // buffered.
   jpegReader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, 2);
   jpegReader.setOnImageAvailableListener(jpegImageListener, backgroundHandler);
   // for preview
   yuvReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
   yuvReader.setOnImageAvailableListener(yuvImageListener, backgroundHandler);
  }
  catch (Exception ex)
  {
   ex.printStackTrace();
  }
 }

 private void createPreviewSession()
 {
  try
  {
   // surfaceTexture must be set through setPreviewTexture before the camera opens.
   surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
   Surface previewSurface = new Surface(surfaceTexture);
   requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
   requestBuilder.addTarget(previewSurface);
   requestBuilder.addTarget(yuvReader.getSurface());
   setMeteringRegion();
   // The JPEG surface is added to the session now, because captureLuxImage targets it later
   // without reconfiguring.
   cameraDevice.createCaptureSession(Arrays.asList(previewSurface, jpegReader.getSurface(), yuvReader.getSurface()), new CameraCaptureSession.StateCallback()
   {
    @Override
    public void onConfigured(CameraCaptureSession cameraCaptureSession)
    {
     // The camera is already closed
     if (cameraDevice == null)
     {
      return;
     }
     captureSession = cameraCaptureSession;
     try
     {
      requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
      previewRequest = requestBuilder.build();
      captureSession.setRepeatingRequest(previewRequest, previewCallback, backgroundHandler);
     }
     catch (Exception ex)
     {
      ex.printStackTrace();
     }
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession cameraCaptureSession)
    {
     Log.d("FrontCamera", "onConfigureFailed");
    }
   }, null);
  }
  catch (Exception ex)
  {
   ex.printStackTrace();
  }
 }

 private void setMeteringRegion()
 {
  MeteringRectangle meteringRectangle;
  // Centered 200x200 region; on a 1920x1080 preview it starts at (860, 440).
  meteringRectangle = new MeteringRectangle((int) (previewSize.getWidth() / 2d - 100), (int) (previewSize.getHeight() / 2d - 100), 200, 200, MeteringRectangle.METERING_WEIGHT_MAX);
  requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[] {meteringRectangle});
 }

 private void startBackgroundThread()
 {
  backgroundThread = new HandlerThread("CameraBackground");
  backgroundThread.start();
  backgroundHandler = new Handler(backgroundThread.getLooper());
 }

 private void stopBackgroundThread()
 {
  if (backgroundThread != null)
  {
   // Lets queued work run before the looper stops; join then waits for the thread to finish.
   backgroundThread.quitSafely();
   try
   {
    backgroundThread.join();
    backgroundThread = null;
    backgroundHandler = null;
   }
   catch (InterruptedException e)
   {
    e.printStackTrace();
   }
  }
 }

 @Override
 void release()
 {
  // The camera thread is stopped first, so no queued frame or save runs against readers being
  // closed.
  stopBackgroundThread();
  try
  {
   // Waits for any open still in progress to reach a device callback before closing.
   cameraLock.acquire();
   if (null != captureSession)
   {
    captureSession.close();
    captureSession = null;
   }
   if (null != cameraDevice)
   {
    cameraDevice.close();
    cameraDevice = null;
   }
   if (null != jpegReader)
   {
    jpegReader.close();
    jpegReader = null;
   }
   if (null != yuvReader)
   {
    yuvReader.close();
    yuvReader = null;
   }
  }
  catch (InterruptedException ex)
  {
   throw new RuntimeException("Interrupted while trying to lock camera closing.", ex);
  }
  finally
  {
   cameraLock.release();
  }
 }

 @Override
 public void onLuxChanged(double lux)
 {

 }

 private class ImageSaver implements Runnable
 {
  private final Image image;
  private final File file;

  ImageSaver(Image image, File file)
  {
   this.image = image;
   this.file = file;
  }

  @Override
  public void run()
  {
   // A JPEG image carries its whole encoded file in plane 0.
   ByteBuffer buffer = image.getPlanes()[0].getBuffer();
   byte[] bytes = new byte[buffer.remaining()];
   buffer.get(bytes);
   FileOutputStream output = null;
   try
   {
    output = new FileOutputStream(file);
    output.write(bytes);
   }
   catch (IOException e)
   {
    e.printStackTrace();
   }
   finally
   {
    image.close();
    // Counted in finally, so a failed write still releases the wait loop in the capture callback.
    savedImages++;
    if (null != output)
    {
     try
     {
      output.close();
     }
     catch (IOException e)
     {
      e.printStackTrace();
     }
    }
   }
  }
 }
}
