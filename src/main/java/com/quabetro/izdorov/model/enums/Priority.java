package com.quabetro.izdorov.model.enums;

/**
 * Queue position of a sync job: HIGH goes to the front, LOW to the back.
 */
public enum Priority {
	HIGH,
	LOW
}
