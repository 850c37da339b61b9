/*
 * Forwards BLE calls to a manager object built at run time from a class looked up by name, calling
 * each of its methods reflectively by name. A wrapper gets its manager in one of two ways: the
 * three-argument constructor builds it at once, and otherwise the first connect builds it.
 * disconnect drops the manager, so the next connect builds a fresh one. Each forwarding call
 * swallows a NullPointerException from its reflective step, so while there is no manager, queries
 * return false or stateSearching and commands do nothing. The static stateSearching is read from
 * the manager class each time a manager is created.
 */
package com.ralnevio.documentreader.api.ble;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.Log;

import com.ralnevio.common.logging.TraceLogger;
import com.ralnevio.documentreader.api.ble.device.BleDevice;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

// Talks to the optional BTDevice library through reflection, so it works without a compile-time dependency.
@TargetApi(18)
public class BleWrapper implements BleDevice {

    /**
     * Only createManager sets this and only disconnect clears it. It is also null when the manager
     * constructor could not be found or invoked.
     */
    private Object bleManager;
    /**
     * The manager's constructor receives this value, so it must be set before createManager runs.
     * The one-argument constructor leaves it false.
     */
    private boolean autoConnect;
    private Context context;
    /**
     * Listeners registered with this wrapper. disconnect and clearListeners both empty it, and
     * addListener accepts any value, null included.
     */
    private List<BleDevice> listeners;

    /**
     * Builds no manager here; the first connect call creates it.
     */
    public BleWrapper(Context context) {
        this.context = context;
        listeners = new ArrayList<>();
    }

    public BleWrapper(Context context, boolean autoConnect, BleDevice listener) {
        this.context = context;
        listeners = new ArrayList<>();
        listeners.add(listener);
        this.autoConnect = autoConnect;
        // This runs after autoConnect is assigned because createManager hands that value to the
        // manager. If the manager class is absent, the NullPointerException thrown there escapes
        // this constructor.
        createManager();
    }

    public void disconnect() {
        Log.d("BLEWrapper", "disconnect");
        try {
            // With no manager, bleManager.getClass() throws a NullPointerException, which the
            // empty catch below absorbs.
            Class.forName(bleManager.getClass().getName()).getMethod("disconnect").invoke(bleManager);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            TraceLogger.logError(e);
        } catch (NullPointerException e) {
        }
        // This runs even when the reflective call failed, so after disconnect the wrapper always
        // has no listeners and no manager.
        listeners.clear();
        bleManager = null;
    }

    public void addListener(BleDevice listener) {
        listeners.add(listener);
    }

    public void connect(String mDeviceAddress) {
        // This lazy creation sits outside the try, so a missing manager class reaches the caller
        // as a NullPointerException. A failed constructor lookup instead leaves bleManager null,
        // and the call below is silently skipped.
        if (bleManager == null) {
            createManager();
        }
        try {
            // Re-resolves the manager's class by name and looks up connect(String) on every call;
            // the address is passed through unchanged.
            Class.forName(bleManager.getClass().getName()).getMethod("connect", String.class).invoke(bleManager, mDeviceAddress);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            TraceLogger.logError(e);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Returns the manager's int state, unboxed from the reflective result. On any caught failure
     * it falls back to stateSearching, which stays 0 until a manager class has supplied its
     * constant.
     */
    public int getConnectionState() {
        try {
            return (int) Class.forName(bleManager.getClass().getName()).getMethod("getConnectionState").invoke(bleManager);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
           TraceLogger.logError(e);
        } catch (NullPointerException e) {
        }
        return stateSearching;
    }

    /**
     * Static, so every wrapper shares it, and each createManager call overwrites it with the
     * manager class's STATE_SEARCHING value.
     */
    public static int stateSearching;

    /**
     * A missing class throws a NullPointerException with a message rather than being logged. A
     * constructor failure is only logged and leaves bleManager unchanged, and the constant below
     * is still read.
     */
    public void createManager() {
        Class<?> clazz = null;
        try {
            clazz = Class.forName("com.ralnevio.btdevice.RegulaBleManager");
        } catch (ClassNotFoundException e) {
            throw new NullPointerException("BTDevice API is absent. " +
                    "You should include BTDevice API to your project for working with UV torch functionality in your project.");
        }
        try {
            // The manager receives the context, autoConnect and this wrapper, passed as a plain
            // Object.
            bleManager = clazz.getConstructor(Context.class, boolean.class, Object.class).newInstance(context, autoConnect, this);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            TraceLogger.logError(e);
        }
        try {
            // getInt(null) reads the field as a static. If the field is absent, stateSearching
            // keeps its previous value.
            stateSearching = clazz.getField("STATE_SEARCHING").getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            TraceLogger.logError(e);
        }
    }

    public void transmitApdu(byte[] apdu, Callback l) {
        try {
            // A failure is logged, or ignored when there is no manager; either way nothing comes
            // back to the caller.
            Class.forName(bleManager.getClass().getName()).getMethod("transmitApdu", byte[].class).invoke(bleManager, apdu);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            TraceLogger.logError(e);
        } catch (NullPointerException e) {
        }
    }

    /**
     * This query and the boolean queries below return false both when the manager says so and when
     * the call fails, so a caller cannot tell the two apart.
     */
    public boolean isCommandWriting() {
        try {
            return (boolean) Class.forName(bleManager.getClass().getName()).getMethod("isCommandWriting").invoke(bleManager);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            TraceLogger.logError(e);
        } catch (NullPointerException e) {
        }
        return false;
    }

    public boolean isConnected() {
        try {
            return (boolean) Class.forName(bleManager.getClass().getName()).getMethod("isConnected").invoke(bleManager);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            TraceLogger.logError(e);
        } catch (NullPointerException e) {
        }
        return false;
    }

    public boolean isConnectionTimeExpired() {
        try {
            return (boolean) Class.forName(bleManager.getClass().getName()).getMethod("isConnectionTimeExpired").invoke(bleManager);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            TraceLogger.logError(e);
        } catch (NullPointerException e) {
        }
        return false;
    }

    public boolean isFlashing() {
        try {
            return (boolean) Class.forName(bleManager.getClass().getName()).getMethod("isFlashing").invoke(bleManager);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            TraceLogger.logError(e);
        } catch (NullPointerException e) {
        }
        return false;
    }

    /**
     * Unlike disconnect, this keeps the manager and its connection.
     */
    public void clearListeners() {
        listeners.clear();
    }

    public void requestFlashing() {
        try {
            Class.forName(bleManager.getClass().getName()).getMethod("requestFlashing").invoke(bleManager);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            TraceLogger.logError(e);
        } catch (NullPointerException e) {
        }
    }

    public void stopPolling() {
        try {
            Class.forName(bleManager.getClass().getName()).getMethod("stopPolling").invoke(bleManager);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            TraceLogger.logError(e);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Receives a response as raw bytes.
     */
    public interface Callback {
        void onResponse(byte[] answer);
    }
}
