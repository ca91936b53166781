package com.quabetro.izdorov.model.enums;

import com.quabetro.izdorov.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Period a graph covers. The id is the string resource of its title.
 */
public enum GraphPeriod {
	DAYS7( R.string.period_7_days ),
	DAYS14( R.string.period_14_days ),
	MONTH1( R.string.period_1_month ),
	MONTH3( R.string.period_3_months ),
	MONTH6( R.string.period_6_months ),
	YEAR1( R.string.period_1_year ),
	YEAR3( R.string.period_3_years ),
	YEAR10( R.string.period_10_years ),
	FULL( R.string.period_full );

	private int id;

	private GraphPeriod( int id )
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	/** Returns the periods offered on the self-measurement graph, shortest first. */
	public static List<GraphPeriod> getAllItemsForSM(){
		List<GraphPeriod> result = new ArrayList<GraphPeriod>();
		for ( GraphPeriod item : values() ) {
			result.add( item );
		}
		return result;
	}
}
