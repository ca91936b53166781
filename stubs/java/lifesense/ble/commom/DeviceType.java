// Stand-in for the LifeSense Bluetooth SDK (lifesense.ble), written for this project: only the
// members that the app calls.
package lifesense.ble.commom;

/**
 * Kinds of LifeSense device that a scan can look for.
 */
public enum DeviceType {
    WEIGHT_SCALE,
    BLOOD_PRESSURE
}
