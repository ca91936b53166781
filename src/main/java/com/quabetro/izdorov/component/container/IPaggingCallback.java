package com.quabetro.izdorov.component.container;

/**
 * Told by a PaggingContainer when its page changes.
 */
public interface IPaggingCallback {

    /**
     * slideToLeft is true when the content moved left (to the next page), false when it moved
     * right (to the previous page), and null when the page was rebuilt without moving.
     */
    void onValueChanged(int oldValue, int newValue, Boolean slideToLeft);
}
