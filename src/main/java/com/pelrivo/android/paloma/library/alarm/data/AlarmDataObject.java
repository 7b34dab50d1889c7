/*
 * Wraps a key/value data object as an alarm, storing each field as a string under keys such as
 * "time", "repeats", "active", "snooze", "volume" and "audio", and parsing those strings when they
 * are read. A new alarm gets default values and an id taken from the clock, while a stored alarm
 * is rebuilt from a base object with the copy constructor. getActiveDayList and getTimeOfAlarm
 * turn the stored text into the days and time of day that TimeHelper uses to find the next ring,
 * and nextAlarmIn formats that result for display.
 */
package com.pelrivo.android.paloma.library.alarm.data;

import android.content.res.Resources;
import android.text.format.DateUtils;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.alarm.util.TimeHelper;

import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public class AlarmDataObject extends BaseDataObject {

    public AlarmDataObject() {
        super();
        // The id is the creation time in millis as text; scheduling parses it back as a number for
        // its request code, so it must stay numeric.
        addValue("id", Long.toString(System.currentTimeMillis()));
        Resources resources = Application.getInstance().getResources();
        // Starts at the current hour and minute; getTimeOfAlarm later parses this value as HH:mm,
        // so the format resource has to produce that shape.
        addValue("time", resources.getString(R.string.alarm_time_format, LocalTime.now().getHourOfDay(), LocalTime.now().getMinuteOfHour()));
        addValue("repeats", resources.getString(R.string.alarm_edit_repeat_default));
        // set defaults
        addValue("active", "true");
        addValue("snooze", "7");
        addValue("volume", "30");
        addValue("audio", resources.getStringArray(R.array.alarm_audio)[0]);
    }

    public AlarmDataObject(BaseDataObject baseDataObject) {
        // Passes the base object's id, parent, children and values to the base constructor, so all
        // reads go through the same stored strings.
        super(baseDataObject.getId(), baseDataObject.getParent(), baseDataObject.getChildren(), baseDataObject.getValues());
    }

    public Set<Integer> getActiveDayList() {
        String repeats = getRepeats();
        // Splits on each comma or space character, so two day names joined by ", " give two
        // tokens; tokens that match no localized short day name are ignored, and the TreeSet drops
        // repeats and sorts by Joda day number, Monday 1 to Sunday 7.
        String[] days = StringUtils.split(repeats, ", ");
        Set<Integer> result = new TreeSet<>();
        if(repeats != null) {
            for (String day : days) {
                if(day.equals(Application.getInstance().getApplicationContext().getString(R.string.monday_short))) {
                    result.add(DateTimeConstants.MONDAY);
                } else if(day.equals(Application.getInstance().getApplicationContext().getString(R.string.tuesday_short))) {
                    result.add(DateTimeConstants.TUESDAY);
                } else if(day.equals(Application.getInstance().getApplicationContext().getString(R.string.wednsday_short))) {
                    result.add(DateTimeConstants.WEDNESDAY);
                } else if(day.equals(Application.getInstance().getApplicationContext().getString(R.string.thursday_short))) {
                    result.add(DateTimeConstants.THURSDAY);
                } else if(day.equals(Application.getInstance().getApplicationContext().getString(R.string.friday_short))) {
                    result.add(DateTimeConstants.FRIDAY);
                } else if(day.equals(Application.getInstance().getApplicationContext().getString(R.string.saturday_short))) {
                    result.add(DateTimeConstants.SATURDAY);
                } else if(day.equals(Application.getInstance().getApplicationContext().getString(R.string.sunday_short))) {
                    result.add(DateTimeConstants.SUNDAY);
                }

            }
        }
        return result;
    }

    @Override
    public String getId() {
        return getValue("id");
    }

    public String getAudio() {
        return getValue("audio");
    }

    public String getRepeats() {
        return getValue("repeats");
    }

    public String getStream() {
        return getValue("stream");
    }

    public String getTime() {
        return getValue("time");
    }

    public LocalTime getTimeOfAlarm() {
        return DateTimeFormat.forPattern("HH:mm").parseLocalTime(getValue("time"));
    }

    /**
     * A missing value falls back to 7, and text that is not a number throws NumberFormatException.
     */
    public int getSnoozeTime() {
        if(getValue("snooze") != null) {
            return Integer.valueOf(getValue("snooze"));
        }
        return 7;
    }

    public boolean isActive() {
        // Only the text "true", in any case, counts as active; a missing value reads as inactive.
        return Boolean.valueOf(getValue("active"));
    }

    public int getVolume() {
        if(getValue("volume") != null) {
            return Integer.valueOf(getValue("volume"));
        }
        return 30;
    }

    public String nextAlarmIn() {
        long now = System.currentTimeMillis();
        // Adds the millis until the next ring to now and lets DateUtils describe that moment
        // relative to now at minute resolution.
        CharSequence relativeString = DateUtils.getRelativeTimeSpanString(now + TimeHelper.getMillisUntilNextAlarm(this), now, DateUtils.MINUTE_IN_MILLIS);
        return relativeString.toString();
    }

    public void setAudio(String songUri) {
        addValue("audio", songUri);
    }

    @Override
    public String toString() {
        return this.getTime() + " [" + this.isActive() + "]: " + this.getRepeats();
    }

    public void toggleActive() {
        // Only the stored flag changes here; putAlarm is what reschedules or cancels the alarm.
        addValue("active", String.valueOf(!isActive()));
    }


}
