// Stand-in for the xtremeprog Bluetooth LE SDK (com.xtremeprog.sdk.ble), written for this project:
// only the members that the app calls, plus placeDevice, measure and removeDevices, through which
// a test or the start command puts a blood-pressure monitor within reach and has it take a reading.
package com.xtremeprog.sdk.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A bound service that runs Bluetooth LE operations for the app and reports their results as
 * broadcasts. Every broadcast carries the device address under "ADDRESS".
 */
public class BleService extends Service {

    private static final String BLE_DEVICE_FOUND = "com.xtremeprog.sdk.ble.device_found";
    private static final String BLE_NO_BT_ADAPTER = "com.xtremeprog.sdk.ble.no_bt_adapter";
    private static final String BLE_GATT_CONNECTED = "com.xtremeprog.sdk.ble.gatt_connected";
    private static final String BLE_GATT_DISCONNECTED = "com.xtremeprog.sdk.ble.gatt_disconnected";
    private static final String BLE_SERVICE_DISCOVERED = "com.xtremeprog.sdk.ble.service_discovered";
    private static final String BLE_CHARACTERISTIC_CHANGED = "com.xtremeprog.sdk.ble.characteristic_changed";
    private static final String BLE_CHARACTERISTIC_INDICATION = "com.xtremeprog.sdk.ble.characteristic_indication";

    private static final String EXTRA_ADDR = "ADDRESS";
    private static final String EXTRA_DEVICE = "DEVICE";
    private static final String EXTRA_UUID = "UUID";
    private static final String EXTRA_VALUE = "VALUE";

    /** Blood Pressure service and its Blood Pressure Measurement characteristic. */
    private static final UUID BLOOD_PRESSURE_SERVICE = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    private static final UUID BLOOD_PRESSURE_MEASUREMENT = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");

    /** Devices within reach, by address. */
    private static final Map<String, BluetoothDevice> devicesInRange = new LinkedHashMap<String, BluetoothDevice>();

    /** Measurement payloads taken on a device and not yet sent, by address. */
    private static final Map<String, byte[]> readings = new LinkedHashMap<String, byte[]>();

    private final IBinder binder = new LocalBinder();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private IBle mBle;

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    /**
     * Puts a blood-pressure monitor within reach, so that a scan finds it and the app can connect.
     * Its name should hold "BPM", as a real monitor's does.
     */
    public static void placeDevice(BluetoothDevice device) {
        synchronized (BleService.class) {
            devicesInRange.put(device.getAddress(), device);
        }
    }

    /**
     * The monitor at this address takes a reading, in mmHg and beats per minute. It is sent as a
     * Blood Pressure Measurement (0x2A35) when the app next asks that device for indications.
     */
    public static void measure(String address, int systolic, int diastolic, int pulse) {
        synchronized (BleService.class) {
            readings.put(address, bloodPressureMeasurement(systolic, diastolic, pulse, Calendar.getInstance()));
        }
    }

    /**
     * Takes every monitor out of reach and drops their readings.
     */
    public static void removeDevices() {
        synchronized (BleService.class) {
            devicesInRange.clear();
            readings.clear();
        }
    }

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BLE_DEVICE_FOUND);
        filter.addAction(BLE_NO_BT_ADAPTER);
        filter.addAction(BLE_GATT_CONNECTED);
        filter.addAction(BLE_GATT_DISCONNECTED);
        filter.addAction(BLE_SERVICE_DISCOVERED);
        filter.addAction(BLE_CHARACTERISTIC_CHANGED);
        filter.addAction(BLE_CHARACTERISTIC_INDICATION);
        return filter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            broadcast(BLE_NO_BT_ADAPTER, null, new Bundle());
        } else {
            mBle = new Ble(adapter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public IBle getBle() {
        return mBle;
    }

    /**
     * Posts a broadcast, so that results arrive after the call that caused them, as from the radio.
     */
    private void broadcast(String action, String address, Bundle extras) {
        final Intent intent = new Intent(action);
        extras.putString(EXTRA_ADDR, address);
        intent.putExtras(extras);
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(intent);
            }
        });
    }

    /**
     * Encodes a Blood Pressure Measurement: flags (mmHg, time stamp and pulse present), systolic,
     * diastolic and mean arterial pressure as SFLOAT, the time stamp, then the pulse as SFLOAT.
     */
    private static byte[] bloodPressureMeasurement(int systolic, int diastolic, int pulse, Calendar time) {
        byte[] value = new byte[16];
        value[0] = 0x06;
        putSFloat(value, 1, systolic);
        putSFloat(value, 3, diastolic);
        putSFloat(value, 5, (systolic + 2 * diastolic) / 3);
        int year = time.get(Calendar.YEAR);
        value[7] = (byte) (year & 0xFF);
        value[8] = (byte) ((year >> 8) & 0xFF);
        value[9] = (byte) (time.get(Calendar.MONTH) + 1);
        value[10] = (byte) time.get(Calendar.DAY_OF_MONTH);
        value[11] = (byte) time.get(Calendar.HOUR_OF_DAY);
        value[12] = (byte) time.get(Calendar.MINUTE);
        value[13] = (byte) time.get(Calendar.SECOND);
        putSFloat(value, 14, pulse);
        return value;
    }

    /** An SFLOAT with exponent 0: a 12-bit mantissa, low byte first. */
    private static void putSFloat(byte[] value, int offset, int mantissa) {
        value[offset] = (byte) (mantissa & 0xFF);
        value[offset + 1] = (byte) ((mantissa >> 8) & 0x0F);
    }

    private class Ble implements IBle {

        private final BluetoothAdapter adapter;

        private final Set<String> connected = new HashSet<String>();

        private boolean scanning = false;

        Ble(BluetoothAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean adapterEnabled() {
            return adapter.isEnabled();
        }

        @Override
        public void startScan() {
            if (!adapter.isEnabled()) {
                return;
            }
            scanning = true;
            List<BluetoothDevice> found;
            synchronized (BleService.class) {
                found = new ArrayList<BluetoothDevice>(devicesInRange.values());
            }
            for (final BluetoothDevice device : found) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scanning) {
                            Bundle extras = new Bundle();
                            extras.putParcelable(EXTRA_DEVICE, device);
                            broadcast(BLE_DEVICE_FOUND, device.getAddress(), extras);
                        }
                    }
                });
            }
        }

        @Override
        public void stopScan() {
            scanning = false;
        }

        @Override
        public void requestConnect(String address) {
            boolean inRange;
            synchronized (BleService.class) {
                inRange = devicesInRange.containsKey(address);
            }
            if (!adapter.isEnabled() || !inRange) {
                return;
            }
            connected.add(address);
            broadcast(BLE_GATT_CONNECTED, address, new Bundle());
            broadcast(BLE_SERVICE_DISCOVERED, address, new Bundle());
        }

        @Override
        public void disconnect(String address) {
            if (connected.remove(address)) {
                broadcast(BLE_GATT_DISCONNECTED, address, new Bundle());
            }
        }

        @Override
        public BleGattService getService(String address, UUID uuid) {
            if (!connected.contains(address) || !BLOOD_PRESSURE_SERVICE.equals(uuid)) {
                return null;
            }
            List<BleGattCharacteristic> characteristics = new ArrayList<BleGattCharacteristic>();
            characteristics.add(new BleGattCharacteristic(BLOOD_PRESSURE_MEASUREMENT));
            return new BleGattService(characteristics);
        }

        /**
         * The monitor sends its pending reading, if any, then ends the connection, as a real one
         * does once it has delivered its data.
         */
        @Override
        public void requestIndication(String address, BleGattCharacteristic characteristic) {
            if (!connected.contains(address) || characteristic == null) {
                return;
            }
            Bundle indication = new Bundle();
            indication.putString(EXTRA_UUID, characteristic.getUuid().toString());
            broadcast(BLE_CHARACTERISTIC_INDICATION, address, indication);

            byte[] value = null;
            if (BLOOD_PRESSURE_MEASUREMENT.equals(characteristic.getUuid())) {
                synchronized (BleService.class) {
                    value = readings.remove(address);
                }
            }
            if (value != null) {
                Bundle changed = new Bundle();
                changed.putString(EXTRA_UUID, characteristic.getUuid().toString());
                changed.putByteArray(EXTRA_VALUE, value);
                broadcast(BLE_CHARACTERISTIC_CHANGED, address, changed);
            }
            disconnect(address);
        }
    }
}
