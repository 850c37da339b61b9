/*
 * Loads the native library once, copies a bundled asset folder into the app's external files
 * directory, and forwards document processing and RFID reading to native methods.
 * initNativeWrapper must run first to create the shared instance that getNativeWrapper returns. If
 * loading throws, no instance is kept. The capitalized public methods wrap the private native ones
 * and turn exceptions into a null result. The two inner transceiver classes hold objects supplied
 * by the caller and reach their methods by name through getExecutionCallbackMethod and
 * executeCallback, so those objects need not share any type with this class.
 */
package com.ralnevio.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.ralnevio.core.logging.SdkLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Keep
public class NativeWrapper {

    /**
     * Set only by initNativeWrapper, and stays null until an init succeeds.
     */
    private static NativeWrapper instance = null;

    /**
     * Name of both the bundled asset folder and the folder under the external files directory that
     * receives its copy.
     */
    public final static String RESOURCES_FOLDER_NAME = "Regula";
    private static final String DEBUG = "NativeWrapper";

    /**
     * Path of that external copy, set by init before the resources are loaded; CoreWrapper reads
     * this public field by reflection.
     */
    public String rootFilePath;


    /**
     * The first successful call creates the instance; later calls return the existing one and
     * ignore the context. A null context never creates one, so the call returns whatever exists,
     * possibly null. If init fails the instance is cleared, so a later call can try again.
     */
    public static NativeWrapper initNativeWrapper(Context context){
        if(instance == null && context != null)
        {
            instance = new NativeWrapper();
            if (!instance.init(context))
                instance = null;
         }
        return instance;
    }

    public static NativeWrapper getNativeWrapper(){
        return instance;
    }

    /**
     * Catches Throwable, which includes the error raised when the native library cannot be loaded.
     * The false result lets initNativeWrapper discard the half-built object.
     */
    private boolean init(Context context){
        try {
            // Loaded first so the native methods declared below are bound before any of them can
            // be called.
            System.loadLibrary("AndroidSdk");
            SdkLogger.log(DEBUG, "AndroidSdk loaded");
            File docViewerDirectory = new File(context.getExternalFilesDir(null), RESOURCES_FOLDER_NAME);
            rootFilePath = docViewerDirectory.getPath();
            loadExternalResources(context, docViewerDirectory, rootFilePath);
            SdkLogger.log(DEBUG, "Native wrapper created v.5.0.1334");
        } catch (Throwable e) {
            SdkLogger.log(DEBUG,"NativeWrapper creating failed!");
            e.printStackTrace();
            return false;
        }

        return true;

    }

    /**
     * Decides whether the copied assets must be refreshed and, if so, empties the folder's top
     * level and copies the bundled folder again. Does nothing when rootFilePath is null.
     */
    private void loadExternalResources(Context context, File directory, String rootFilePath) {
        if(rootFilePath != null)
        {
            // Support files are refreshed unless they are newer than the last app update
            boolean assetsOutdated = true;

            // Stays 0 if the package lookup fails; then no file time can be smaller, so an
            // existing non-empty folder is kept.
            long lastUpdateTime = 0;

            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
                lastUpdateTime = packageInfo.lastUpdateTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if(directory.exists()){
                SdkLogger.log(DEBUG, "Folder already exists");

                // Only the first entry returned by listFiles is compared, and listFiles gives no
                // order. An empty folder leaves assetsOutdated true, so the folder gets filled.
                File[] tempDirectory = directory.listFiles();
                if (tempDirectory != null && tempDirectory.length > 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm", Locale.getDefault());
                    Date installTime = new Date(lastUpdateTime);
                    String installTimeStr = sdf.format(installTime);
                    Date lastModifiedTime = new Date(tempDirectory[0].lastModified());
                    String lastModifiedTimeStr = sdf.format(lastModifiedTime);

                    SdkLogger.log(DEBUG, "App installed:" + installTimeStr);
                    SdkLogger.log(DEBUG, "Assets last modified:" + lastModifiedTimeStr);

                    // Example: an app update at time 2000 ms and a first entry modified at 1500 ms
                    // give true and force a refresh; an entry modified at 2500 ms keeps the
                    // existing copy.
                    assetsOutdated = tempDirectory[0].lastModified()<lastUpdateTime;
                }
            } else {
                SdkLogger.log(DEBUG, "Creating resources folder");
                // A newly created folder is empty, so the flag stays true and the copy below runs.
                directory.mkdirs();
            }

            if (assetsOutdated) {
                SdkLogger.log(DEBUG, "Deleting old support files");
                for (File tempFile : directory.listFiles())
                    tempFile.delete();

                SdkLogger.log(DEBUG, "Copying support files");
                // Passes the folder name relative to the assets. copyAsset writes to the same
                // relative path under getExternalFilesDir, which is the path stored in
                // rootFilePath.
                copyAsset(context, RESOURCES_FOLDER_NAME);
                SdkLogger.log(DEBUG, "Support files copied to: " + rootFilePath);
            }
        }
    }

    /**
     * An access failure, or an exception thrown inside the target, is logged and becomes null.
     * Other runtime exceptions, such as a wrong argument type, still propagate.
     */
    private Object executeCallback(Object object, Method method, Object... args) {
        try {
            return method.invoke(object, args);
        } catch (IllegalAccessException e) {
            SdkLogger.log(DEBUG,"callback method has not been called: " + e.getMessage());
        } catch (InvocationTargetException e) {
            SdkLogger.log(DEBUG,"callback method has not been called: " + e.getMessage());
        }
        return null;
    }

    /**
     * Walks the asset tree depth first. A path whose listing is empty, or whose listing fails, is
     * treated as a file and handed to copyFileAsset. Otherwise the matching directory is created
     * and each child is visited as path + "/" + name.
     */
    private void copyAsset(Context context, String path) {
        AssetManager manager = context.getAssets();

        try {
            String[] content = manager.list(path);

            if (content == null || content.length == 0) {
                // AssetManager.list gives an empty array for a plain file, so this throw routes
                // files into the catch branch.
                throw new IOException();
            }

            File directory = new File(context.getExternalFilesDir(null), path);
            directory.mkdirs();

            for (String item : content) {
                copyAsset(context, path + "/" + item);
            }
        } catch (IOException e) {
            copyFileAsset(context, path);
        }
    }

    /**
     * Streams the asset at path to the same relative path under the external files directory, 1024
     * bytes at a time. The parent directory must already exist; copyAsset creates it before
     * recursing. I/O errors are printed and not passed up, so copying goes on with the next asset.
     */
    private void copyFileAsset(Context context, String path) {
        File directory = new File(context.getExternalFilesDir(null), path);
        InputStream input = null;
        OutputStream output = null;

        try {
            input = context.getAssets().open(path);
            output = new FileOutputStream(directory);

            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = input.read(buffer)) != -1)
                output.write(buffer, 0, count);
            // On success the streams are closed here; the finally block also closes them on the
            // error path.
            output.close();
            input.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (input != null) input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up methodName with exactly these parameter types on the object's runtime class.
     * getDeclaredMethod does not search superclasses, so the method must be declared on that class
     * itself. A missing class or method is reported as a NullPointerException with a message.
     */
    private Method getExecutionCallbackMethod(Object object, String methodName, Class<?> ... parameterType) {
        try {
            Class<?> executionCallbackClass = Class.forName(object.getClass().getName());
            Method method = executionCallbackClass.getDeclaredMethod(methodName, parameterType);
            return method;
        } catch (ClassNotFoundException e) {
            throw new NullPointerException("Make sure that class '" + object.getClass().getName() + "' is exist");
        } catch (NoSuchMethodException e) {
            throw new NullPointerException("Make sure that called method '" + methodName + "' is implemented");
        }
    }

    /**
     * Sets the static flag in SdkLogger, which gates every SdkLogger.log call in this class.
     */
    public void setEnableLogs(boolean enabled) {
        SdkLogger.enabled = enabled;
    }

    /*
        EXTERNAL NATIVE METHODS
     */
    private static native String process(Context context, int action, byte[] images, String processParam);

    /**
     * The native methods are implemented in the library that init loads, so they can only be
     * called after a successful init.
     */
    private static native String processImgContainer(Context context, int action, ImageResult[] imageResult, String processParam, byte[] nfcParams);

    private static native Bitmap[] getDocumentImages(Context context);

    private static native Bitmap getImageResults(Context context);

    private static native ImageResult[] getRichDocumentImages(Context context);

    private native void setSender(RequestResponseTransceiver transceiver);

    private native String readRfid(RfidTransciever rfidTransciever, String processParam);

    private native String readRfidWithParams(RfidTransciever rfidTransciever, String  processParam);

    /**
     * A non-static inner class, so its methods use this instance's reflection helpers. It holds a
     * tag object and optional notification and request objects, and reaches each by method name
     * only. On the tag these are getTranscieveTimeout, setTranscieveTimeout(int) and
     * sendApduCommand(byte[]); the other two objects supply onRfidNotification(int, int) and
     * onRfidRequest(String).
     */
    @Keep
    private class RfidTransciever {

        private Object connectedTag;

        private Object rfidNotification;

        private Object rfidRequest;

        /**
         * This form leaves rfidRequest null, so requestValues returns null.
         */
        public RfidTransciever(Object connectedTag, Object rfidNotification){
            this.connectedTag = connectedTag;
            this.rfidNotification = rfidNotification;
            this.rfidRequest = null;
        }

        public RfidTransciever(Object connectedTag, Object rfidNotification, Object rfidRequest){
            this.connectedTag = connectedTag;
            this.rfidNotification = rfidNotification;
            this.rfidRequest = rfidRequest;
        }

        /**
         * Returns -1 when there is no tag or anything throws. For example, if the reflective call
         * fails, executeCallback returns null and the int cast unboxes null; the
         * NullPointerException this throws is caught here, giving -1.
         */
        int getTranscieveTimeout(){
            try{
                if(connectedTag != null){
                    Method method = getExecutionCallbackMethod(connectedTag,"getTranscieveTimeout");
                    return (int) executeCallback(connectedTag, method);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return -1;
        }

        /**
         * Unlike the tag methods this one has no try, so a missing onRfidRequest method propagates
         * as a NullPointerException.
         */
        String requestValues(String values){
            if(rfidRequest != null) {
                Method method = getExecutionCallbackMethod(rfidRequest, "onRfidRequest", String.class);
                return (String) executeCallback(rfidRequest, method, values);
            }

            return null;
        }

        /**
         * The ints are boxed for invoke and unboxed again to fit the int, int signature looked up
         * here.
         */
        void updateStatus(int resultCode, int state){
            if(rfidNotification != null) {
                Method method = getExecutionCallbackMethod(rfidNotification, "onRfidNotification", int.class, int.class);
                executeCallback(rfidNotification, method, resultCode, state);
            }
        }

        /**
         * Returns true once the tag's method is found and invoked, even if the invocation failed
         * and executeCallback only logged it. Returns false when there is no tag or the lookup
         * throws.
         */
        boolean setTranscieveTimeout(int timeout){
            try{
                if(connectedTag != null) {
                    Method method = getExecutionCallbackMethod(connectedTag, "setTranscieveTimeout", int.class);
                    executeCallback(connectedTag, method, timeout);
                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }

        byte[] transcieve(byte[] bytes) {
            try{
                if(connectedTag != null) {
                    Method method = getExecutionCallbackMethod(connectedTag, "sendApduCommand", byte[].class);
                    // The explicit Object[] carries the byte array as the single argument of
                    // sendApduCommand.
                    return (byte[]) executeCallback(connectedTag, method, new Object[] { bytes });
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Holds the object given to SetSender and forwards each send to that object's send(Object)
     * method, found by reflection. The result is cast to RequestResponse, and the call gives null
     * if the invocation fails.
     */
    @Keep
    private class RequestResponseTransceiver {

        Object callback;

        RequestResponseTransceiver(Object callback) {
            this.callback = callback;
        }

        RequestResponse send(RequestResponse requestResponse) {
            Method method = getExecutionCallbackMethod(callback, "send", Object.class);
            return (RequestResponse)executeCallback(callback, method, requestResponse);
        }
    }

    /**
     * These wrappers print any Exception and return null; Errors are not caught, unlike in
     * Process, which catches Throwable.
     */
    public Bitmap GetImageResults(Context context) {
        try {
            return getImageResults(context);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public Bitmap[] GetDocumentImages(Context context) {
        try {
            return getDocumentImages(context);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public ImageResult[] GetRichDocumentImages(Context context){
        try {
            return getRichDocumentImages(context);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Catches Throwable, so even an error from the native call is logged with its action code and
     * becomes a null result.
     */
    public String Process(Context context, int action, byte[] images, String processParam)
    {
        try {
            return process(context, action, images, processParam);
        }
        catch (Throwable e) {
            SdkLogger.log(DEBUG, "Failed on command:" + action);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * CoreWrapper reaches this overload because it passes an array whose runtime class is
     * ImageResult[].
     */
    public String Process(Context context, int action, ImageResult[] imageResult, String processParam, byte[] rfidParams)
    {
        try {
            return processImgContainer(context, action, imageResult, processParam, rfidParams);
        }
        catch (Throwable e) {
            SdkLogger.log(DEBUG, "Failed on command:" + action);
            e.printStackTrace();
        }
        return null;
    }

    public void SetSender(final Object callback)
    {
        setSender(new RequestResponseTransceiver(callback));
    }

    /**
     * There is no try here, so exceptions from the native call reach the caller. No request object
     * is given, so requestValues returns null.
     */
    public String ReadRFID(Object connectedTag, Object rfidNotification, String rfidParams) {
        return readRfidWithParams(new RfidTransciever(connectedTag, rfidNotification), rfidParams);
    }

    /**
     * A null tag sends a null transceiver to the native call instead of building one. Exceptions
     * are printed and become null; Errors propagate.
     */
    public String ReadRFID(Object connectedTag, String rfidParams, Object rfidNotification, Object rfidRequest) {

        try {
            RfidTransciever rfidTransciever = null;

            if(connectedTag != null) {
                rfidTransciever = new RfidTransciever(connectedTag, rfidNotification, rfidRequest);
            }

            return readRfid(rfidTransciever, rfidParams);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
}
