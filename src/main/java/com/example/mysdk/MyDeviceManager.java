/*
 * Manages one Bluetooth Low Energy link to a device. It scans for peripherals by name, connects
 * over GATT, reads setup values, sends test commands and pushes a firmware image page by page. A
 * process-wide singleton keeps the adapter, the GATT client and the characteristics in static
 * fields, and the flags tryConnection, tryReConnection and deviceConnected steer the GATT callback
 * and the timeout runnables. A connection runs through connect, onConnectionStateChange,
 * onServicesDiscovered and a chain of characteristic reads; the firmware-version read marks the
 * device connected and reports it through DeviceManagerCallback. An update begins in
 * startSoftwareUpdateProcedure, and each device reply then passes through handleInDATA and
 * getFrameByParsingResponse, which choose the next 18-byte frame under start and acknowledgement
 * timeouts. setDeviceManagerCallback must be called before connecting or scanning, because those
 * paths call the listener without a null check.
 */
package com.example.mysdk;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MyDeviceManager {

    /**
     * Created eagerly when the class loads, so every getInstance call returns this same object
     * whatever context it is given.
     */
    private static MyDeviceManager ourInstance = new MyDeviceManager();
    private static BluetoothAdapter mBluetoothAdapter;
    private static BluetoothDevice bluetoothDevice;
    /**
     * The single GATT client in use; connect closes the previous one before replacing it, and
     * disconnect, sendCommand and the update code all go through it.
     */
    private static BluetoothGatt mBluetoothGatt;
    /**
     * Filled in by onServicesDiscovered by matching UUIDs and null until then; outData receives
     * every command and firmware frame, inData is the notification source handled in
     * onCharacteristicChanged, and the others are read during setup or on request.
     */
    private static BluetoothGattCharacteristic outData, inData, stepVolumeCharacteristic,
            fwVersionCharacteristic, swVersionCharacteristic, deviceStatusCharacteristic,
            batteryLevelCharacteristic;
    private static BluetoothGattService comService;
    private static BluetoothManager bluetoothManager;
    /**
     * Kept in lowercase because they are compared with UUID.toString(), which produces lowercase
     * text; an uppercase constant would never match.
     */
    private static final String UUID_Out = "92b403f0-b665-11e3-a5e2-0800200c9a66",
            UUID_In = "7d32c0f0-bef5-11e3-b1b6-0800200c9a66";
    private static final String UUID_Service = "7f04f3f0-b665-11e3-a5e2-0800200c9a66";
    private static final String UUID_VolumeStep = "f9f84152-b667-11e3-a5e2-0800200c9a66";
    private static final String UUID_DeviceStatus = "2d417c80-b667-11e3-a5e2-0800200c9a66";
    /**
     * Bluetooth SIG 16-bit UUIDs in base-UUID form for the device information service, the
     * firmware and software revision strings, the battery service and the battery level.
     */
    private static final String UUID_ServiceInfo = "0000180a-0000-1000-8000-00805f9b34fb";
    private static final String UUID_FwVersion = "00002a26-0000-1000-8000-00805f9b34fb";
    private static final String UUID_SwVersion = "00002a28-0000-1000-8000-00805f9b34fb";
    private static final String UUID_ServiceBattery = "0000180f-0000-1000-8000-00805f9b34fb";
    private static final String UUID_Battery = "00002a19-0000-1000-8000-00805f9b34fb";
    /**
     * Request code given to startActivityForResult in turnOnBluetooth; the answer comes back to
     * the calling activity's onActivityResult.
     */
    private final static int REQUEST_ENABLE_BT = 1;
    /**
     * tryConnection holds from connect until the attempt succeeds, fails or times out;
     * tryReConnection takes its place during the one reconnection try after a failed first
     * attempt. While either is set, scan results are ignored and stopDiscovery does nothing.
     */
    private Boolean tryConnection = false;
    private Boolean tryReConnection = false;
    /**
     * Set only when the firmware-version read completes setup; until then onCharacteristicChanged
     * drops notifications and getDeviceConnected returns null.
     */
    private Boolean deviceConnected = false;
    /**
     * Values gathered by the setup reads and handed to the MyDevice that is built at the end of
     * the read chain.
     */
    private static int stepVolume;
    private static String btVersion, swVersion;
    private DeviceManagerCallback deviceManagerCallback;
    private DeviceInfo deviceInfo;
    private MyDevice mirDevice;
    private Context currContext;
    private Activity currActivity;
    /**
     * Written by the device-status read callback from bit 0x80 of byte 1 and polled by
     * isDeviceReady.
     */
    private boolean deviceReady;
    /**
     * Set by sendCommand so that the next device-status read also tests bit 0x40 of byte 1 and
     * calls testStopped when it is clear.
     */
    private boolean verifyCommand;
    /**
     * Devices already reported in the current scan, so each is reported once; null outside a scan,
     * which also makes onLeScan drop results.
     */
    private ArrayList<BluetoothDevice> devicesDiscoverd;


    /**
     * Only the first call, while bluetoothManager is still null, uses the context to fetch the
     * manager and the adapter; later calls ignore it. The adapter is null on hardware without
     * Bluetooth, and checkBluetooth and turnOnBluetooth test for that.
     */
    public static MyDeviceManager getInstance(Context context) {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        return ourInstance;
	}

	private MyDeviceManager() {
	}


//---------------------------------------------------------------------------------------
    public MyDevice getDeviceConnected() {

        // Returns null until a device has finished setup, even when a GATT link is already up.
        MyDevice myDevice = null;

        if (deviceConnected) {
            myDevice = mirDevice;
        }

        return myDevice;

    }

//---------------------------------------------------------------------------------------
    public void setDeviceManagerCallback(DeviceManagerCallback deviceManager_Callback) {

        // Every event for the app goes through this one listener; a new call replaces the previous
        // listener.
        deviceManagerCallback = deviceManager_Callback;

    }

    /**
     * Asks the user to enable Bluetooth only when the adapter is off or absent. The context must
     * be an Activity, or the cast throws ClassCastException, and nothing here waits for the
     * answer.
     */
    public void turnOnBluetooth(Context context) {

        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) context).startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

    }

//---------------------------------------------------------------------------------------
    public void connect(Context context, DeviceInfo device_Info) {

        // Ignored while an attempt or reconnection is pending, when checkBluetooth fails (it has
        // already reported why), or when device_Info is null; only the Bluetooth case reaches the
        // app.
        if (!tryConnection && !tryReConnection && checkBluetooth(context) && device_Info != null) {

            currContext = context;
            deviceInfo = device_Info;

            // Tears down any earlier link and clears both flags first; the 250 ms wait gives that
            // disconnect time to go through before the new attempt begins.
            disconnect();

            synchronized (this) {
                try {
                    this.wait(250);
                } catch (Exception e) {
                }
            }

            // Looked up by address alone, so the device need not have been found in a scan.
            bluetoothDevice = mBluetoothAdapter.getRemoteDevice(deviceInfo.getAddress());
            // Set before the old client is closed and the new one is created, so the GATT callback
            // sees a pending attempt from its first event.
            tryConnection = true;

            if (mBluetoothGatt != null) {
                // Closes the previous client so only one GATT connection is held at a time. Its
                // disconnect event may not have come yet and will not come now.
                if (deviceConnected) {
                    deviceConnected = false;
                    deviceManagerCallback.deviceDisconnected(mirDevice);
                }
                mBluetoothGatt.close();
            }
            // Posted after the old client is gone, whose disconnect event cancels the timeout.
            hTimeoutConnection.postDelayed(runTimeoutConnection, 12000); //12 segundos
            // Scanning runs alongside the attempt; onLeScan ignores results and stopDiscovery does
            // nothing until both flags are cleared.
            startDiscovery(context);
            // autoConnect false asks for a direct connection; the outcome arrives in
            // mGattCallback.onConnectionStateChange.
            mBluetoothGatt = bluetoothDevice.connectGatt(context, false, mGattCallback);
        }

    }

//---------------------------------------------------------------------------------------
    public void disconnect() {
        // The flags are cleared first so that stopDiscovery really stops the scan, and so that the
        // disconnect event that follows is not taken as a failed attempt. The catch also absorbs
        // the NullPointerException thrown when no client exists yet.
        resetConnectionFlags();

        stopDiscovery();

        try {
            mBluetoothGatt.disconnect();
        } catch (Exception Exc) {
        }

    }

//-----------------------------------------------------------
    private void resetConnectionFlags() {
        // Both flags must be false before stopDiscovery is called, because it does nothing while
        // either is set.
        tryConnection = false;
        tryReConnection = false;
        stopDiscovery();
    }

    /**
     * Shared end of a failed attempt: it cancels the pending timeout so that the same failure
     * cannot be reported a second time, then tells the app.
     */
    private void connectionFailed() {
        resetConnectionFlags();
        hTimeoutConnection.removeCallbacks(runTimeoutConnection);
        deviceManagerCallback.deviceConnectionFailed(deviceInfo);
    }

    public void requestCoarseLocationPermission(Context context, int permissionID) {

        // On Android 6.0 and later startDiscovery needs this permission before it scans; the
        // context must be an Activity, and the result goes to its permission callback with
        // permissionID.
        ActivityCompat.requestPermissions(
                ((Activity) context),
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                permissionID);

    }

//-----------------------------------------------------------------------------------
    public void startDiscovery(Context context) {

        // Kept for the GATT callback, which opens SharedPreferences through currContext when setup
        // completes.
        currContext = context;

        if (checkBluetooth(context)) {

            // The permission is checked at run time only from API 23 (M) on; if it is missing the
            // app is told through accessCoarseLocationPermissionRequired and no scan starts.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                    context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // A fresh list for each scan, so devices seen in an earlier scan are reported
                // again.
                devicesDiscoverd = new ArrayList<BluetoothDevice>();    //Lista vacia
                mBluetoothAdapter.startLeScan(leScanCallback);
            } else {
                deviceManagerCallback.accessCoarseLocationPermissionRequired();
            }

        }

    }

    public void stopDiscovery() {

        // While an attempt is pending, the scan and its list are kept. Clearing the list to null
        // makes late onLeScan results get dropped.
        if (!(tryConnection || tryReConnection)) {

            try {
                mBluetoothAdapter.stopLeScan(leScanCallback);
                devicesDiscoverd = null;
            } catch (Exception Exc) {
            }

        }

    }

    /**
     * Rebuilds the DeviceInfo saved after the last completed setup; it returns null when no
     * address was saved, and any missing field comes back as an empty string.
     */
    public DeviceInfo getLastConnectedDeviceInfo(Context context) {

        DeviceInfo devinfo = null;
        // The same file and keys that the firmware-version case of onCharacteristicRead writes;
        // mode 0 is MODE_PRIVATE.
        SharedPreferences myPreference = context.getSharedPreferences("com.spirometry.smartonesdk", 0);
        String address = myPreference.getString("address", "");

        if (!address.equals("")) {

            String name = myPreference.getString("name", "");
            String protocol = myPreference.getString("protocol", "");
            String serialNumber = myPreference.getString("serialNumber", "");
            String advertisementDataName = myPreference.getString("advertisementDataName", "");
            devinfo = new DeviceInfo(address, name, protocol, serialNumber, advertisementDataName);

        }

        return devinfo;

    }

    //--------------------------------------------------------------------------------------------------------------
    private boolean checkBluetooth(Context context) {

        // Returns true only with BLE hardware and an enabled adapter; each failing case calls back
        // once with its reason, so callers need not report it again.
        boolean bluetoothOK = false;

        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                bluetoothOK = true;
            } else {
                deviceManagerCallback.bluetoothIsPoweredOFF();
            }

        } else {
            deviceManagerCallback.bluetoothLowEnergieIsNotSupported();
        }

        return bluetoothOK;

    }

    /**
     * Does nothing if the device never reports ready within isDeviceReady's polling window.
     * Otherwise it writes the chosen command, waits 150 ms, then reads the status so that
     * onCharacteristicRead can check whether a test stopped.
     */
    protected void sendCommand(Command cod_command) {

        Log.i("Unity", "Start test send command: " + cod_command.toString());

        if (isDeviceReady()) {
            Log.i("Unity", "Device is ready");

            if (cod_command.equals(Command.cod_START_TEST)) {
//                   iniciar prueba
                byte[] command = hexStringToByteArray("0009FFFF0101000000000000000000000009");
                outData.setValue(command);
            } else if (cod_command.equals(Command.cod_STOP_TEST)) {
//                   parar prueba
                byte[] command = hexStringToByteArray("001BFFFF010000000000000000000000001A");
                outData.setValue(command);
            }
            mBluetoothGatt.writeCharacteristic(outData);
            // Set before the status read is requested, because the read callback checks the flag
            // and then clears it.
            verifyCommand = true;
            synchronized (this) {
                try {
                    this.wait(150);
                } catch (Exception exc) {
                }
            }
            mBluetoothGatt.readCharacteristic(deviceStatusCharacteristic);
        }

    }

    /**
     * Clears deviceReady, then up to 21 times requests a status read and waits 50 ms, returning
     * early once the read callback has set the flag. With conteo running from 1 to 21, it gives up
     * after about 150 + 21 × 50 = 1200 ms and returns false.
     */
    private boolean isDeviceReady() {

        boolean devReady = false;
        int conteo;
        synchronized (this) {
            try {
                this.wait(150);
            } catch (Exception exc) {
            }
        }

        // Cleared before polling so that a ready value left by an earlier read cannot count.
        deviceReady = false;
        conteo = 0;

        do {

            conteo++;
            mBluetoothGatt.readCharacteristic(deviceStatusCharacteristic);

            try {

                synchronized (this) {

                    this.wait(50);
                    if (deviceReady) {
                        devReady = deviceReady;
                        break;
                    }

                }

            } catch (Exception Exc) {
            }

        } while (conteo <= 20);

        devReady = deviceReady;

        return devReady;

    }

    /**
     * The value arrives later in the battery case of onCharacteristicRead, which passes it to the
     * connected MyDevice.
     */
    protected void readBatteryCharacteristic() {

        if (isDeviceReady()) {
            mBluetoothGatt.readCharacteristic(batteryLevelCharacteristic);
        }

    }

    // Receptor de peticion de Low-Energy (LE)
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        // Reports a device once per scan, and only when it has a name matching either pattern, no
        // attempt is pending and a scan list exists.
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            Log.d("deviceAddress", device.getAddress());

            if (device.getName() != null && !device.getName().isEmpty()) {
                Log.i("Unity", "MyDeviceManager --> onLeScan --> " + device.getName());
                // In the second pattern [*] is a character class, so it matches a literal asterisk
                // between the two parts.
                if (device.getName().matches("SO-004.*") || device.getName().matches("SO[*]004.*")) {
                    if (!tryConnection && !tryReConnection && devicesDiscoverd != null && !devicesDiscoverd.contains(device)) {

                        devicesDiscoverd.add(device);
                        Log.i("Unity", "ADDEDDDDDDDDDDDDDDDDD --> " + device.getName());
                        deviceManagerCallback.deviceDiscovered(new DeviceInfo(device.getAddress(), device.getName()));

                    }
                }
            }

        }

    };

    /**
     * Uppercase digits used by bytesToHex.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Reads pairs of hex digits, high nibble first: "0A1B" gives {0x0A, 0x1B}. An odd-length
     * string makes charAt throw on the last digit, and a non-hex digit yields Character.digit's
     * -1, which corrupts that byte.
     */
    private static byte[] hexStringToByteArray(String s) {

        int len = s.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {

            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }

        return data;

    }

    /**
     * Writes two uppercase digits per byte, masking with 0xFF so that negative bytes print
     * correctly: {0x0A, (byte) 0xF3} gives "0AF3". handleInDATA turns this output back into bytes
     * with hexStringToByteArray, so the two must stay inverse.
     */
    protected static String bytesToHex(byte[] bytes) {

        char[] hexChars = new char[bytes.length * 2];
        int v;

        for (int j = 0; j < bytes.length; j++) {

            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);

    }

//   Implementacion de comunicacion entre cliente/server por GATT
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // On connect it discovers services only for an attempt this class started. Any other state
        // counts as a disconnection: it reports a lost device, tries one reconnection after a
        // failed first attempt, or reports failure. The final removeCallbacks cancels the timeout
        // on every path except the reconnection, which returns early.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            Log.d("newState", Integer.toString(newState)+" status "+status +tryConnection+" "+tryReConnection );

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if(tryConnection||tryReConnection) {
                    gatt.discoverServices();
                }

            } else {

                if (deviceConnected) {

                    deviceConnected = false;
                    deviceManagerCallback.deviceDisconnected(mirDevice);
                    hTimeoutConnection.removeCallbacks(runTimeoutConnection);

                } else if (tryConnection) {

                    // A non-success status during the first attempt earns one retry on the same
                    // client; a clean disconnect during the attempt is a failure with no retry.
                    if (status != BluetoothGatt.GATT_SUCCESS) {

                        hTimeoutConnection.removeCallbacks(runTimeoutConnection);

                        if (mBluetoothGatt.connect()) {

                            // From here on tryConnection is false, so a second failure reaches the
                            // tryReConnection branch and ends in connectionFailed rather than
                            // another retry.
                            tryReConnection = true;
                            Log.d("TryReconnection", Boolean.toString(tryReConnection));
                            tryConnection = false;
                            hTimeoutConnection.postDelayed(runTimeoutConnection, 28000);
                            // keep the reconnection timeout scheduled
                            return;

                        } else {

                            connectionFailed();

                        }

                    } else {
                        connectionFailed();

                    }

                } else if (tryReConnection) {
                    connectionFailed();
                }

                hTimeoutConnection.removeCallbacks(runTimeoutConnection);

            }

        }

        // Drives the setup chain begun in onServicesDiscovered: step volume, then software
        // version, then firmware version, each case requesting the next read only after the
        // previous one has answered. The status and battery cases serve later reads made on
        // demand.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Verifica lectura de caracteristicas Bluetooth

            String current_UUID = characteristic.getUuid().toString();
            byte[] byteArray;

            switch (current_UUID) {

                case UUID_FwVersion:    // 00002a26-0000-1000-8000-00805f9b34fb

                    btVersion = characteristic.getStringValue(0);
                    Log.d("fwVersion", String.valueOf(btVersion));
                    boolean descriptorWritten = false;
                    // Enables notifications on every descriptor of inData. Only the result of the
                    // last descriptor write ends up in descriptorWritten, and that alone decides
                    // whether the connection counts as made.
                    List<BluetoothGattDescriptor> descriptors = inData.getDescriptors();

                    for (BluetoothGattDescriptor descriptor : descriptors) {

                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        descriptorWritten = mBluetoothGatt.writeDescriptor(descriptor);

                    }

                    // Built from the values gathered by the earlier reads, and replaced even when
                    // the descriptor write fails.
                    mirDevice = new MyDevice(deviceInfo, stepVolume, swVersion, btVersion);

                    if (descriptorWritten) {

                        // getLastConnectedDeviceInfo reads back what is saved here; commit writes
                        // synchronously.
                        SharedPreferences myPreference = currContext.getSharedPreferences("com.spirometry.smartonesdk", 0);
                        SharedPreferences.Editor myPreferenceEditor = myPreference.edit();
                        myPreferenceEditor.putString("address", deviceInfo.getAddress());
                        myPreferenceEditor.putString("name", deviceInfo.getName());
                        myPreferenceEditor.putString("protocol", deviceInfo.getProtocol());
                        myPreferenceEditor.putString("serialNumber", deviceInfo.getSerialNumber());
                        myPreferenceEditor.putString("advertisementDataName", deviceInfo.getAdvertisementDataName());
                        myPreferenceEditor.commit();

                        deviceConnected = true;

                        // The flags are cleared and the timeout cancelled before the app is told,
                        // so a timeout that fires now finds deviceConnected set and does nothing.
                        resetConnectionFlags();

                        hTimeoutConnection.removeCallbacks(runTimeoutConnection);

                        deviceManagerCallback.deviceConnected(mirDevice);
                        stopDiscovery();

                    } else {

                        connectionFailed();

                    }

                    break;

                case UUID_SwVersion:    // 00002a28-0000-1000-8000-00805f9b34fb
                    swVersion = characteristic.getStringValue(0);
                    mBluetoothGatt.readCharacteristic(fwVersionCharacteristic);
                    break;

                case UUID_VolumeStep:   // f9f84152-b667-11e3-a5e2-0800200c9a66

                    byteArray = characteristic.getValue();
                    // Masking reads the first byte as 0 to 255 instead of a signed value, so 0xC8
                    // gives 200.
                    stepVolume = byteArray[0] & 0xFF;
                    Log.d("StepVolume", String.valueOf(stepVolume));
                    mBluetoothGatt.readCharacteristic(swVersionCharacteristic);

                    break;

                // Bit 0x80 of byte 1 is the ready flag that isDeviceReady polls; a clear bit 0x01
                // in byte 0 is only logged.
                case UUID_DeviceStatus:   // 2d417c80-b667-11e3-a5e2-0800200c9a66
                    byteArray = characteristic.getValue();
                    if ((byteArray[0] & 0x0001) == 0) {
                        Log.d("DeviceProtEnabled",mirDevice.getDeviceInfo().getName()+ " " + mirDevice.getDeviceInfo().getSerialNumber());

                    }
                    synchronized (this) {
                        if ((byteArray[1] & 0x0080) != 0) {
                            deviceReady = true;

                        } else {
                            deviceReady = false;

                        }
                    }

                    // Only the read that sendCommand requests after a command tests bit 0x40;
                    // clearing the flag keeps the polling reads that follow from testing it.
                    if (verifyCommand) {

                        if ((byteArray[1] & 0x0040) == 0) {

                            mirDevice.testStopped();

                        }
                        verifyCommand = false;
                    }
                    break;

                case UUID_Battery:   // 00002a19-0000-1000-8000-00805f9b34fb
                    Log.d("DeviceBatteryLevel", Integer.toString(characteristic.getValue()[0]));
                    mirDevice.setBatteryLevel(characteristic.getValue()[0]);
                    break;

            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications that arrive during setup are dropped until deviceConnected is set.
            if (!deviceConnected) {
                return;
            }

            String current_UUID = characteristic.getUuid().toString();

            switch (current_UUID) {
                case UUID_In:   // 7d32c0f0-bef5-11e3-b1b6-0800200c9a66
                    // during a firmware update the response is handled by handleInDATA
                    if (_firmwareUpdateStatus == MyDevice.UpdateStatus.UpdateInProgress) {
                        // The bytes travel as hex text in a Bundle to the handler, which processes
                        // them on its own looper thread and turns them back into bytes.
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putString("inDATA", bytesToHex(characteristic.getValue()));
                        msg.setData(b);
                        handleInDATA.sendMessage(msg);
                    } else {
                        // Outside an update every notification from the input characteristic goes
                        // to Parser along with the connected MyDevice.
                        Parser.parseData(mirDevice, characteristic.getValue());

                      }

                    break;
            }

        }

        // Stores the characteristics of the communication, device information and battery
        // services; the communication-service branch also starts the read chain. A failed
        // discovery ends the attempt through connectionFailed.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {

                List<BluetoothGattService> services = gatt.getServices();

                for (BluetoothGattService s : services) {

                    String current_UUID = s.getUuid().toString();
                    List<BluetoothGattCharacteristic> characteristics;

                    // Only this branch starts the setup reads, so a device without this service
                    // never finishes setup and is left to the connection timeout.
                    if (current_UUID.equals(UUID_Service)) {

                        comService = s;

                        try {
                            synchronized (this) {
                                this.wait(100);
                            }
                        } catch (InterruptedException exception) {
                            exception.printStackTrace();
                        }
                        characteristics = comService.getCharacteristics();

                        for (BluetoothGattCharacteristic c : characteristics) {

                            if (c.getUuid().toString().equals(UUID_Out)) {
                                outData = c;
                            }

                            if (c.getUuid().toString().equals(UUID_In)) {
                                inData = c;
                            }

                            if (c.getUuid().toString().equals(UUID_VolumeStep)) {
                                stepVolumeCharacteristic = c;
                            }

                            if (c.getUuid().toString().equals(UUID_DeviceStatus)) {
                                deviceStatusCharacteristic = c;
                            }

                        }

                        // Turns on notification delivery on the client side only; the descriptor
                        // writes that enable it on the device follow once the firmware version has
                        // been read.
                        mBluetoothGatt.setCharacteristicNotification(inData, true);
                        // First read of the chain that onCharacteristicRead continues.
                        mBluetoothGatt.readCharacteristic(stepVolumeCharacteristic);

                        try {
                            synchronized (this) {
                                this.wait(100);
                            }
                        } catch (InterruptedException exception) {
                            exception.printStackTrace();
                        }

                        if (comService == null) {
                            tryConnection = false;
                            deviceManagerCallback.deviceConnectionFailed(deviceInfo);
                        }

                    }

                    // These references are used by the SwVersion and VolumeStep steps of the read
                    // chain.
                    if (current_UUID.equals(UUID_ServiceInfo)) {

                        characteristics = s.getCharacteristics();

                        for (BluetoothGattCharacteristic c : characteristics) {

                            if (c.getUuid().toString().equals(UUID_FwVersion)) {
                                fwVersionCharacteristic = c;
                            }

                            if (c.getUuid().toString().equals(UUID_SwVersion)) {
                                swVersionCharacteristic = c;
                            }

                        }

                    }

                    // Used later by readBatteryCharacteristic.
                    if (current_UUID.equals(UUID_ServiceBattery)) {

                        characteristics = s.getCharacteristics();

                        for (BluetoothGattCharacteristic c : characteristics) {

                            if (c.getUuid().toString().equals(UUID_Battery)) {
                                batteryLevelCharacteristic = c;

                            }
                        }

                    }

                }

            } else {
                connectionFailed();

            }

        }

    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the singleton.
     * connect posts runTimeoutConnection for 12 s and the reconnection for 28 s, and each success
     * or failure path removes it.
     */
    private Handler hTimeoutConnection = new Handler();
    private Runnable runTimeoutConnection = new Runnable() {

        // Reports failure only while an attempt or reconnection is still pending and no device is
        // connected. disconnect() clears both flags, ends the scan and cancels the client's
        // pending connection, so that it cannot connect later unused.
        public void run() {

            if (!deviceConnected && (tryConnection || tryReConnection)) {

                deviceManagerCallback.deviceConnectionFailed(deviceInfo);
                tryConnection = false;
                stopDiscovery();
                disconnect();

            }

        }

    };
    // ============================================================================================
    // Firmware Update Code

    protected enum Command {
        cod_START_TEST, cod_STOP_TEST
    }

    /**
     * Reply kinds decided by getAckType: byte 0 is 0x06 (ASCII ACK) or 0x15 (ASCII NAK), and byte
     * 1 picks page header (0x00), chunk (0xFF) or page (0x06). Anything else, or a bad checksum,
     * is DiscardedMessage.
     */
    enum AckType {
        ChunkACK, ChunkNAK, PageACK, PageNAK, PageHeaderACK, PageHeaderNAK, DiscardedMessage
    }

    /**
     * Null until the first setFirmwareUpdateData; onCharacteristicChanged compares it with
     * UpdateInProgress to route notifications.
     */
    MyDevice.UpdateStatus _firmwareUpdateStatus;

    /**
     * The image padded to whole 128-byte pages, sent as 16-byte chunks, eight to a page.
     */
    byte[] firmwareUpdateData;

    /**
     * Offset of the chunk most recently sent; it starts at -16 so that the first getNextFrame
     * lands on 0.
     */
    Integer firmwareUpdateDataCursor;

    /**
     * chunkRetries counts page-header and chunk NAKs, pageRetries counts page NAKs; each is reset
     * by its matching ACK.
     */
    Integer chunkRetries, pageRetries;

    Handler hStartUpdateTimeOut = new Handler();

    /**
     * Posted for 7 s by startSoftwareUpdateProcedure; only a ChunkACK or a new start cancels it,
     * so any other first reply still leaves it to report an error.
     */
    Runnable rStartUpdateTimeOut = new Runnable() {

        public void run() {

            _firmwareUpdateStatus = MyDevice.UpdateStatus.UpdateError;

            mirDevice.sofwareUpdateProgress(0.0f, _firmwareUpdateStatus,
                    "Update start timed out");

        }

    };

    Handler hAckTimeOut = new Handler();

    /**
     * Re-posted for 5 s after each accepted reply while the update runs; if it fires, no valid
     * reply came in time, so it writes the abort frame and reports an error at the current
     * progress.
     */
    Runnable rAckTimeOut = new Runnable() {

        public void run() {
            // no acknowledgement received: abort the transfer
            byte[] message = updateTimedOut();

            outData.setValue(message);
            mBluetoothGatt.writeCharacteristic(outData);

            _firmwareUpdateStatus = MyDevice.UpdateStatus.UpdateError; //Error

            mirDevice.sofwareUpdateProgress(getFirmwareUpdateProgress(), _firmwareUpdateStatus,
                    "Comunication timed out");

        }

    };

    /**
     * Handles one device reply per message: decodes it, picks the next frame, writes it, then
     * reports progress to the connected MyDevice. On devices older than Lollipop it waits 150 ms
     * before writing.
     */
    Handler handleInDATA = new Handler() {

        public void handleMessage(Message msg) {

            Bundle b;
            String strInDATA;
            byte[] inDATA, message;
            boolean commandSend;
            int contador;

            b = msg.getData();
            strInDATA = b.getString("inDATA");
            inDATA = hexStringToByteArray(strInDATA);
            message = getFrameByParsingResponse(inDATA);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    synchronized (this) {
                        this.wait(150);
                    }
                } catch (Exception Exc) {
                }

            }

            // A null frame means nothing is written: the reply was discarded, the retries are used
            // up, or getNextFrame reached the end.
            if (message != null) {

                outData.setValue(message);
                contador = 0;

                // retry the write until the stack accepts it
                do {

                    // Up to 501 attempts about 1 ms apart, as contador runs from 1 to 501 before
                    // the loop ends.
                    contador++;
                    commandSend = mBluetoothGatt.writeCharacteristic(outData);

                    if (commandSend) {
                        break;
                    }

                    try {
                        synchronized (this) {
                            this.wait(1);
                        }
                    } catch (Exception Exc) {
                    }

                } while (contador <= 500);

            }

            float progress = getFirmwareUpdateProgress();

            Log.d(_firmwareUpdateStatus.toString(), progress + "% ");
            // After the final ack it waits, writes a closing command, waits 350 ms for that write
            // to go out, then disconnects.
            if (_firmwareUpdateStatus == MyDevice.UpdateStatus.UpdateComplete) {

                try {
                    synchronized (this) {
                        this.wait(150);
                    }
                } catch (Exception Exc) {
                }

                message = hexStringToByteArray("00B21234560000000000000000000000004E");
                outData.setValue(message);
                mBluetoothGatt.writeCharacteristic(outData);

                try {
                    synchronized (this) {
                        this.wait(350);
                    }
                } catch (Exception Exc) {
                }

                disconnect();

            }

            // Reported after every reply, discarded ones included, with an empty message.
            mirDevice.sofwareUpdateProgress(progress, _firmwareUpdateStatus, "");

        }

    };

    /**
     * Runs only with a connected device and non-null data. It clears timeouts left from an earlier
     * update, prepares the padded image and the cursor, writes the start command, and leaves the
     * device's reply to handleInDATA.
     */
    protected void startSoftwareUpdateProcedure(byte[] updateData) {

        if (deviceConnected && updateData != null) {

            hStartUpdateTimeOut.removeCallbacks(rStartUpdateTimeOut);
            hAckTimeOut.removeCallbacks(rAckTimeOut);

            synchronized (this) {
                try {
                    this.wait(150);
                } catch (Exception exc) {
                }
            }

            // The status becomes UpdateInProgress here, before the command is written, so the
            // reply is routed to handleInDATA rather than Parser.
            setFirmwareUpdateData(updateData);
            byte[] message = hexStringToByteArray("00801234560000000000000000000000001C");
            outData.setValue(message);
            mBluetoothGatt.writeCharacteristic(outData);
            hStartUpdateTimeOut.postDelayed(rStartUpdateTimeOut, 7000); // 7 segundos
        }
    }

    /**
     * A 300-byte image leaves 44 bytes in its last page, so 84 bytes of 0xFF are appended, giving
     * 384 bytes or three pages; a 256-byte image is used as it is.
     */
    void setFirmwareUpdateData(byte[] data) {
        // pad the last page up to 128 bytes with 0xFF
        int restDataLength = data.length % 128, refillBytes, i;
        ByteArrayOutputStream newFirmwareData;
        byte[] refill;

        if (restDataLength != 0) {

            refillBytes = 128 - restDataLength;
            newFirmwareData = new ByteArrayOutputStream();

            try {
                newFirmwareData.write(data);
            } catch (Exception Exc) {
                Log.d("setFirmwareUpdateData", Exc.getMessage());
            }

            refill = new byte[refillBytes];

            for (i = 0; i < refillBytes; i++) {
                refill[i] = (byte) 0xFF;
            }

            try {
                newFirmwareData.write(refill);
            } catch (Exception Exc) {
                Log.d("setFirmwareUpdateData2", Exc.getMessage());
            }

            firmwareUpdateData = newFirmwareData.toByteArray();

        } else {
            firmwareUpdateData = data;
        }

        // Resets the cursor and both retry counters, so every update starts from page 0.
        firmwareUpdateDataCursor = -16;
        chunkRetries = 0;
        pageRetries = 0;
        _firmwareUpdateStatus = MyDevice.UpdateStatus.UpdateInProgress;

    }

    /**
     * Advances by one chunk. For a 256-byte image, cursors 0 and 128 return page headers, whose
     * first chunks are sent by getCurrentFrame after the header ACK. Cursors 16–112 and 144–240
     * return chunks, 256 returns the end frame, and the call after that marks the update complete
     * and returns null. An empty image goes straight to the end frame.
     */
    byte[] getNextFrame() {

        int firmwareLength = firmwareUpdateData.length;
        byte[] nextFrame;

        if (firmwareUpdateDataCursor < firmwareLength) {

            firmwareUpdateDataCursor = firmwareUpdateDataCursor + 16;

            // a new page starts with its header
            if ((firmwareUpdateDataCursor % 128 == 0) && (firmwareUpdateDataCursor != firmwareLength)) {
                nextFrame = getHeaderForCurrentPage();
            } else {
                nextFrame = getCurrentFrame();
            }

        } else {

            _firmwareUpdateStatus = MyDevice.UpdateStatus.UpdateComplete;
            nextFrame = null;
        }

        return nextFrame;
    }

    /**
     * Builds an 18-byte chunk: byte 0 holds the chunk's 1-based place in its page, bytes 1–16 the
     * data and byte 17 the checksum. At cursor 144, on page 1, the place is (144 − 128) / 16 + 1 =
     * 2. A cursor at or past the end yields the end frame instead.
     */
    byte[] getCurrentFrame() {

        int pageNumber = firmwareUpdateDataCursor / 128;
        int totalDataLength = firmwareUpdateData.length;
        int sequenceNumber, i, j;
        byte[] currentFrame = new byte[18];

        if (firmwareUpdateDataCursor < totalDataLength) {

            sequenceNumber = ((firmwareUpdateDataCursor - (pageNumber * 128)) / 16) + 1;
            currentFrame[0] = (byte) sequenceNumber;

            for (i = 1, j = firmwareUpdateDataCursor; i <= 16; i++, j++) {
                currentFrame[i] = firmwareUpdateData[j];
            }

            currentFrame = appendChecksumToFrame(currentFrame);

        } else {
            currentFrame = getTransferEndFrame();
        }

        return currentFrame;
    }

    /**
     * Fixed frame with 10 and 4 in the first two bytes and 0xFF after them; appendChecksumToFrame
     * overwrites the last 0xFF.
     */
    byte[] getTransferEndFrame() {

        byte[] transferEndFrame = new byte[18];
        int i;

        transferEndFrame[0] = 10;
        transferEndFrame[1] = 4;

        for (i = 2; i < 18; i++) {
            transferEndFrame[i] = (byte) 0xFF;
        }

        transferEndFrame = appendChecksumToFrame(transferEndFrame);

        return transferEndFrame;
    }

    /**
     * Marks the update as failed and returns the abort frame for rAckTimeOut to write.
     */
    byte[] updateTimedOut() {

        _firmwareUpdateStatus = MyDevice.UpdateStatus.UpdateError;

        return getTransferAbortFrame();
    }

    /**
     * Byte 0 is 11 and the rest is 0xFF until the checksum replaces byte 17.
     */
    byte[] getTransferAbortFrame() {

        byte[] transferAbortFrame = new byte[18];
        int i;

        transferAbortFrame[0] = 11;

        for (i = 1; i < 18; i++) {
            transferAbortFrame[i] = (byte) 0xFF;
        }

        transferAbortFrame = appendChecksumToFrame(transferAbortFrame);

        return transferAbortFrame;

    }

    /**
     * XORs every byte except the last and stores the result in the last byte, changing the array
     * in place and returning it. For {0x01, 0x02, 0x04, x} the last byte becomes 0x07.
     */
    byte[] appendChecksumToFrame(byte[] message) {

        byte cks = 0;

        for (int i = 0; i < message.length - 1; i++) {

            cks = (byte) (cks ^ message[i]);

        }

        message[message.length - 1] = cks;

        return message;

    }

    /**
     * Recomputes the same XOR checksum over all but the last byte; on a mismatch the reply is
     * discarded before bytes 0 and 1 are examined.
     */
    AckType getAckType(byte[] message) {

        byte cks = 0;

        for (int i = 0; i < (message.length - 1); i++) {

            cks = (byte) (cks ^ message[i]);

        }

        if (cks != message[message.length - 1]) {
            return AckType.DiscardedMessage;
        }

        switch (message[0]) {

            case (byte) 0x06:

                switch (message[1]) {

                    case (byte) 0x00:
                        return AckType.PageHeaderACK;

                    case (byte) 0xFF:
                        return AckType.ChunkACK;

                    case (byte) 0x06:
                        return AckType.PageACK;

                    default:
                        return AckType.DiscardedMessage;
                }

            case (byte) 0x15:
                switch (message[1]) {

                    case (byte) 0x00:
                        return AckType.PageHeaderNAK;

                    case (byte) 0xFF:
                        return AckType.ChunkNAK;

                    case (byte) 0x06:
                        return AckType.PageNAK;

                    default:
                        return AckType.DiscardedMessage;
                }

            default:
                return AckType.DiscardedMessage;
        }

    }

    /**
     * Any valid reply cancels the pending ack timeout; a new one is posted at the end only while
     * the update is still in progress, so completion or an error leaves none. With post-increment,
     * counts 0 to 4 allow five resends, and the sixth NAK in a row sets UpdateError and returns
     * null.
     */
    byte[] getFrameByParsingResponse(byte[] response) {

        byte[] currentFrame = null;
        AckType ackType = getAckType(response);

        if (ackType != AckType.DiscardedMessage) {
            hAckTimeOut.removeCallbacks(rAckTimeOut);
        }

        switch (ackType) {

            case PageHeaderACK: // header accepted: send the first chunk of the page
                chunkRetries = 0;
                currentFrame = getCurrentFrame();
                break;

            // Moves on like ChunkACK but resets the page count; from a page's last chunk at offset
            // 112, getNextFrame moves to 128 and returns the next header.
            case PageACK:
                pageRetries = 0;
                currentFrame = getNextFrame();
                break;

            case ChunkACK:
                chunkRetries = 0;
                currentFrame = getNextFrame();
                // The only place the start timeout is cancelled; from the initial cursor of -16,
                // getNextFrame returns page 0's header.
                hStartUpdateTimeOut.removeCallbacks(rStartUpdateTimeOut);
                break;

            // Header NAKs share chunkRetries with chunk NAKs.
            case PageHeaderNAK:
                if ((chunkRetries++) < 5) {

                    currentFrame = restartPage();
                } else {
                    _firmwareUpdateStatus = MyDevice.UpdateStatus.UpdateError;
                }

                break;

            case PageNAK:
                if ((pageRetries++) < 5) {

                    currentFrame = restartPage();
                } else {
                    _firmwareUpdateStatus = MyDevice.UpdateStatus.UpdateError;

                }
                break;

            case ChunkNAK:
                if ((chunkRetries++) < 5) {

                    currentFrame = getCurrentFrame();
                } else {
                    _firmwareUpdateStatus = MyDevice.UpdateStatus.UpdateError;
                }

                break;

            default:
                break;

        }

        if ((ackType != AckType.DiscardedMessage) &&
                (_firmwareUpdateStatus == MyDevice.UpdateStatus.UpdateInProgress)) {
            hAckTimeOut.postDelayed(rAckTimeOut, 5000);

        }
        return currentFrame;

    }

    /**
     * Header for the page that holds the cursor: byte 0 is 9, bytes 1–2 the page CRC high byte
     * then low byte, byte 3 is 1, byte 4 a block number, byte 5 its complement to 255, 0xFF
     * through byte 16, and the checksum in byte 17.
     */
    byte[] getHeaderForCurrentPage() {

        int pageNumber = firmwareUpdateDataCursor / 128, crc;
        byte blockNumber;
        byte[] header = new byte[18];

        crc = getCRCForPage(pageNumber);

        // Block numbers count from 1 and wrap: page 0 gives 1, page 254 gives 255 (0xFF, so byte 5
        // becomes 0x00), page 255 gives 0 and page 256 gives 1.
        if (pageNumber < 255) {
            blockNumber = (byte) ((pageNumber % 255) + 1);
        } else {
            blockNumber = (byte) (pageNumber % 255);
        }

        header[0] = 9;
        header[1] = (byte) ((crc >> 8) & 0xffff);
        header[2] = (byte) (crc & 0xff);
        header[3] = 1;
        header[4] = blockNumber;
        header[5] = (byte) (255 - blockNumber);

        for (int i = 6; i < 17; i++) {
            header[i] = (byte) 0xFF;
        }

        header = appendChecksumToFrame(header);

        return header;

    }

    /**
     * Percentage to one decimal: a cursor before the first chunk counts as 0, and one at or past
     * the end gives 100. For cursor 16 of 256 bytes, round(16000 / 256) = round(62.5) = 63, so
     * 6.3.
     */
    float getFirmwareUpdateProgress() {

        float currentProgress;

        float length = firmwareUpdateData.length;
        float cursor = (firmwareUpdateDataCursor >= 0) ? firmwareUpdateDataCursor : 0.0f;

        if (cursor >= length) {
            currentProgress = 100.0f;
        } else {
            currentProgress = (float) (Math.round((100 * cursor * 10) / length)) / 10;
        }

        return currentProgress;

    }

    /**
     * CRC over the 128 bytes that start at pageNumber × 128; a page beyond the image returns
     * 0xFFFF. setFirmwareUpdateData pads the image to whole pages, so any page in range is
     * complete.
     */
    int getCRCForPage(int pageNumber) {

        int crc, length;
        byte[] pageData;

        crc = 0;
        length = pageNumber * 128;
        pageData = new byte[128];

        if (pageNumber >= (firmwareUpdateData.length / 128)) {
            return 0xFFFF;
        }

        for (int i = 0, j = length; i < 128; i++, j++) {
            pageData[i] = firmwareUpdateData[j];
        }

        for (int i = 0; i < pageData.length; i++) {

            // CRC-16 CCITT, byte-wise update, initial value 0
            crc = (((crc & 0xffff) << 8) | ((crc & 0xffff) >> 8)) & 0xffff;
            crc = crc ^ (pageData[i] & 0xff);
            crc = crc ^ ((crc & 0xff) >> 4);
            crc = crc ^ (((crc & 0xff) << 8) << 4) & 0xffff;
            crc = crc ^ (((crc & 0xff) << 4) << 1) & 0xffff;

        }

        return crc;

    }

    /**
     * Rewinds the cursor to the first byte of its page and returns that page's header, so the
     * whole page is sent again after the header ACK; a cursor of 176 rewinds to 128.
     */
    byte[] restartPage() {

        int pageNumber = firmwareUpdateDataCursor / 128;

        firmwareUpdateDataCursor = (pageNumber * 128);

        return getHeaderForCurrentPage();

    }

}
