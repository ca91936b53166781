// Stand-in for the LifeSense Bluetooth SDK (lifesense.ble), written for this project: only the
// members that the app calls.
package lifesense.ble.commom;

import lifesense.ble.bean.LSDeviceInfo;
import lifesense.ble.bean.WeightData;

/**
 * Receives the results of BleDeviceManager. Every method does nothing by default, so a caller
 * overrides only the ones it needs.
 */
public class DeviceManagerCallback {

    public void onDiscoverDevice(LSDeviceInfo lsDevice) {
    }

    public void onPairedResults(LSDeviceInfo lsDevice, int retcode) {
    }

    public void onReceiveWeightMeasurementData(WeightData weightData) {
    }
}
