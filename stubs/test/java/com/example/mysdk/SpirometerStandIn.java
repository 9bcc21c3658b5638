// Stand-in for the Bluetooth LE spirometer, which cannot be had here: it plays the device's side on Robolectric's Bluetooth shadows.
package com.example.mysdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class SpirometerStandIn {

    static final UUID COM = uuid("7f04f3f0-b665-11e3-a5e2-0800200c9a66"), OUT = uuid("92b403f0-b665-11e3-a5e2-0800200c9a66"),
            IN = uuid("7d32c0f0-bef5-11e3-b1b6-0800200c9a66"), VOLUME_STEP = uuid("f9f84152-b667-11e3-a5e2-0800200c9a66"),
            STATUS = uuid("2d417c80-b667-11e3-a5e2-0800200c9a66"), INFO = uuid("0000180a-0000-1000-8000-00805f9b34fb"),
            FIRMWARE = uuid("00002a26-0000-1000-8000-00805f9b34fb"), SOFTWARE = uuid("00002a28-0000-1000-8000-00805f9b34fb"),
            BATTERY_SERVICE = uuid("0000180f-0000-1000-8000-00805f9b34fb"), BATTERY = uuid("00002a19-0000-1000-8000-00805f9b34fb"),
            CLIENT_CONFIGURATION = uuid("00002902-0000-1000-8000-00805f9b34fb");
    static final int QUALITY_DROP50 = 32;

    final String name, address;
    final BluetoothDevice device;
    /** Set to answer every update frame with its NAK. */
    boolean nak;
    /** The pages of a firmware update, as checked and accepted. */
    final ByteArrayOutputStream image = new ByteArrayOutputStream();

    private final int volumeStep;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final BluetoothGattCharacteristic in, status;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable blow = this::runBlow;
    private BluetoothGatt gatt;
    private BluetoothGattCallback sdk;
    private boolean notifying, running, updating;
    private int pef_cLs, fvc_cL, pageCrc;
    private final byte[] page = new byte[128];

    /**
     * A device advertising as name at address, whose volume step is volumeStep tenths of a cL.
     */
    public SpirometerStandIn(String name, String address, int volumeStep, String firmware, String software, int battery) {
        this.name = name;
        this.address = address;
        this.volumeStep = volumeStep;
        // Services in the device's handle order: information and battery before the com service,
        // whose reads the SDK starts while it is still listing them.
        BluetoothGattService info = service(INFO, 1), batteryService = service(BATTERY_SERVICE, 2), com = service(COM, 3);
        characteristic(info, FIRMWARE, BluetoothGattCharacteristic.PROPERTY_READ, firmware.getBytes());
        characteristic(info, SOFTWARE, BluetoothGattCharacteristic.PROPERTY_READ, software.getBytes());
        characteristic(batteryService, BATTERY, BluetoothGattCharacteristic.PROPERTY_READ, new byte[]{(byte) battery});
        characteristic(com, OUT, BluetoothGattCharacteristic.PROPERTY_WRITE, null);
        in = characteristic(com, IN, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
        in.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE));
        characteristic(com, VOLUME_STEP, BluetoothGattCharacteristic.PROPERTY_READ, new byte[]{(byte) volumeStep});
        status = characteristic(com, STATUS, BluetoothGattCharacteristic.PROPERTY_READ, null);
        setRunning(false);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    /** The phone's side: Bluetooth LE present and on, location permission granted. */
    public static void phoneReady(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Reports the device to every LE scan running on the phone, with its name in the record. */
    public void advertise() {
        byte[] record = new byte[name.length() + 2];
        record[0] = (byte) (name.length() + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(name.getBytes(), 0, record, 2, name.length());
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, record);
        }
    }

    /** The shape of the next blow: flow rises to pef_cLs and falls to 0 when fvc_cL is out. */
    public void blow(int pef_cLs, int fvc_cL) {
        this.pef_cLs = pef_cLs;
        this.fvc_cL = fvc_cL;
    }

    /** The restart button: the device tells the phone the test starts over. */
    public void restart() {
        send(packet(0x1C));
    }

    /** The link drops, as when the device is switched off or out of range. */
    public void dropLink() {
        shadowOf(device).simulateGattConnectionChange(8 /* link supervision timeout */, BluetoothProfile.STATE_DISCONNECTED);
    }

    private void connected(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        sdk = shadow.getGattCallback();
        services.forEach(shadow::addDiscoverableService);
        shadow.allowCharacteristicNotification(in);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int gattStatus, int newState) {
                notifying &= newState == BluetoothProfile.STATE_CONNECTED;
                sdk.onConnectionStateChange(g, gattStatus, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int gattStatus) {
                sdk.onServicesDiscovered(g, gattStatus);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int gattStatus) {
                sdk.onCharacteristicRead(g, c, gattStatus);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int gattStatus) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                sdk.onDescriptorWrite(g, d, gattStatus);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int gattStatus) {
                received(c.getValue());
                sdk.onCharacteristicWrite(g, c, gattStatus);
            }
        });
        // The link comes up once connectGatt has returned, as a real stack reports it.
        handler.post(() -> shadow.notifyConnection(address));
    }

    private void received(byte[] frame) {
        if (updating && frame[0] != 0) {
            updateFrame(frame);
            return;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += frame[i] & 0xFF;
        if ((byte) sum != frame[17]) return;
        switch (frame[1]) {
            case 0x09: // start a test
                setRunning(true);
                handler.post(blow);
                break;
            case 0x1B: // stop
                if (running) {
                    handler.removeCallbacks(blow);
                    setRunning(false);
                    send(packet(0x1B));
                }
                break;
            case (byte) 0x80: // firmware update: ready for the first page
                updating = true;
                image.reset();
                reply(0x06, 0xFF);
                break;
            case (byte) 0xB2: // update closed
                updating = false;
                break;
        }
    }

    /**
     * Page header (9), data chunk (sequence 1 to 8), transfer end (10) or abort (11), each closed
     * by the XOR of its first 17 bytes. The eighth chunk completes the page, which is accepted
     * only if its CRC matches the header's.
     */
    private void updateFrame(byte[] frame) {
        int kind = frame[0];
        int answer = kind == 9 ? 0x00 : kind == 8 ? 0x06 : 0xFF;
        byte xor = 0;
        for (int i = 0; i < 17; i++) xor ^= frame[i];
        if (kind == 11) {
            updating = false;
        } else if (nak || xor != frame[17] || kind == 9 && (frame[4] & 0xFF) + (frame[5] & 0xFF) != 255) {
            reply(0x15, answer);
        } else if (kind == 9) {
            pageCrc = (frame[1] & 0xFF) << 8 | frame[2] & 0xFF;
            reply(0x06, answer);
        } else if (kind >= 1 && kind <= 8) {
            System.arraycopy(frame, 1, page, (kind - 1) * 16, 16);
            boolean pageOk = kind < 8 || crc(page) == pageCrc;
            if (kind == 8 && pageOk) image.write(page, 0, 128);
            reply(pageOk ? 0x06 : 0x15, answer);
        } else if (kind == 10) {
            reply(0x06, answer);
        }
    }

    /** CRC-16/CCITT, polynomial 0x1021, initial value 0, bit by bit. */
    static int crc(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = ((crc & 0x8000) != 0 ? crc << 1 ^ 0x1021 : crc << 1) & 0xFFFF;
        }
        return crc;
    }

    private void reply(int first, int second) {
        byte[] frame = new byte[18];
        frame[0] = (byte) first;
        frame[1] = (byte) second;
        for (int i = 0; i < 17; i++) frame[17] ^= frame[i];
        notifyPhone(frame);
    }

    /**
     * One blow: a flow sample per volume step, six to a 0x09 packet, the closing FFFF packet, then
     * the 0xD1 results of that blow. Flow rises with the square root of volume to PEF at 60 ms x
     * PEF of volume, then falls linearly to 0 at FVC.
     */
    private void runBlow() {
        double step = volumeStep / 10.0; // cL
        double peak = 0.06 * pef_cLs;
        int[] flows = new int[(int) Math.round(fvc_cL / step)];
        for (int i = 0; i < flows.length; i++) {
            double v = (i + 0.5) * step;
            double f = v < peak ? pef_cLs * Math.sqrt(v / peak) : pef_cLs * (fvc_cL - v) / (fvc_cL - peak);
            flows[i] = (int) Math.max(1, Math.round(f));
        }
        for (int p = 0; p * 6 < flows.length; p++) {
            byte[] packet = packet(0x09);
            put(packet, 2, p);
            for (int j = 0; j < 6 && p * 6 + j < flows.length; j++) put(packet, 5 + 2 * j, flows[p * 6 + j]);
            send(packet);
        }
        byte[] last = packet(0x09);
        put(last, 2, 0xFFFF);
        send(last);

        // Time zero by back-extrapolation: the tangent at PEF, of slope PEF, meets volume 0.
        int peakIndex = 0;
        for (int i = 0; i < flows.length; i++) if (flows[i] > flows[peakIndex]) peakIndex = i;
        double[] time = new double[flows.length + 1];
        for (int i = 0; i < flows.length; i++) time[i + 1] = time[i] + step / flows[i];
        int pef = flows[peakIndex];
        double t0 = time[peakIndex + 1] - (peakIndex + 1) * step / pef;
        int quality = QUALITY_DROP50;
        for (int i = peakIndex + 1; i < flows.length && flows[i] >= pef / 2; i++) {
            if (flows[i] > flows[i - 1]) quality = 0; // flow rose again before half of PEF: a cough
        }
        byte[] results = packet(0xD1);
        put(results, 5, quality);
        put(results, 7, pef);
        put(results, 9, (int) Math.round(volumeAt(time, step, t0 + 1)));
        put(results, 11, (int) Math.round(volumeAt(time, step, t0) * 10));
        put(results, 13, (int) Math.round((time[peakIndex + 1] - t0) * 1000));
        send(results);
        setRunning(false);
    }

    private static double volumeAt(double[] time, double step, double t) {
        for (int i = 1; i < time.length; i++) {
            if (time[i] >= t) return Math.max(0, step * (i - 1 + (t - time[i - 1]) / (time[i] - time[i - 1])));
        }
        return step * (time.length - 1);
    }

    private void setRunning(boolean running) {
        this.running = running;
        // Byte 1: 0x80 ready, 0x40 a test running.
        status.setValue(new byte[]{0, (byte) (0x80 | (running ? 0x40 : 0))});
    }

    private static byte[] packet(int type) {
        byte[] packet = new byte[18];
        packet[1] = (byte) type;
        return packet;
    }

    private static void put(byte[] packet, int at, int value) {
        packet[at] = (byte) (value >> 8);
        packet[at + 1] = (byte) value;
    }

    /** Closes a packet with the sum of its first 17 bytes and notifies it. */
    private void send(byte[] packet) {
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += packet[i] & 0xFF;
        packet[17] = (byte) sum;
        notifyPhone(packet);
    }

    private void notifyPhone(byte[] value) {
        if (!notifying) return;
        in.setValue(value);
        sdk.onCharacteristicChanged(gatt, in, value);
    }

    private BluetoothGattService service(UUID uuid, int handle) {
        // Robolectric keeps discoverable services in a hash set: the handle as hash code keeps
        // them in the device's order.
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY) {
            @Override
            public int hashCode() {
                return handle;
            }
        };
        services.add(service);
        return service;
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, 0);
        characteristic.setValue(value);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private static UUID uuid(String text) {
        return UUID.fromString(text);
    }
}
