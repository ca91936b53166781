/*
 * Pairs a date with a show flag that stays null until set, giving an unset state besides true and
 * false.
 */
package com.quabetro.izdorov.model.dto.changes;

import com.quabetro.izdorov.model.ext.DateEx;

public class DateTO {
	private DateEx date;
	private Boolean show = null;

	public Boolean getShow() {
		return show;
	}

	public void setShow(Boolean show) {
		this.show = show;
	}

	public DateEx getDate() {
		return date;
	}

	public void setDate(DateEx date) {
		this.date = date;
	}

}
