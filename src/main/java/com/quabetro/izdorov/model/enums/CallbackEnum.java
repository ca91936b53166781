/*
 * Five constants for medication, main activity, self-measurements, other tests and lab analysis,
 * with ordinals in declaration order.
 */
package com.quabetro.izdorov.model.enums;

public enum CallbackEnum {
	MEDICATION,
	MAIN_ACTIVITY,
	SELF_MEASUREMENTS,
	OTHER_TESTS,
	LAB_ANALYSIS
}
