package com.quabetro.izdorov.model.enums;

/**
 * Which module a calendar shows marks for.
 */
public enum CalendarType {
	NONE,
	MEDICAMENT,
	SELF_MEASUREMENT
}
