package com.pelrivo.android.paloma.library.alarm.util;

import static org.junit.Assert.assertEquals;

import com.pelrivo.android.paloma.library.alarm.data.AlarmDataObject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The next ringing of an alarm over its repeat days, from a fixed Wednesday 10:00.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeHelperTest {

	private static final DateTime NOW = new DateTime(2024, 5, 15, 10, 0);

	@After
	public void tearDown() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	private static DateTime nextAlarm(String time, String repeats) {
		DateTimeUtils.setCurrentMillisFixed(NOW.getMillis());
		AlarmDataObject alarm = new AlarmDataObject();
		alarm.addValue("time", time);
		alarm.addValue("repeats", repeats);
		return NOW.plus(TimeHelper.getMillisUntilNextAlarm(alarm));
	}

	@Test
	public void nextAlarmFollowsTheRepeatDays() {
		// once: later today, or tomorrow when the time has passed
		assertEquals(NOW.withTime(11, 30, 0, 0), nextAlarm("11:30", "Once"));
		assertEquals(NOW.plusDays(1).withTime(9, 0, 0, 0), nextAlarm("09:00", "Once"));
		// today is a repeat day: later today, or a week on when it is the only day
		assertEquals(NOW.withTime(11, 30, 0, 0), nextAlarm("11:30", "Mo, We"));
		assertEquals(NOW.plusDays(7).withTime(9, 0, 0, 0), nextAlarm("09:00", "We"));
		// the next repeat day this week, or the first one of next week
		assertEquals(NOW.plusDays(2).withTime(7, 0, 0, 0), nextAlarm("07:00", "Mo, Fr"));
		assertEquals(NOW.plusDays(5).withTime(7, 0, 0, 0), nextAlarm("07:00", "Mo, Tu, We"));
		assertEquals(NOW.plusDays(4).withTime(7, 0, 0, 0), nextAlarm("07:00", "Su"));
	}
}
