package com.quabetro.izdorov.utils;

import com.quabetro.izdorov.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Chooses a screen background that matches the time of day.
 */
public class BackgroundUtils {

    private static final int MORNING_START_HOUR = 6;
    private static final int DAY_START_HOUR = 11;
    private static final int EVENING_START_HOUR = 17;

    /**
     * Morning, day, evening or night background for the hour of date. nightStartHour is the hour
     * from which the night background is used, for example 20 for 20:00.
     */
    public static int getBckgrounByDateAndBackgroundType(Date date, int nightStartHour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (hour < MORNING_START_HOUR || hour >= nightStartHour) {
            return R.drawable.night_bg;
        }
        if (hour < DAY_START_HOUR) {
            return R.drawable.morning_bg;
        }
        if (hour < EVENING_START_HOUR) {
            return R.drawable.day_bg;
        }
        return R.drawable.evening_bg;
    }
}
