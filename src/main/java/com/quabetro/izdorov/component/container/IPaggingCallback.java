package com.quabetro.izdorov.component.container;

/**
 * Told by a PaggingContainer when its page changes.
 */
public interface IPaggingCallback {

    /**
     * slideToLeft is true when the content moved left (to the next page) and false when it moved
     * right (to the previous page). PaggingContainer never passes null.
     */
    void onValueChanged(int oldValue, int newValue, Boolean slideToLeft);
}
