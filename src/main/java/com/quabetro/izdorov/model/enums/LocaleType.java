package com.quabetro.izdorov.model.enums;

/**
 * Languages the app keeps metadata in. Constant names are the upper-case language codes, as raw
 * SQL compares the stored name with getLanguage().toUpperCase(). The number is the stored language
 * setting and starts at 1.
 */
public enum LocaleType {
	RU( 1, "ru" ),
	EN( 2, "en" );

	private int num;
	private String language;

	private LocaleType( int num, String language )
	{
		this.num = num;
		this.language = language;
	}

	public int getNum()
	{
		return num;
	}

	public String getLanguage()
	{
		return language;
	}

	/**
	 * Case-insensitive. Any other language, or null, gives EN.
	 */
	public static LocaleType getLocaleType( String language ){
		for ( LocaleType item : values() ) {
			if ( item.language.equalsIgnoreCase( language ) ) {
				return item;
			}
		}
		return EN;
	}

	/**
	 * An unknown number gives EN.
	 */
	public static LocaleType getLocaleType( int num ){
		for ( LocaleType item : values() ) {
			if ( item.num == num ) {
				return item;
			}
		}
		return EN;
	}
}
