package com.quabetro.izdorov.model.enums;

/**
 * Sync state that tells new rows from changed ones. SYNC must keep the same name as
 * SyncStatus.SYNC.
 */
public enum SyncStatusEx {
	SYNC,
	NOT_SYNC_NEW,
	NOT_SYNC_UPDATED
}
