/*
 * Static helpers turn Unix timestamps in seconds, Calendar and Joda LocalDate values into German
 * display strings for news, traffic, playlists and day switchers. Most timestamp formatters
 * multiply seconds by 1000, format the instant in the device's default time zone, and return an
 * empty string when anything throws. Relative labels come from the calendar-day difference
 * computed by compareDateWithToday, which the time formatter and isToday reuse. A further group of
 * helpers builds mm:ss strings from a count of seconds, checks for night hours and compares two
 * calendars by day.
 */
package com.pelrivo.android.paloma.library.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Hilfsklasse um einige standardoperationen auf erstellen Datumsstrings durchzuführe.
 */
public class Date {

    /**
     * @param dateToCheck
     * @return int 0 für heute , 1 für morgen, 2 für übermorgen, andernfalls muss manuell formatiert werden
     */
    public static int compareDateWithToday(Calendar dateToCheck) {
        // Returns the difference in calendar days between dateToCheck and today. Days after today
        // give positive values and earlier days negative ones, e.g. two days ahead gives 2.
        Calendar today = Calendar.getInstance();

        // Tage werden über Jahresgrenzen hinweg gezählt
        return Days.daysBetween(LocalDate.fromCalendarFields(today), LocalDate.fromCalendarFields(dateToCheck)).getDays();
    }

    /**
     * Reads the 12-hour HOUR field of both calendars. If the target is at least one hour ahead it
     * returns the hour difference, for example 3. Otherwise it returns the minute-field
     * difference, so 10:05 now and 10:20 target give 15.
     */
    private static int compareTimeWithNow(Calendar calendarToCompare) {
        Calendar calendarNow = Calendar.getInstance();
        int diff = calendarToCompare.get(Calendar.HOUR) - calendarNow.get(Calendar.HOUR);
        if (diff < 1) {
            return (calendarToCompare.get(Calendar.MINUTE) - calendarNow.get(Calendar.MINUTE));
        } else {
            return diff;
        }
    }

    /**
     * Setting the time zone after the millis keeps the same instant, and SimpleDateFormat formats
     * it in the default zone anyway. A null timeStamp fails on unboxing, is caught, and gives "".
     */
    public static String getFormatedDateForBreakingNewsFromTimeStamp(Long timeStamp) {
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            calendar.setTimeInMillis(timeStamp * 1000L);
            calendar.setTimeZone(tz);
            java.util.Date currentTimeZone = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd. MMMM yyyy HH:mm", Locale.GERMAN);
            return sdf.format(currentTimeZone);
        } catch (Exception e) {
            Log.e("Date", "getFormatedDateForTrafficFromTimeStamp :", e);
            return "";
        }
    }

    /**
     * Uses the same conversion as the breaking-news variant, but with a numeric month and the
     * suffix " Uhr" appended after the time.
     */
    public static String getFormatedDateForTrafficFromTimeStamp(Long timeStamp) {
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            calendar.setTimeInMillis(timeStamp * 1000L);
            calendar.setTimeZone(tz);
            java.util.Date currentTimeZone = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN);
            return sdf.format(currentTimeZone) + " Uhr";
        } catch (Exception e) {
            Log.e("Date", "getFormatedDateForTrafficFromTimeStamp :", e);
            return "";
        }
    }

    /**
     * Gives the date only, with the month name spelled out in German and no time of day.
     */
    public static String getFormatedDateFromTimeStamp_dd_MMMM_yyyy(Long timeStamp) {
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            calendar.setTimeInMillis(timeStamp * 1000L);
            calendar.setTimeZone(tz);
            java.util.Date currentTimeZone = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd. MMMM yyyy", Locale.GERMAN);
            return sdf.format(currentTimeZone);
        } catch (Exception e) {
            Log.e("Date", "getFormatedDateForTrafficFromTimeStamp :", e);
            return "";
        }
    }

    /**
     * Integer.MAX_VALUE matches neither special case, so the timestamp string comes back
     * unchanged.
     */
    public static String getFormatedTimeForPlayList(String timeStamp) {
        return getFormatedTimeForPlayList(timeStamp, Integer.MAX_VALUE);
    }

    /**
     * A direct value of 0 gives "Gleich" and 1 gives "Jetzt". Any other value returns the given
     * text as it is, with no parsing.
     */
    public static String getFormatedTimeForPlayList(String timeStamp, int direct) {
        switch (direct) {
            case 0:
                return "Gleich";

            case 1:
                try {
                    return "Jetzt";
                } catch (Exception e) {
                    Log.e("Date", "an error :", e);
                    return "";
                }

            default:
                return timeStamp;
        }
    }

    /**
     * Long.valueOf throws on non-numeric or null text, which the catch turns into "".
     */
    public static String getFormatedTimeFromTimeStamp(String timeStamp) {
        try {

            final Calendar calendarFrom = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            calendarFrom.setTimeInMillis(Long.valueOf(timeStamp) * 1000L);
            calendarFrom.setTimeZone(tz);
            java.util.Date currentTimeZone = calendarFrom.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.GERMAN);

            // A difference of 0, 1 or 2 days gives a word with no time. Past days (negative
            // values) and days three or more ahead fall to default and give only HH:mm, without
            // the date.
            switch (compareDateWithToday(calendarFrom)) {
                case 0:
                    return "Heute";
                case 1:
                    return "Morgen";
                case 2:
                    return "Übermorgen";
                default:
                    return sdf.format(currentTimeZone);

            }
        } catch (Exception e) {
            Log.e("Date", "an error :", e);
            return "";
        }
    }

    /**
     * An invalid dateFormat pattern makes the SimpleDateFormat constructor throw
     * IllegalArgumentException, so the result is "".
     */
    public static String getFormattedDateFromTimeStamp(Long timeStamp, String dateFormat) {
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            calendar.setTimeInMillis(timeStamp * 1000L);
            calendar.setTimeZone(tz);
            java.util.Date currentTimeZone = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.GERMAN);
            return sdf.format(currentTimeZone);
        } catch (Exception e) {
            Log.e("Date", "an error :", e);
            return "";
        }
    }

    /**
     * Only today and yesterday get word labels. Any other day, including tomorrow, gives the full
     * German weekday name from the Joda pattern EEEE, such as "Montag".
     */
    public static String getFormattedDayForPlaylistDaySwitcher(LocalDate date) {
        if (date.equals(LocalDate.now())) {
            return "Heute";
        } else if (date.equals(LocalDate.now().minusDays(1))) {
            return "Gestern";
        } else {
            return date.toString("EEEE", Locale.GERMAN);
        }

    }

    public static String getFormattedTimeForPlaylistDaySwitcher(LocalDate date) {
        // Only a German device language gives German month names. Every other language falls back
        // to English with the same pattern.
        if (StringUtils.equalsIgnoreCase(Locale.getDefault().getLanguage(), Locale.GERMAN.getLanguage())) {
            return date.toString("dd. MMMM yyyy", Locale.GERMAN);
        } else { // const english
            return date.toString("dd. MMMM yyyy", Locale.ENGLISH);
        }
    }

    /**
     * Unlike the other formatters, this one uses the device's default locale, so month and day
     * names follow the system language.
     */
    public static String getNowWithFormat(String format) {

        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(calendar.getTime());

    }

    /**
     * Formats a number of seconds as mm:ss.
     */
    public static String getTime(int time) {
        // Counts up one second per loop pass and rolls over to a new minute after 59. An input of
        // 125 gives 2 minutes and 5 seconds. Zero or negative input gives "00:00". Minutes are
        // never folded into hours, so 3700 gives "61:40".
        int second = 0;
        int minute = 0;
        for (int i = 0; i < time; i++) {
            if (second < 59) {
                second++;
            } else {
                minute++;
                second = 0;
            }
        }
        try {
            String timeAsString = "";
            // Pads minutes and seconds below 10 with a leading zero, so 2 and 5 become "02:05".
            if (minute < 10) {
                timeAsString = "0" + minute + ":";

            } else {
                timeAsString = minute + ":";
            }
            if (second < 10) {
                timeAsString = timeAsString + "0" + second;
            } else {
                timeAsString = timeAsString + second;
            }
            return timeAsString;
        } catch (Exception e) {
            Log.e("Date", "getTime :", e);
            return "";
        }
    }

    public static boolean isNight() {
        final Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY runs 0–23, so the check is true for hours 0 to 4 and for hour 23 only.
        int time = calendar.get(Calendar.HOUR_OF_DAY);
        if (time < 5 || time > 22) return true;
        else return false;
    }

    /**
     * Return true if the supplied Calendar Date is the same day, else return false
     *
     * @param calA
     * @param calB
     * @return
     */
    public static boolean isSameDay(Calendar calA, Calendar calB) {
        // A null on either side counts as a different day. Otherwise era, year and day-of-year are
        // each read in that calendar's own time zone.
        if (calA == null || calB == null) return false;
        return (calA.get(Calendar.ERA) == calB.get(Calendar.ERA)
                && calA.get(Calendar.YEAR) == calB.get(Calendar.YEAR)
                && calA.get(Calendar.DAY_OF_YEAR) == calB.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Return true if the supplied Calendar Date is today's date, else return false
     *
     * @param calDate
     * @return
     */
    public static boolean isToday(Calendar calDate) {
        // Delegates to the calendar-day difference, so any time on today's date counts, whether
        // earlier or later than now.
        return compareDateWithToday(calDate) == 0;

    }


}
