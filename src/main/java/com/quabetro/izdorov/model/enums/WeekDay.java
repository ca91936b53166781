/*
 * Gives each weekday a single-bit flag (SUN 1 up to SAT 64) and a day number from 1 to 7. The
 * flags pack a set or list of days into one Long and unpack it back. getShortWeekdaysName returns
 * a localized short name and caches the name array for the locale reported by HPModel.
 */
package com.quabetro.izdorov.model.enums;

import com.quabetro.izdorov.app.HPModel;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public enum WeekDay {
    
    SUN ((byte) 0x01, 1),
    MON ((byte) 0x02, 2),
    TUE ((byte) 0x04, 3),
    WED ((byte) 0x08, 4),
    THU ((byte) 0x10, 5),
    FRI ((byte) 0x20, 6),
    SAT ((byte) 0x40, 7);
    
    private byte bitFlag;
    private int dayOfWeek;
	private static String[] dayNames;
	private static Locale locale;
    
    WeekDay(byte bitFlag, int dayOfWeek) {
        this.bitFlag = bitFlag;
        this.dayOfWeek = dayOfWeek;
    }
    
    public byte getBitFlag() {
        return this.bitFlag;
    }
    
    /**
     * The values 1–7 run Sunday to Saturday, as java.util.Calendar does. They index the
     * short-weekday array, so they can be passed straight to getShortWeekdaysName.
     */
    public int getDayOfWeek() {
        return this.dayOfWeek;
    }
    
    /**
     * A Set holds each day once, so adding equals OR-ing here. For example, {MON, FRI} gives 2 +
     * 32 = 34.
     */
    public static Long convertFromSetToLong(Set<WeekDay> data) {
        
        Long result = 0L;
        for(WeekDay day : data) {
            result += day.getBitFlag();
        }
        return result;
    }

	/**
	 * Flags are OR-ed, so a duplicate day counts once: [MON, MON] gives 2, which decodes as MON.
	 */
	public static Long convertFromListToLong(List<WeekDay> data) {
	    
	    Long result = 0L;
	    for(WeekDay day : data) {
	        result |= day.getBitFlag();
	    }
	    return result;
	}
	
    /**
     * List order follows HashSet iteration, not weekday order.
     */
    public static List<WeekDay> convertFromLongToList(Long weekdays) {
        
        List<WeekDay> result = new ArrayList<WeekDay>();
        Set<WeekDay> set = convertFromLongToSet(weekdays);
        for (WeekDay item: set) {
            result.add(item);
        }
        return result;
    }

    /**
     * For 34, the first pass raises max to 32, adds FRI and leaves 2. The second pass adds MON and
     * leaves 0. A bit above 64, such as 128, is removed without adding a day. A null input gives
     * an empty set.
     */
    public static Set<WeekDay> convertFromLongToSet(Long weekdays) {
    
        int     max;
        Set<WeekDay> result = new HashSet<WeekDay>();
        if (weekdays == null) {
            return result;   
        }
        int days = weekdays.intValue();
        // Peel off the highest set bit on each pass
        while (days != 0) {
            max = 1;
            while ((max * 2) <= days) max = max*2;
            days -= max;
            switch (max) {
            case 1:
                result.add(SUN);
                break;
            case 2:
                result.add(MON);
                break;
            case 4:
                result.add(TUE);
                break;
            case 8:
                result.add(WED);
                break;
            case 16:
                result.add(THU);
                break;
            case 32:
                result.add(FRI);
                break;
            case 64:
                result.add(SAT);
                break;
            }
        }
        return result;
    }

    public static String getShortWeekdaysName(int day) {

    	// The array is rebuilt when nothing is cached yet or when HPModel's locale differs from
    	// the cached one. Both statics are set together, so the locale check runs only after the
    	// first build.
    	if ( (dayNames == null && locale == null) ||
	    	 ! locale.equals( HPModel.getInstance().getLocale() ) ) {
	
	    	locale = HPModel.getInstance().getLocale();
	    	initDaysNames();
	    }
	    
	    // day must be 1–7, such as SUN.getDayOfWeek(). Any index outside the array throws
	    // ArrayIndexOutOfBoundsException.
	    return dayNames[day];
    }

	private static void initDaysNames() {

		DateFormatSymbols symbols = new DateFormatSymbols( locale );
		dayNames = symbols.getShortWeekdays();
	}
}
