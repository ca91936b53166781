package com.quabetro.izdorov.component.container;

/**
 * Told when a value-entry dialog closes.
 */
public interface DialogDismissCallback {

    /**
     * id identifies what the value was entered for, value is the text entered and canceled tells
     * whether the user cancelled the dialog.
     */
    void dismiss(Long id, String value, boolean canceled);
}
