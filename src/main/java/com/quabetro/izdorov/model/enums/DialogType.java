package com.quabetro.izdorov.model.enums;

/**
 * Kind of confirmation dialog: deleting or changing an item.
 */
public enum DialogType {
	DELETE,
	CHANGE
}
