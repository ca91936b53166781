// Stand-in for the LifeSense Bluetooth SDK (lifesense.ble), written for this project: only the
// members that the app calls.
package lifesense.ble.bean;

import lifesense.ble.commom.DeviceType;

/**
 * A LifeSense device as a scan reports it: its name, Bluetooth address and kind.
 */
public class LSDeviceInfo {

    private String deviceName;

    private String deviceAddress;

    private DeviceType deviceType;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }
}
