/*
 * Turns a stored sound choice into a raw audio resource id by its position in a fixed list of
 * twelve notification sounds.
 */
package com.quabetro.izdorov.utils;

import com.quabetro.izdorov.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationSoundUtils {
    /*
    Notification Sound files
     */
    private static List<Integer> NOTIFICATION_RESOURCES = new ArrayList<Integer>();

    static {
        // The position in this list is the value callers pass, so reordering or inserting entries
        // changes which sound an existing choice plays.
        NOTIFICATION_RESOURCES.add(Integer.valueOf(R.raw.asterix));
        NOTIFICATION_RESOURCES.add(Integer.valueOf(R.raw.chord));
        NOTIFICATION_RESOURCES.add(Integer.valueOf(R.raw.complete));
        NOTIFICATION_RESOURCES.add(Integer.valueOf(R.raw.hello));
        NOTIFICATION_RESOURCES.add(Integer.valueOf(R.raw.interactive));
        NOTIFICATION_RESOURCES.add(Integer.valueOf(R.raw.magic_zing));
        NOTIFICATION_RESOURCES.add(Integer.valueOf(R.raw.musical));
        NOTIFICATION_RESOURCES.add(Integer.valueOf(R.raw.note));
        NOTIFICATION_RESOURCES.add(Integer.valueOf(R.raw.piano));
        NOTIFICATION_RESOURCES.add(Integer.valueOf(R.raw.processing));
        NOTIFICATION_RESOURCES.add(Integer.valueOf(R.raw.pulse));
        NOTIFICATION_RESOURCES.add(Integer.valueOf(R.raw.running));
    }

    public static int getSoundId(int order) {
        // Order is a zero-based index from 0 to 11; any other value throws
        // IndexOutOfBoundsException.
        return NOTIFICATION_RESOURCES.get(order);
    }
}
