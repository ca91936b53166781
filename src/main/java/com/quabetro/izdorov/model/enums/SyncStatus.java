package com.quabetro.izdorov.model.enums;

/**
 * Sync state of a stored row. The synced constant must stay named SYNC, as SyncStatusEx's does:
 * the unsynced-row queries compare either column with SyncStatus.SYNC.
 */
public enum SyncStatus {
	SYNC,
	NOT_SYNC,
	IN_PROGRESS
}
