// Stand-in for the xtremeprog Bluetooth LE SDK (com.xtremeprog.sdk.ble), written for this project:
// only the members that the app calls.
package com.xtremeprog.sdk.ble;

import java.util.UUID;

/**
 * A characteristic of a GATT service on a connected device.
 */
public class BleGattCharacteristic {

    private final UUID uuid;

    BleGattCharacteristic(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }
}
