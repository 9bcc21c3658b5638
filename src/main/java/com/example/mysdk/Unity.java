/*
 * Wraps a device manager in a singleton whose static entry points forward to one shared instance.
 * Calls are expected in order: initialize, scan, createConnection once devices are reported, then
 * begin with patient data. The device manager callback fills the shared device list and sets or
 * clears the current device. During a test the device callback turns flow samples and results into
 * values from the Patient built in startTest and hands them to the host's callback.
 */
package com.example.mysdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Simple SDK class for unity to integrate
 **/
public class Unity {

    MyDeviceManager deviceManager;
    MyDevice currDevice;
    DeviceInfo discoveredDeviceInfo;
    /**
     * Discovered devices in arrival order without duplicates; it stays null until init runs, and
     * both startScan and connect read it.
     */
    ArrayList<DeviceInfo> deviceInfoArray;
    Context context;
    Patient patient;
    /**
     * Percentages computed from the latest flow sample; set back to 1.0 whenever a test restarts
     * or stops.
     */
    Float predictedPercentageOfTarget;
    Float actualPercentageOfTarget;
    /**
     * Both codes are filled in resultsUpdated: the raw code comes from the device results, the
     * message code from the patient's mapping of those results.
     */
    int qualityMsgCode;
    int qualityRawCode;
    /**
     * Human-readable summary of the last results, in litres per minute and litres.
     */
    String result;
    MyDeviceCallback myDeviceCallback;
    DeviceFoundListener deviceFoundListener;
    DeviceConnectedListener deviceConnectedListener;
    ConnectionLostListener connectionLostListener;
    PatientTargetsListener patientTargetsListener;

    /**
     * Request code passed when asking for coarse location and matched again in
     * onRequestPermissionsResult to restart discovery.
     */
    final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    /**
     * Created eagerly when the class loads; every static entry point forwards to this one object.
     */
    private static Unity instance = new Unity();

    public void Unity() {
    }

    /**
     * Must run before scan, createConnection or begin, since it creates the device list and
     * obtains the device manager they use.
     */
    public static void initialize(Context context,
                                  MyDeviceCallback myDeviceCallback,
                                  DeviceFoundListener deviceFoundListener,
                                  DeviceConnectedListener deviceConnectedListener,
                                  ConnectionLostListener connectionLostListener,
                                  PatientTargetsListener patientTargetsListener) {
        instance.init(context, myDeviceCallback, deviceFoundListener, deviceConnectedListener, connectionLostListener, patientTargetsListener);
    }

    public void init(Context context,
                     MyDeviceCallback myDeviceCallback,
                     DeviceFoundListener deviceFoundListener,
                     DeviceConnectedListener deviceConnectedListener,
                     ConnectionLostListener connectionLostListener,
                     PatientTargetsListener patientTargetsListener) {

        Log.i("Unity", "Inittttt");

        this.context = context;
        this.myDeviceCallback = myDeviceCallback;
        this.deviceFoundListener = deviceFoundListener;
        this.deviceConnectedListener = deviceConnectedListener;
        this.connectionLostListener = connectionLostListener;
        this.patientTargetsListener = patientTargetsListener;
        // The callback field is already set by its initializer during construction, so it is
        // non-null when registered here.
        deviceManager = MyDeviceManager.getInstance(context);
        deviceManager.setDeviceManagerCallback(deviceManagerCallback);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, -40);

        deviceInfoArray = new ArrayList<>();

        Log.i("Unity", "Finished init");
    }

    public void startScan() {
        Log.i("Unity", "Start scan");
        deviceInfoArray.clear();

        deviceManager.startDiscovery(context);
        Log.i("Unity", "Finished scan");
    }

    public static void scan() {
        instance.startScan();
    }

    private String[] getDeviceNames() {
        String[] devices = new String[deviceInfoArray.size()];

        for (int i = 0; i < deviceInfoArray.size(); i++) {
            DeviceInfo d = deviceInfoArray.get(i);
            devices[i] = d.getAdvertisementDataName();
        }

        return devices;
    }

    /* Connects to the first scanned device whose name starts with "SO-004" */
    public void connect() {
        Log.i("Unity", "Try connect");

        if (deviceInfoArray == null || deviceInfoArray.size() == 0) {
            Log.i("Unity", "No devices found by scan ");
        } else {
            for (int i = 0; i < deviceInfoArray.size(); i++) {
                Log.i("Unity", "---> " + deviceInfoArray.get(i).getAdvertisementDataName());
            }
        }

        // Only one connection request is made; its outcome arrives later through deviceConnected
        // or deviceConnectionFailed, not through this method.
        for (int i = 0; i < deviceInfoArray.size(); i++) {
            DeviceInfo d = deviceInfoArray.get(i);
            if (d.getAdvertisementDataName().startsWith("SO-004")) {
                deviceManager.connect(context, d);
                Log.i("Unity", "Connected succesfully");
                return;
            }
        }

        Log.i("Unity", "Could not connect");
    }

    public static void createConnection() {
        instance.connect();
    }

    public void startTest(String birthdate, float heightCm, float weightKg, int gender, int ethnicity) {
        Log.i("Unity", "Patient String Format Birthdate -----> " + birthdate);
        Log.i("Unity", "Patient height -----> " + heightCm);
        Log.i("Unity", "Patient weight -----> " + weightKg);
        Log.i("Unity", "Patient gender -----> " + gender);
        Log.i("Unity", "Patient ethnicity -----> " + ethnicity);

        // Expects month-day-year with dashes, so "07-15-1980" parses to 15 July 1980; on a
        // ParseException the trace is printed and date stays null, which is passed to Patient as
        // is.
        SimpleDateFormat formattazione = new SimpleDateFormat("MM-dd-yyyy");
        Date date = null;
        try {
            date = formattazione.parse(birthdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Log.i("Unity", "Patient Date Format Birthdate -----> " + date);

        patient = new Patient(date, heightCm, weightKg, gender, ethnicity);

        Log.i("Unity", "Patient FEV1 Target -----> " + patient.getFev1Predicted_L());
        Log.i("Unity", "Patient PEF Target -----> " + patient.getPefPredicted_Lm());

        Log.i("Unity", "Start test");
        Log.i("Unity", "current device: " + currDevice);

        // Targets go to the listener before the connection check, so the host receives them even
        // when no device is connected.
        patientTargetsListener.listen(patient.getPefPredicted_Lm(), patient.getFev1Predicted_L());

        // The device callback is set again before starting so flow and result events for this test
        // reach deviceCallback.
        if (currDevice != null) {
            Log.i("Unity", "set callback to listen values");
            currDevice.setDeviceCallback(deviceCallback);
            currDevice.startTest(context);
        }
    }

    public static void begin(String birthdate, float heightCm, float weightKg, int gender, int ethnicity) {
        instance.startTest(birthdate, heightCm, weightKg, gender, ethnicity);
    }

    DeviceManagerCallback deviceManagerCallback = new DeviceManagerCallback() {
        @Override
        public void deviceDiscovered(DeviceInfo deviceInfo) {
            discoveredDeviceInfo = deviceInfo;

            // The listener hears only about devices not already in the list, so repeated
            // advertisements of one device are reported once.
            if (!deviceInfoArray.contains(discoveredDeviceInfo)) {
                deviceInfoArray.add(discoveredDeviceInfo);
                deviceFoundListener.listen(discoveredDeviceInfo.getName());
            }
            // The posted runnable reads discoveredDeviceInfo when it runs, so it adds whichever
            // device was reported last by then.
            handleUpdateListScan.post(runUpdateListScan);
        }

        @Override
        public void deviceConnected(MyDevice device) {
            currDevice = device;
            currDevice.setDeviceCallback(deviceCallback);
            // The name sent is that of the most recently discovered device, read from the shared
            // field rather than from the connected device.
            deviceConnectedListener.listen(discoveredDeviceInfo.getName());
        }

        @Override
        public void deviceDisconnected(MyDevice device) {
            currDevice = null;
            connectionLostListener.listen(discoveredDeviceInfo.getName());
        }

        @Override
        public void deviceConnectionFailed(DeviceInfo deviceInfo) {
            currDevice = null;
        }

        @Override
        public void bluetoothLowEnergieIsNotSupported() {

        }

        @Override
        public void bluetoothIsPoweredOFF() {
            deviceManager.turnOnBluetooth(context);
        }

        @Override
        public void accessCoarseLocationPermissionRequired() {
            deviceManager.requestCoarseLocationPermission(context, PERMISSION_REQUEST_COARSE_LOCATION);
        }
    };

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                // Discovery restarts only when at least one result exists and the first one is a
                // grant; a denial or an empty result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    deviceManager.startDiscovery(context);
                }
            }
        }
    }

    DeviceCallback deviceCallback = new DeviceCallback() {
        @Override
        public void flowUpdated(MyDevice device, float flow, int stepVolume, boolean isFirstPackage) {
            // Reads the patient created by startTest; both percentages are forwarded together on
            // each sample.
            predictedPercentageOfTarget = patient.predictedPercentageOfTargetWithFlow(flow, stepVolume, isFirstPackage);
            actualPercentageOfTarget = patient.actualPercentageOfTargetWithFlow(flow, stepVolume, isFirstPackage);
            myDeviceCallback.listenFlowUpdated(predictedPercentageOfTarget, actualPercentageOfTarget);
        }

        @Override
        public void resultsUpdated(Results results) {
            // Converts centilitres per second to litres per minute: 1000 cL/s times 60 is 60000,
            // divided by 100 gives 600 L/m.
            String pef = String.valueOf((results.getPef_cLs() * 60) / 100);
            // Centilitres to litres, so 350 cL becomes 3.5.
            String fev = String.valueOf(results.getFev1_cL() / 100.0f);
            result = "PEF: " + pef + " " + "L/m" + " | " + "FEV1" + ": " + fev + " " + "L";
            qualityRawCode = results.getQualityCode();
            qualityMsgCode = patient.getQualityMessage(results);
            // The host receives the raw centilitre values, not the converted figures in result.
            myDeviceCallback.listenResultsUpdated(results.getPef_cLs(), results.getFev1_cL(), qualityRawCode, qualityMsgCode);
        }

        @Override
        public void testRestarted(MyDevice device) {

            predictedPercentageOfTarget = 1.0f;
            actualPercentageOfTarget = 1.0f;
        }

        @Override
        public void testStopped(MyDevice device) {

            predictedPercentageOfTarget = 1.0f;
            actualPercentageOfTarget = 1.0f;
        }

        @Override
        public void softwareUpdateProgress(float progress, MyDevice.UpdateStatus status, String error) {

        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the singleton, so
     * posted runnables run on that thread.
     */
    Handler handleUpdateListScan = new Handler();

    Runnable runUpdateListScan = new Runnable() {
        @Override
        public void run() {
            if (!deviceInfoArray.contains(discoveredDeviceInfo)) deviceInfoArray.add(discoveredDeviceInfo);
        }
    };
}
