/*
 * Works out when an alarm next rings and how to describe that span, and compares time-of-day
 * ranges. getNextAlarmDateTime reads the alarm's active days and time, getMillisUntilNextAlarm
 * turns the result into millis from now for scheduling and display, and getNextAlarmTimeSpanString
 * writes that span as German text. TimeInterval places two times of day on one shared base date so
 * they can be compared.
 */
package com.pelrivo.android.paloma.library.alarm.util;

import com.pelrivo.android.paloma.library.alarm.data.AlarmDataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Instant;
import org.joda.time.Interval;
import org.joda.time.LocalTime;

public class TimeHelper {

    public static class TimeInterval {

        private static final Instant CONSTANT = new Instant(0);

        private final LocalTime from;
        private final LocalTime to;

        public TimeInterval(LocalTime from, LocalTime to) {
            this.from = from;
            this.to = to;
        }

        private Interval toInterval() throws IllegalArgumentException {
            // Both ends sit on the same date, so a range past midnight such as 22:00 to 06:00 ends
            // before it starts and Joda throws IllegalArgumentException; isValid reports this as
            // false, while overlapsWith lets it propagate.
            return new Interval(from.toDateTime(CONSTANT),to.toDateTime(CONSTANT));
        }

        public boolean isValid() {
            try {
                return toInterval() != null;
            } catch (IllegalArgumentException e) {
                return false;
            }
        }

        public boolean overlapsWith(TimeInterval other) {
            Interval thisAsInterval = this.toInterval();
            Interval otherAsinterval = other.toInterval();

            // Joda ranges are closed at the start and open at the end, so 08:00–09:00 and
            // 09:00–10:00 do not overlap.
            return thisAsInterval.overlaps(otherAsinterval);
        }
    }

    public static long getMillisUntilNextAlarm(AlarmDataObject alarm) {
        DateTime nextAlarmDateTime = getNextAlarmDateTime(alarm);
        if (nextAlarmDateTime != null) {
            return new Interval(DateTime.now(), nextAlarmDateTime).toDurationMillis();
        }
        return -1;
    }

    private static DateTime getNextAlarmDateTime(AlarmDataObject alarm) {
        DateTime nextAlarm;
        DateTime now = DateTime.now();

        // With no recognised repeat days the alarm is one-off: it rings today at its time if that
        // is still ahead, and tomorrow otherwise.
        if (alarm.getActiveDayList().size() == 0) {

            DateTime todayAtAlarmtime = DateTime.now().withTime(alarm.getTimeOfAlarm());
            if (todayAtAlarmtime.isAfterNow()) {
                nextAlarm = todayAtAlarmtime;
            } else {
                nextAlarm = todayAtAlarmtime.plusDays(1);
            }

            return nextAlarm;
        }

        boolean possibleAlarmToday = alarm.getActiveDayList().contains(now.getDayOfWeek());
        // Rings today only when today is an active day and the alarm time is still ahead.
        if (possibleAlarmToday ? alarm.getTimeOfAlarm().isAfter(now.toLocalTime()) : false) {
            nextAlarm = now.withTime(alarm.getTimeOfAlarm());
        } else {
            List<Integer> activeDayList = new ArrayList<>(alarm.getActiveDayList());
            Collections.sort(activeDayList);

            int nextAlarmDay;
            if (activeDayList.indexOf(now.getDayOfWeek()) == -1) {
                // binarySearch yields -(insertion point) - 1 for a missing day
                int indexOfDay = Collections.binarySearch(activeDayList, now.getDayOfWeek()) + 1;
                if (indexOfDay < 0) {
                    indexOfDay = indexOfDay * -1;
                }
                nextAlarmDay = indexOfDay != activeDayList.size() ? activeDayList.get(indexOfDay) : activeDayList.get(0);
            } else {
                // Today is active but its time has passed, so the next active day is taken,
                // wrapping to the first; with a single active day this is today again, and the
                // loop below lands a week ahead.
                int indexOfDay = activeDayList.indexOf(now.getDayOfWeek()) + 1;
                if (indexOfDay != activeDayList.size()) {
                    nextAlarmDay = activeDayList.get(indexOfDay);
                } else {
                    nextAlarmDay = activeDayList.get(0);
                }
            }

            // Starts from tomorrow so the search never returns today, then steps forward until the
            // weekday matches.
            DateTime nextAlarmDateTime = now.plusDays(1);
            while (nextAlarmDateTime.getDayOfWeek() != nextAlarmDay) {
                nextAlarmDateTime = nextAlarmDateTime.plusDays(1);
            }
            nextAlarm = nextAlarmDateTime.withTime(alarm.getTimeOfAlarm());
        }

        return nextAlarm;
    }

    public static String getNextAlarmTimeSpanString(AlarmDataObject alarm) {
        String result = "No Alarm";

        Long millisUntilNextAlarm = getMillisUntilNextAlarm(alarm);
        if (millisUntilNextAlarm > 0) {
            // Splits the span into whole days, hours and minutes and drops the seconds: 93900000
            // ms is 1 day, 2 hours and 5 minutes, giving "klingelt in 1 Tag, 2 Stunden und 5
            // Minuten". Spans of zero or less, including -1, give "No Alarm".
            long minutes = (millisUntilNextAlarm / 1000L / 60L) % 60L;
            long hours = (millisUntilNextAlarm / 1000L / 60L / 60L) % 24L;
            int days = (int) ((millisUntilNextAlarm / 1000L / 60L / 60L) / 24L);

            String timeString = "klingelt in";

            timeString += days > 0 ? " " + days + (days == 1 ? " Tag" : " Tagen") : "";
            timeString += hours > 0 ? (days > 0 ? (minutes > 0 ? ", " : " und ") : " ") + hours + (hours == 1 ? " Stunde" : " Stunden") : "";
            timeString += minutes > 0 || (days == 0 && hours == 0) ? ((days > 0 || hours > 0) ? " und " : " ") + minutes + (minutes == 1 ? " Minute" : " Minuten") : "";

            result = timeString;
        }

        return result;
    }
}
