// Stand-in for the xtremeprog Bluetooth LE SDK (com.xtremeprog.sdk.ble), written for this project:
// only the members that the app calls.
package com.xtremeprog.sdk.ble;

import java.util.UUID;

/**
 * The Bluetooth LE operations of BleService. Their results arrive as broadcasts.
 */
public interface IBle {

    boolean adapterEnabled();

    void startScan();

    void stopScan();

    void requestConnect(String address);

    void disconnect(String address);

    BleGattService getService(String address, UUID uuid);

    void requestIndication(String address, BleGattCharacteristic characteristic);
}
