/*
 * Builds, reformats and compares java.util.Date values. The initDate overloads assemble a yyyyMMdd
 * string and parse it, so each result falls at midnight in the default time zone, or is null when
 * parsing fails. initDateEx wraps such values in DateEx, and the min and max range helpers are
 * built on it. Display helpers read format patterns from string resources through ResourceManager
 * or use Android's system date formats, and some take their locale from HPModel. Reminder parsing
 * and formatting share one resource pattern, so a string from formatDate4Reminder parses back with
 * getDate4Reminder.
 */
package com.quabetro.izdorov.utils;

import android.text.format.DateFormat;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.model.enums.WeekDay;
import com.quabetro.izdorov.model.ext.DateEx;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

public class DateUtil {

      public static final int MIN_YEAR = 0;
      public static final int MAX_YEAR = 3000;

      public static final int TIME_SHIFT_CHANGES_MODULE = 1000;
      /**
       * 86,400,000 ms, which fits in an int; getDaysBetweenDates divides by it.
       */
      public static final int MILISECONDS_IN_DAY = 24 * 60 * 60 * 1000;
      /**
       * initDate(year, month) writes this after a literal "0", so it only gives a valid two-digit
       * day while it stays a single digit.
       */
      public static final int FIRST_DAY = 1;
      public static final int FIRST_MONTH = 1;

      public static Date initDate(final int _year, final int _month, final int _day) {
            final SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd");
            Date date = null;
            // Years under 10 get "200" and years under 100 get "20"; months and days get a leading
            // zero. So (15, 3, 7) becomes "20150307" and (5, 12, 25) becomes "20051225", while a
            // four-digit year is used as is.
            final String strDate = (_year < 10 ? "200" : _year < 100 ? "20" : "") + _year + (_month < 10 ? "0" : "") + _month + (_day < 10 ? "0" : "") + _day;
            try {
                  date = new Date(date_format.parse(strDate).getTime());
            } catch (final ParseException e) {
                  e.printStackTrace();
            }
            return date;
      }

      public static Date initDate(final int _year, final int _month) {
            final SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd");
            Date date = null;
            // Same padding as the three-argument form, with the day fixed at "01".
            final String strDate = (_year < 10 ? "200" : _year < 100 ? "20" : "") + _year + (_month < 10 ? "0" : "") + _month + "0" + FIRST_DAY;
            try {
                  date = new Date(date_format.parse(strDate).getTime());
            } catch (final ParseException e) {
                  e.printStackTrace();
            }
            return date;
      }

      public static Date getDateFromSyncLongToken(final Date longToken) {
            // Treats the token's millisecond count as seconds and scales it to milliseconds: a
            // token whose getTime() is 1500 yields a Date at 1,500,000 ms.
            return new Date(longToken.getTime() * 1000);
      }

      /**
       * Drops the time of day by rebuilding the date from its year, month and day.
       * getMonthFromDate is already 1-based, which matches the "MM" field. Unlike the int
       * overloads, only years under 100 get a prefix here.
       */
      public static Date initDate(final Date _date) {
            final int year = getYearFromDate(_date);
            final int month = getMonthFromDate(_date);
            final int day = getDayFromDate(_date);
            final SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd");
            Date date = null;
            final String strDate = (year < 100 ? "20" : "") + year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
            try {
                  date = new Date(date_format.parse(strDate).getTime());
            } catch (final ParseException e) {
                  e.printStackTrace();
            }
            return date;
      }

      public static DateEx initDateEx(final int _year, final int _month, final int _day) {
            final Date date = initDate(_year, _month, _day);
            // Null when initDate could not parse the assembled string.
            return date != null ? new DateEx(date.getTime()) : null;
      }

      public static DateEx initDateEx(final Date _date) {
            return _date != null ? new DateEx(_date.getTime()) : null;
      }

      /**
       * Compares against the system clock's date. A match on day, month and year gives the "today"
       * label; otherwise the full day-of-week date.
       */
      public static String getFullDateOrToday(final Date _date) {
            final Calendar calendarDate = Calendar.getInstance(HPModel.getInstance().getLocale());
            calendarDate.setTime(_date);
            final Calendar now = Calendar.getInstance(HPModel.getInstance().getLocale());
            return now.get(Calendar.DAY_OF_MONTH) == calendarDate.get(Calendar.DAY_OF_MONTH) && now.get(Calendar.MONTH) == calendarDate.get(Calendar.MONTH)
                        && now.get(Calendar.YEAR) == calendarDate.get(Calendar.YEAR) ? ResourceManager.getStringValue(R.string.label_today) : getDateByDateFormate(_date, R.string.date_format_day_of_week_date_month_year);
      }

      /**
       * The pattern comes from the given string resource, and both the Calendar and the formatter
       * use HPModel's locale, so month and weekday names follow the app locale.
       */
      public static String getDateByDateFormate(final Date _date, final int _id_date_format_res) {
            final Calendar date = Calendar.getInstance(HPModel.getInstance().getLocale());
            date.setTime(_date);
            final SimpleDateFormat dateFormat = new SimpleDateFormat(ResourceManager.getStringValue(_id_date_format_res), HPModel.getInstance().getLocale());
            return dateFormat.format(date.getTime());
      }

      public static String getLongDateFormat(final Date _date) {
            // Uses the device's user-configured long date format through Android's DateFormat
            // instead of a resource pattern.
            final java.text.DateFormat df = DateFormat.getLongDateFormat(HPApplication.getContext());

            return df.format(_date);
      }

      public static String getMediumFormat(final Date _date) {
            final java.text.DateFormat df = DateFormat.getMediumDateFormat(HPApplication.getContext());

            return df.format(_date);
      }

      public static String formatDate(final Date _date, final int _id_date_format_res) {
            // Unlike getDateByDateFormate, this formatter uses the default locale, not HPModel's.
            final SimpleDateFormat formatter = new SimpleDateFormat(ResourceManager.getStringValue(_id_date_format_res));
            return formatter.format(_date);
      }

      public static int getYearFromDate(final Date _date) {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(_date);
            return cal.get(Calendar.YEAR);
      }

      public static int getMonthFromDate(final Date _date) {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(_date);
            // Calendar.MONTH is zero-based, so one is added to give 1 for January, as the initDate
            // overloads expect.
            return cal.get(Calendar.MONTH) + 1;
      }

      public static int getDayFromDate(final Date _date) {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(_date);
            return cal.get(Calendar.DAY_OF_MONTH);
      }

      public static DateEx getMinDate() {
            return initDateEx(1900, FIRST_MONTH, FIRST_DAY);
      }

      public static DateEx getMinDateForWeatherCorrelation() {
            return initDateEx(2011, FIRST_MONTH, FIRST_DAY);
      }

      public static DateEx getMaxDate() {
            final Date date = new Date();
            // The deprecated setDate rolls past month ends, so adding 90 days works across months.
            // initDateEx(Date) keeps the current time of day rather than truncating to midnight.
            date.setDate(date.getDate() + 90);
            return initDateEx(date);
      }

      public static Date addDays(final Date date, final int numOfDays) {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Adding to DAY_OF_YEAR carries into other years; a negative count moves backward.
            cal.add(Calendar.DAY_OF_YEAR, numOfDays);
            return cal.getTime();
      }

      public static Date addMonth(final Date date, final int numOfMonth) {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.MONTH, numOfMonth);
            return cal.getTime();
      }

      public static boolean checkIfDateInWeekDaySet(final Date date, final Set<WeekDay> weekDaySet) {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Each WeekDay's getDayOfWeek() is
            // compared against it, and an empty set returns false.
            final int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

            for (final WeekDay curDay : weekDaySet) {
                  if (curDay.getDayOfWeek() == dayOfWeek) {
                        return true;
                  }

            }
            return false;
      }

      public static int getDaysBetweenDates(final Date startDate, final Date endDate) {
            // Integer division drops partial days, and abs makes the argument order irrelevant.
            // Dates 36 hours apart give 1, and a 23-hour span across a clock change gives 0.
            return Math.abs((int) ((startDate.getTime() - endDate.getTime()) / MILISECONDS_IN_DAY));
      }

      public static Date getDate(final String strDate, final int dateFormat) {
            Date date = null;
            ResourceManager.getInstance();
            final String formatDate = ResourceManager.getStringValue(dateFormat);
            final SimpleDateFormat formatter = new SimpleDateFormat(formatDate);
            try {
                  // Parses with the resource pattern in the default locale and returns a DateEx
                  // typed as Date. On failure the exception is logged and null is returned.
                  date = new DateEx(formatter.parse(strDate).getTime());
            } catch (final ParseException e) {
                  e.printStackTrace();
            }
            return date;
      }

      public static Date getDate4Reminder(final String strDate) {
            final SimpleDateFormat formatter = getFormatter4Reminder();
            Date date = null;
            try {
                  final Date d = formatter.parse(strDate);
                  date = new DateEx(d.getTime());
            } catch (final ParseException e) {
                  e.printStackTrace();
            }
            return date;
      }

      public static String formatDate4Reminder(final Date strDate) {
            final SimpleDateFormat formatter = getFormatter4Reminder();
            final String date = formatter.format(strDate);
            return date;
      }

      /**
       * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
       * callers.
       */
      private static SimpleDateFormat getFormatter4Reminder() {
            final String pattern = ResourceManager.getStringValue(R.string.format_time_conf_reminder);
            final SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            return formatter;
      }

}
