/*
 * Holds the list of dates for one area, plus two flags for whether meta changes and program
 * changes are present.
 */
package com.quabetro.izdorov.model.dto.changes;

import java.util.List;

public class DatesTO {
	/**
	 * Null until set; no empty list is created by default.
	 */
	private List<DateTO> dateList;
	/**
	 * Both flags start as null, so an unset flag can be told apart from false.
	 */
	private Boolean isMetaChangesPresent = null;
	private Boolean isProgramChangesPresent = null;
	
	public Boolean getIsMetaChangesPresent() {
		return isMetaChangesPresent;
	}
	public void setIsMetaChangesPresent(Boolean isMetaChangesPresent) {
		this.isMetaChangesPresent = isMetaChangesPresent;
	}
	public List<DateTO> getDateList() {
		return dateList;
	}
	public void setDateList(List<DateTO> dateList) {
		this.dateList = dateList;
	}
	public Boolean getIsProgramChangesPresent() {
		return isProgramChangesPresent;
	}
	public void setIsProgramChangesPresent(Boolean isProgramChangesPresent) {
		this.isProgramChangesPresent = isProgramChangesPresent;
	}
}
