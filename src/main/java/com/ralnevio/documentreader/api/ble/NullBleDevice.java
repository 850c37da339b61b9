/*
 * An empty BleDevice implementation that adds no state or methods.
 */
package com.ralnevio.documentreader.api.ble;

import com.ralnevio.documentreader.api.ble.device.BleDevice;

public class NullBleDevice implements BleDevice {
}
