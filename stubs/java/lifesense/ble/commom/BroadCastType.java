// Stand-in for the LifeSense Bluetooth SDK (lifesense.ble), written for this project: only the
// members that the app calls.
package lifesense.ble.commom;

/**
 * The broadcast a scan listens for. PAIR finds devices that are ready to be paired.
 */
public enum BroadCastType {
    PAIR
}
