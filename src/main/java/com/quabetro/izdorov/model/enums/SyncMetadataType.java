/*
 * Two constants, ITEM and CATEGORY, with ordinals 0 and 1.
 */
package com.quabetro.izdorov.model.enums;

public enum SyncMetadataType {
	ITEM,
	CATEGORY
}
