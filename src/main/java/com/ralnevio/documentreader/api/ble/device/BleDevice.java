/*
 * Declares BleDevice, an empty type implemented by BleWrapper and NullBleDevice.
 */
package com.ralnevio.documentreader.api.ble.device;

public interface BleDevice {
}
