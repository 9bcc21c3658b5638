/*
 * Seven-method callback interface: four methods receive a DeviceInfo or MyDevice, and the other
 * three take no arguments.
 */
package com.example.mysdk;

public interface DeviceManagerCallback {
    void deviceDiscovered(DeviceInfo deviceInfo);
    void deviceConnected(MyDevice device);
    void deviceDisconnected(MyDevice device);
    void deviceConnectionFailed(DeviceInfo deviceInfo);
    void bluetoothLowEnergieIsNotSupported();
    void bluetoothIsPoweredOFF();
    void accessCoarseLocationPermissionRequired();
}
