package com.quabetro.izdorov.model.enums;

/**
 * Time of day of a medication intake: morning, noon, evening or any time. The number orders
 * them (M < N < E < U) and serves as notification and alarm id; the letter is the constant name,
 * which is also what the server receives.
 */
public enum DayTime {
	M( 1 ),
	N( 2 ),
	E( 3 ),
	U( 4 );

	private int num;

	private DayTime( int num )
	{
		this.num = num;
	}

	public int getNum()
	{
		return num;
	}

	public String getDayTimeLetter()
	{
		return name();
	}

	/**
	 * Matching is exact and case-sensitive. Null or any other string returns null.
	 */
	public static DayTime getDayTime( String letter ){
		for ( DayTime item : values() ) {
			if ( item.name().equals( letter ) ) {
				return item;
			}
		}
		return null;
	}
}
