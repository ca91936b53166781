/*
 * Two schedule periods, each holding a string resource id. getValue resolves the id through the
 * application instance at call time, so the text follows the current resources.
 */
package com.quabetro.izdorov.model.enums;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;

public enum ScheduleType {
	DAILY	( R.string.period_daily ),
	WEEKLY	( R.string.period_weekly );
	
	private int value = 0;
	
	private ScheduleType( int value )
	{
		this.value = value;
	}
	
	public String getValue()
	{
		return HPApplication.getInstance().getString( value );
	}
}
