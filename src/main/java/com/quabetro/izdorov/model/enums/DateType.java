package com.quabetro.izdorov.model.enums;

/**
 * How a date is shown in a header: a full day or only month and year.
 */
public enum DateType {
	DayOfWeekDateMonthYear,
	MonthYear
}
