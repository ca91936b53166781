package com.quabetro.izdorov.model.enums;

/**
 * Unit of the age limits of a lab analysis group. Names match the server's JSON values.
 */
public enum PeriodUnit {
	YEAR,
	MONTH
}
