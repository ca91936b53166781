package com.quabetro.izdorov.model.enums;

/**
 * Module a graph screen is opened from.
 */
public enum GraphModuleType {
	PROFILE,
	SELF_MEASUREMENT,
	LAB_ANALYSIS
}
