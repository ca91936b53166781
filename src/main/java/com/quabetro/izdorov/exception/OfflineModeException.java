package com.quabetro.izdorov.exception;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ResourceManager;

/**
 * A server call was made while the model is in offline mode.
 */
public class OfflineModeException extends Exception {

    public OfflineModeException() {
        super(ResourceManager.getStringValue(R.string.offline_mode_exception));
    }
}
