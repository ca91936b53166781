// Stand-in for the xtremeprog Bluetooth LE SDK (com.xtremeprog.sdk.ble), written for this project:
// only the members that the app calls.
package com.xtremeprog.sdk.ble;

import java.util.List;
import java.util.UUID;

/**
 * A GATT service of a connected device, with its characteristics.
 */
public class BleGattService {

    private final List<BleGattCharacteristic> characteristics;

    BleGattService(List<BleGattCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    public BleGattCharacteristic getCharacteristic(UUID uuid) {
        for (BleGattCharacteristic characteristic : characteristics) {
            if (characteristic.getUuid().equals(uuid)) {
                return characteristic;
            }
        }
        return null;
    }
}
