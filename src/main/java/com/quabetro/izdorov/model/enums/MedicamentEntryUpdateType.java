package com.quabetro.izdorov.model.enums;

/**
 * Which field of a medication entry is carried over to the later entries of its schedule:
 * amount, unit, intake type (before, during, after a meal) or the expert's clarification.
 */
public enum MedicamentEntryUpdateType {
	AMOUNT,
	UNIT,
	TIME_OF_DAY,
	CLARIFICATON
}
