/*
 * Formats epoch milliseconds for display and classifies them by calendar day. The clock pattern
 * follows the device's 24-hour setting: formatDate uses getTimeFormat's pattern, and formatAmPm
 * returns the AM/PM marker only in 12-hour mode, so the two together make a complete 12-hour time.
 * The day checks compare year, month and day fields in the default time zone, and isRecent
 * combines the today and yesterday tests.
 */
package com.evrarel.dolauncher.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Gives HH:mm (hours 00-23) in 24-hour mode and hh:mm (hours 01-12) otherwise. For example,
     * 14:05 shows as 02:05 in 12-hour mode.
     */
    public static String getTimeFormat(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm"
                : "hh:mm";
    }

    /**
     * Empty in 24-hour mode; otherwise it holds the locale's marker for the "a" pattern.
     */
    public static String formatAmPm(Context context, long millis) {
        String amPm = "";

        Date date = new Date(millis);
        boolean is24HourFormat = android.text.format.DateFormat
                .is24HourFormat(context);
        if (!is24HourFormat) {
            amPm += android.text.format.DateFormat.format("a", date);
        }

        return amPm;
    }

    /**
     * Formats only the time of day, with getTimeFormat's pattern in the default locale.
     */
    public static String formatDate(Context context, long millis) {
        Date date = new Date(millis);
        SimpleDateFormat format = new SimpleDateFormat(getTimeFormat(context),
                Locale.getDefault());
        return format.format(date);
    }

    /**
     * Full weekday name in the default locale; the context argument is not read.
     */
    public static String formatWeekday(Context context, long millis) {
        Date date = new Date(millis);
        SimpleDateFormat format = new SimpleDateFormat("EEEE",
                Locale.getDefault());
        return format.format(date);
    }

    /**
     * The platform picks the locale's date layout and adds no time part.
     */
    public static String formatShortDateTime(Context context, long millis) {
        return DateUtils.formatDateTime(context, millis,
                DateUtils.FORMAT_SHOW_DATE);
    }

    /**
     * Year, month and day are compared separately in the default zone, so any two instants on the
     * same calendar day match whatever their hours.
     */
    public static boolean isToday(long time) {
        Calendar calendarNow = Calendar.getInstance();
        int nYear = calendarNow.get(Calendar.YEAR);
        int nMonth = calendarNow.get(Calendar.MONTH);
        int nDay = calendarNow.get(Calendar.DAY_OF_MONTH);

        Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTimeInMillis(time);
        int tYear = calendarTime.get(Calendar.YEAR);
        int tMonth = calendarTime.get(Calendar.MONTH);
        int tDay = calendarTime.get(Calendar.DAY_OF_MONTH);

        if (nYear == tYear && nMonth == tMonth && nDay == tDay) {
            return true;
        }
        return false;
    }

    public static boolean isYesterday(long time) {
        Calendar calendarNow = Calendar.getInstance();
        // Calendar rolls the month and year back as needed. On the first of a month the check
        // compares against the last day of the previous month, and the same happens across a year
        // boundary.
        calendarNow.add(Calendar.DATE,-1);
        int nYear = calendarNow.get(Calendar.YEAR);
        int nMonth = calendarNow.get(Calendar.MONTH);
        int nDay = calendarNow.get(Calendar.DAY_OF_MONTH);

        Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTimeInMillis(time);
        int tYear = calendarTime.get(Calendar.YEAR);
        int tMonth = calendarTime.get(Calendar.MONTH);
        int tDay = calendarTime.get(Calendar.DAY_OF_MONTH);

        if (nYear == tYear && nMonth == tMonth && nDay == tDay) {
            return true;
        }
        return false;
    }

    /**
     * Times later than nowTime are never recent; otherwise a time of today or yesterday is.
     */
    public static boolean isRecent(long nowTime, long time) {
        // Both day checks read the current clock, not nowTime, so nowTime only sets the future
        // cutoff.
        if(time > nowTime)
            return false;
        return isToday(time) || isYesterday(time);
    }

    /**
     * Compares only the year field, in the default time zone.
     */
    public static boolean isSameYear(long time) {
        Calendar calendarNow = Calendar.getInstance();
        int nYear = calendarNow.get(Calendar.YEAR);

        Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTimeInMillis(time);
        int tYear = calendarTime.get(Calendar.YEAR);

        if (nYear == tYear) {
            return true;
        }
        return false;
    }

}
