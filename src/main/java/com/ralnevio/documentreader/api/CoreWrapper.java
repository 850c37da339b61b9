/*
 * Gives the API layer access to the core's NativeWrapper only through reflection by class name, so
 * this package has no compile-time reference to core types. The constructor must run first: it
 * creates the core singleton via initNativeWrapper and copies its rootFilePath. Each later call
 * fetches that singleton again, looks up the matching core method by name and parameter types, and
 * invokes it. ImageResultHolder arrays are unwrapped into raw core image objects on the way in and
 * rewrapped on the way out. A DataTransceiver is adapted to the Object-to-Object send that the
 * core looks up.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;

import androidx.annotation.Keep;

import com.ralnevio.common.transport.Command;
import com.ralnevio.common.logging.TraceLogger;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@Keep
class CoreWrapper {

    /**
     * Path of the core's external resource folder, copied from NativeWrapper.rootFilePath in the
     * constructor.
     */
    String rootFilePath;

    /**
     * A missing core class throws NullPointerException, and so does a core whose initNativeWrapper
     * returns null because its native library could not be loaded.
     */
    CoreWrapper(Context context) {
        // Reflection failures while calling the core, such as a missing initNativeWrapper method
        // or rootFilePath field, are logged and reported as a NullPointerException about
        // incompatible versions.
        boolean isServiceInitSuccess = true;
        Class<?> nativeLibraryWrapperClass = null;

        try {
            nativeLibraryWrapperClass = Class.forName("com.ralnevio.core.NativeWrapper");
        } catch (ClassNotFoundException e) {
            throw new NullPointerException("Core API is absent. You should include Core API to your project.");
        }

        //initiate NativeWrapper class from com.ralnevio.core package
        try {
            Method getNativeWrapperInstanceMethod = nativeLibraryWrapperClass.getMethod("initNativeWrapper", Context.class);
            // initNativeWrapper is static, so the receiver is null.
            Object nativeWrapperObject = getNativeWrapperInstanceMethod.invoke(null, context);
            // NullPointerException is not among the types caught below, so this one leaves the
            // constructor directly, with its own message.
            if (nativeWrapperObject == null)
                throw new NullPointerException("Core library is not loaded");

            if(rootFilePath == null  && nativeWrapperObject != null){
                Field rootFilePathField = nativeLibraryWrapperClass.getField("rootFilePath");
                rootFilePath = (String) rootFilePathField.get(nativeWrapperObject);
            }

        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException | SecurityException | NoSuchMethodException | NoSuchFieldException e) {
            TraceLogger.logError(e);
            isServiceInitSuccess = false;
        }

        if (!isServiceInitSuccess) {
            throw new NullPointerException("API and Core versions are not compatible");
        }
    }

    /**
     * Unlike the core's helper, this one logs and rethrows reflection failures, so callers receive
     * them through their throws clauses. logAlways logs even when TraceLogger.enabled is false.
     */
    private Object executeCallback(Object object, Method method, Object... args) throws IllegalAccessException, InvocationTargetException {
        try {
            return method.invoke(object, args);
        } catch (IllegalAccessException e) {
            TraceLogger.logAlways("callback method has not been called: " + e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            TraceLogger.logAlways("callback method has not been called: " + e.getMessage());
            throw e;
        }
    }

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
     * Fetches the core singleton on every call. It is null if no initNativeWrapper call has
     * succeeded, and the later method lookup then throws a NullPointerException from getClass.
     */
    private Object getNativeWrapper()
    {
        Class<?> nativeLibraryWrapperClass = null;

        try {
            nativeLibraryWrapperClass = Class.forName("com.ralnevio.core.NativeWrapper");
        } catch (ClassNotFoundException e) {
            throw new NullPointerException("Core API is absent. You should include Core API to your project.");
        }

        //get NativeWrapper instance from com.ralnevio.core package
        try {
            Method getNativeWrapper = nativeLibraryWrapperClass.getMethod("getNativeWrapper");
            return getNativeWrapper.invoke(null);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException |
                SecurityException | NoSuchMethodException e) {
            TraceLogger.logError(e);
            throw new NullPointerException("API and Core versions are not compatible");
        }
    }

    /**
     * Calls the core's GetRichDocumentImages and wraps each raw element, in order, in a new
     * ImageResultHolder. For example, three core images give a holder array of length 3. A null
     * result from the core gives null.
     */
    ImageResultHolder[] GetRichDocumentImages(Context context) throws IllegalAccessException, InvocationTargetException {
        Method method = getExecutionCallbackMethod(getNativeWrapper(), "GetRichDocumentImages", Context.class);

        Object[] results = (Object[]) executeCallback(getNativeWrapper(),method, context);
        if (results != null) {
            ImageResultHolder[] dateResultHolders = (ImageResultHolder[]) Array
                    .newInstance(ImageResultHolder.class, results.length);
            for (int i = 0; i < results.length; i++) {
                ImageResultHolder dateResultHolder = new ImageResultHolder();
                dateResultHolder.setImageResult(results[i]);
                Array.set(dateResultHolders, i, dateResultHolder);
            }

            return dateResultHolders;
        }

        return null;
    }

    String Process(Context context, int action, byte[] images, String processParam) throws IllegalAccessException, InvocationTargetException {
        Method method = getExecutionCallbackMethod(getNativeWrapper(), "Process", Context.class, int.class, byte[].class, String.class);
        return (String)executeCallback(getNativeWrapper(), method, context, action, images, processParam);
    }

    String Process(Context context, int action, ImageResultHolder[] imageResultsHolders, String processParam, byte[] rfidParams) throws IllegalAccessException, InvocationTargetException {
        // The array's element type is the core image class from
        // ImageResultHolder.getImageResultClass(), so results.getClass() below matches the core
        // overload's parameter type exactly; a plain Object[] would fail the lookup. A null holder
        // array throws a NullPointerException here.
        Object[] results = (Object[]) Array.newInstance(ImageResultHolder.getImageResultClass(), imageResultsHolders.length);

        for (int i = 0; i < imageResultsHolders.length; i++) {
            Array.set(results, i, imageResultsHolders[i].getImageResult());
        }

        Method method = getExecutionCallbackMethod(getNativeWrapper(), "Process", Context.class, int.class, results.getClass(), String.class, byte[].class);
        return (String)executeCallback(getNativeWrapper(), method, context, action, results, processParam, rfidParams);
    }

    /**
     * Selects the core's four-argument overload. The tag and the listeners are passed as plain
     * Objects and the core reaches their methods by name, so each object's own class must declare
     * those methods.
     */
    String ReadRFID(IUniversalNfcTag tag, String rfidParams, RfidNotification rfidNotification, RfidRequest rfidRequest) throws IllegalAccessException, InvocationTargetException {
        Method method = getExecutionCallbackMethod(getNativeWrapper(), "ReadRFID", Object.class, String.class, Object.class, Object.class);
        return (String)executeCallback(getNativeWrapper(), method, tag, rfidParams, rfidNotification, rfidRequest);
    }

    void SetSender(final DataTransceiver dataTransceiver) throws IllegalAccessException, InvocationTargetException {
       // Adapts the typed DataTransceiver to the send(Object) method the core looks up. The raw
       // core object is put into a Command, sent, and the response object is taken back out.
       DataTransceiverWrapper dataTransceiverWrapper = new DataTransceiverWrapper() {
           @Override
           public Object send(Object object) {

               Command command = new Command();
               command.setRequestResponse(object);

               return (Object) dataTransceiver.send(command).getRequestResponse();
           }
        };

        Method method = getExecutionCallbackMethod(getNativeWrapper(), "SetSender", Object.class);
        executeCallback(getNativeWrapper(), method, dataTransceiverWrapper);
    }

    /**
     * Switches the core's SdkLogger output, not TraceLogger.enabled, which is a separate flag.
     * Failures are only logged.
     */
    public void setEnableLogs(boolean enabled) {
        try {
            Method method = Class.forName(getNativeWrapper().getClass().getName()).getDeclaredMethod("setEnableLogs", boolean.class);
            executeCallback(getNativeWrapper(), method, enabled);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            TraceLogger.logError(e);
        }
    }

    /**
     * Type of the adapter passed to the core; the core finds send(Object) on the anonymous class
     * that implements it.
     */
    @Keep
    interface DataTransceiverWrapper {
        Object send(Object object);
    }

    /**
     * Supplied by callers of SetSender. The returned Command's request/response object is handed
     * back to the core.
     */
    @Keep
    public interface DataTransceiver
    {
        Command send(Command command);
    }

    /**
     * Implementations must declare this method in their own class, because the core looks it up
     * with getDeclaredMethod on the object's runtime class.
     */
    @Keep
    public interface RfidNotification
    {
        void onRfidNotification(int resultCode, int state);
    }

    /**
     * Same rule as RfidNotification: onRfidRequest must be declared on the implementing class
     * itself.
     */
    @Keep
    public interface RfidRequest
    {
        String onRfidRequest(String values);
    }
}
