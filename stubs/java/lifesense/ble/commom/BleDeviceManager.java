// Stand-in for the LifeSense Bluetooth SDK (lifesense.ble), written for this project: only the
// members that the app calls, plus placeDevice, measure and removeDevices, through which a test
// or the start command puts a scale within reach and has it take a reading.
package lifesense.ble.commom;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lifesense.ble.bean.LSDeviceInfo;
import lifesense.ble.bean.WeightData;

/**
 * Finds, pairs and reads LifeSense scales. Results go to the DeviceManagerCallback given to
 * initialize, on the main looper, the way the radio would deliver them later.
 */
public class BleDeviceManager {

    /** retcode of onPairedResults when the device answered the pairing. */
    private static final int PAIR_SUCCESS = 0;

    /** retcode of onPairedResults when no such device is within reach. */
    private static final int PAIR_FAILED = 1;

    private static BleDeviceManager instance;

    /** Devices within reach, by address. */
    private static final Map<String, LSDeviceInfo> devicesInRange = new LinkedHashMap<String, LSDeviceInfo>();

    /** Readings taken on a device and not yet sent, by address. */
    private static final Map<String, WeightData> readings = new HashMap<String, WeightData>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Set<DeviceType> scanDeviceTypes = new HashSet<DeviceType>();

    private DeviceManagerCallback callback;

    private BroadCastType broadCastType;

    private boolean scanning = false;

    /** The device whose next reading is awaited, or null. */
    private String measuredAddress;

    private BleDeviceManager() {
    }

    public static synchronized BleDeviceManager getInstance() {
        if (instance == null) {
            instance = new BleDeviceManager();
        }
        return instance;
    }

    /**
     * Puts a scale within reach, so that a scan finds it and it can be paired and read.
     */
    public static void placeDevice(LSDeviceInfo device) {
        synchronized (BleDeviceManager.class) {
            devicesInRange.put(device.getDeviceAddress(), copy(device));
        }
    }

    /**
     * The scale at this address takes a reading in kilograms. It is sent at once if the app is
     * waiting for that scale's data, otherwise when the app asks for it.
     */
    public static void measure(String address, double weight) {
        synchronized (BleDeviceManager.class) {
            readings.put(address, new WeightData(weight));
        }
        getInstance().sendReading();
    }

    /**
     * Takes every scale out of reach and drops their readings.
     */
    public static void removeDevices() {
        synchronized (BleDeviceManager.class) {
            devicesInRange.clear();
            readings.clear();
        }
    }

    public boolean initialize(Context context, DeviceManagerCallback callback) {
        this.callback = callback;
        return context != null && callback != null && BluetoothAdapter.getDefaultAdapter() != null;
    }

    public void setScanBroadCastType(BroadCastType type) {
        broadCastType = type;
    }

    public void addScanDeviceType(DeviceType type) {
        scanDeviceTypes.add(type);
    }

    public void startScanning() {
        if (callback == null || broadCastType == null || !bluetoothEnabled()) {
            return;
        }
        scanning = true;
        List<LSDeviceInfo> found = new ArrayList<LSDeviceInfo>();
        synchronized (BleDeviceManager.class) {
            for (LSDeviceInfo device : devicesInRange.values()) {
                if (scanDeviceTypes.isEmpty() || scanDeviceTypes.contains(device.getDeviceType())) {
                    found.add(copy(device));
                }
            }
        }
        for (final LSDeviceInfo device : found) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (scanning && callback != null) {
                        callback.onDiscoverDevice(device);
                    }
                }
            });
        }
    }

    public void stopScanning() {
        scanning = false;
    }

    public void toPairDevice(final LSDeviceInfo device) {
        if (device == null || device.getDeviceAddress() == null || !bluetoothEnabled()) {
            return;
        }
        final LSDeviceInfo inRange;
        synchronized (BleDeviceManager.class) {
            inRange = devicesInRange.get(device.getDeviceAddress());
        }
        final DeviceManagerCallback pairCallback = callback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pairCallback != null) {
                    if (inRange != null) {
                        pairCallback.onPairedResults(copy(inRange), PAIR_SUCCESS);
                    } else {
                        pairCallback.onPairedResults(device, PAIR_FAILED);
                    }
                }
            }
        });
    }

    public void getDeviceMeasurementData(LSDeviceInfo device) {
        if (device == null || device.getDeviceAddress() == null || !bluetoothEnabled()) {
            return;
        }
        measuredAddress = device.getDeviceAddress();
        sendReading();
    }

    /**
     * Sends the reading of the awaited scale, if that scale is within reach and has one.
     */
    private void sendReading() {
        final String address = measuredAddress;
        final WeightData reading;
        synchronized (BleDeviceManager.class) {
            if (address == null || !devicesInRange.containsKey(address) || !readings.containsKey(address)) {
                return;
            }
            reading = readings.remove(address);
            measuredAddress = null;
        }
        final DeviceManagerCallback readCallback = callback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (readCallback != null) {
                    readCallback.onReceiveWeightMeasurementData(reading);
                }
            }
        });
    }

    private static boolean bluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    private static LSDeviceInfo copy(LSDeviceInfo device) {
        LSDeviceInfo result = new LSDeviceInfo();
        result.setDeviceName(device.getDeviceName());
        result.setDeviceAddress(device.getDeviceAddress());
        result.setDeviceType(device.getDeviceType());
        return result;
    }
}
