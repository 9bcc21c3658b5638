/*
 * Presents a device to callers: it keeps the details passed in at construction, forwards start,
 * stop and software-update requests to the shared MyDeviceManager, and relays flow, result,
 * restart, stop and update events to one DeviceCallback. isFirstPackage is true until the first
 * flow update after construction, a restart or a stop, so the callback can tell the first sample
 * of a new run. getBatteryLevel runs a short start and stop, then polls for a reading, with
 * checkBattery hiding that stop from the callback.
 */
package com.example.mysdk;

import android.content.Context;

public class MyDevice {
    private DeviceInfo _deviceInfo;
    private int _batteryLevel;
    private int _volumeStep;
    private String _softwareVersion;
    private String _bluetoothVersion;
    private DeviceCallback _deviceCallback;
    private boolean isFirstPackage;
    private boolean checkBattery= false;

    protected MyDevice(DeviceInfo deviceInfo, int volumeStep, String softwareVersion, String bluetoothVersion) {
        _deviceInfo = deviceInfo;
        _volumeStep = volumeStep;
        _softwareVersion = softwareVersion;
        _bluetoothVersion = bluetoothVersion;
        isFirstPackage = true;
    }

    public DeviceInfo getDeviceInfo() {
        return _deviceInfo;
    }

    /**
     * Returns the stored level unless it is 0; otherwise blocks the calling thread for up to 21
     * waits of 50 ms for setBatteryLevel, and may still return 0 or a negative value if no reading
     * arrives.
     */
    public int getBatteryLevel(Context context) {
        if(_batteryLevel == 0) {
            // Set before the start and stop so that testStopped does not forward the resulting
            // stop to the callback while the reading is awaited.
            checkBattery = true;
            startTest(context);
            stopTest(context);
            MyDeviceManager.getInstance(context).readBatteryCharacteristic();
            int i = 0;
            // Poll until the battery level arrives or the timeout is reached
            while(_batteryLevel <= 0) {
                try {
                    synchronized (this) {
                        wait(50);
                    }
                } catch(InterruptedException ex) {
                    // Keeps the interrupt for the caller and stops waiting.
                    Thread.currentThread().interrupt();
                    break;
                }
                if(++i > 20) {
                    break;
                }
            }
            // Cleared after success, timeout or interrupt alike, so later stops reach the callback
            // again.
            checkBattery = false;
        }
        return _batteryLevel;
    }

    public void startSoftwareUpdateProcedure(Context context, byte data[]) {
        MyDeviceManager.getInstance(context).startSoftwareUpdateProcedure(data);
    }

    public void setDeviceCallback(DeviceCallback callback) {
        _deviceCallback = callback;
    }

    public int getVolumeStep() {
        return _volumeStep;
    }

    public String getSoftwareVersion() {
        return _softwareVersion;
    }

    public String getBluetoothVersion() {
        return _bluetoothVersion;
    }

    protected void setBatteryLevel(int batteryLevel) {
        _batteryLevel = batteryLevel;
    }

    protected void flowUpdated(float flow) {
        // A DeviceCallback must be set first; with none set, this and the other forwarding methods
        // throw NullPointerException.
        _deviceCallback.flowUpdated(this, flow, _volumeStep, isFirstPackage);
        // Only the first sample after construction, a restart or a stop is reported with
        // isFirstPackage true.
        isFirstPackage = false;
    }

    protected void resultsUpdated(Results results) {
        _deviceCallback.resultsUpdated(results);
    }

    protected void testRestarted() {
        isFirstPackage = true;
        _deviceCallback.testRestarted(this);
    }

    protected void testStopped() {
        isFirstPackage = true;
        // Suppressed while getBatteryLevel runs its own start and stop, though isFirstPackage is
        // still reset above.
        if(checkBattery == false){
            _deviceCallback.testStopped(this);
        }
    }

    protected void sofwareUpdateProgress(float progress, UpdateStatus updateStatus, String errorReason) {
        _deviceCallback.softwareUpdateProgress(progress, updateStatus, errorReason);
    }

    public void startTest(Context context) {
        MyDeviceManager.getInstance(context).sendCommand(MyDeviceManager.Command.cod_START_TEST);
    }

    public void stopTest(Context context) {
        MyDeviceManager.getInstance(context).sendCommand(MyDeviceManager.Command.cod_STOP_TEST);
    }

    public enum UpdateStatus {
        UpdateOFF,
        UpdateInProgress,
        UpdateError,
        UpdateComplete
    }

}
