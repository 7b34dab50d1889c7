package com.pelrivo.android.paloma.library.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.ContentServer;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.alarm.data.AlarmDataObject;
import com.pelrivo.android.paloma.library.alarm.util.AlarmBroadcastListener;
import com.pelrivo.android.paloma.library.alarm.util.AlarmManager;
import com.pelrivo.android.paloma.library.alarm.view.AlarmRingingActivity;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.media.library.service.ExoPlayerService;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import com.zalmebex.android.defjay.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The alarm clock through its real classes: an alarm added on the alarm tab of the real
 * MainActivity is stored, scheduled and switched off on the list; the due broadcast opens the
 * ringing screen, which plays the chosen station on the real Player, and snooze arms it again.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {

	private Context context;
	private ShadowAlarmManager alarmManager;

	@Before
	public void setUp() {
		context = Application.getInstance();
		alarmManager = shadowOf((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// the app's alarm manager keeps its alarms for the process; each test has a new store
		AlarmManager.getInstance().alarms = null;
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
	}

	@Test
	public void alarmAddedOnTheAlarmTabIsStoredScheduledAndSwitchedOff() throws Exception {
		ContentServer server = new ContentServer();
		server.records("tabconfig", "[{\"i\":\"alarm\",\"v\":1,\"k1\":\"alarm\",\"k2\":\"alarm\",\"d\":{\"title\":\"alarm\"}}]");
		server.records("stream", "[{\"i\":\"301\",\"v\":1,\"k1\":\"defjay\",\"d\":{\"name\":\"Defjay\",\"mp3hq\":\"http://localhost/hq\"}}]");
		server.load("stream");
		MainActivity activity = ContentServer.start("alarm");

		// new alarm: 06:45 on Mondays, snooze 5 minutes (position 5), the station after the own tone
		activity.findViewById(R.id.alarm_new_button).performClick();
		((NumberPicker) activity.findViewById(R.id.edit_alarm_time_hour)).setValue(6);
		((NumberPicker) activity.findViewById(R.id.edit_alarm_time_minutes)).setValue(45);
		activity.findViewById(R.id.edit_alarm_repeat_box).performClick();
		((CheckBox) activity.findViewById(R.id.alarm_repeat_monday)).setChecked(true);
		activity.findViewById(R.id.alarm_repeat_settings_header_back).performClick();
		activity.findViewById(R.id.edit_alarm_snooze_box).performClick();
		((NumberPicker) activity.findViewById(R.id.alarm_snooze_time)).setValue(5);
		activity.findViewById(R.id.alarm_snooze_settings_header_back).performClick();
		activity.findViewById(R.id.edit_alarm_audio_box).performClick();
		ListView sounds = (ListView) activity.findViewById(R.id.list_view);
		sounds.performItemClick(null, 1, 1);
		activity.findViewById(R.id.alarm_audio_settings_header_back).performClick();
		assertEquals("Mo", ((TextView) activity.findViewById(R.id.edit_alarm_repeat)).getText().toString());
		activity.findViewById(R.id.edit_alarm_finish_button).performClick();
		ContentServer.idle();

		AlarmDataObject stored = Application.getDataManager().getData("alarm", AlarmDataObject.class).get(0);
		assertEquals("06:45", stored.getTime());
		assertEquals(5, stored.getSnoozeTime());
		assertEquals("defjay", stored.getStream());
		ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager.peekNextScheduledAlarm();
		DateTime ringsAt = new DateTime(scheduled.triggerAtTime);
		assertEquals(DateTimeConstants.MONDAY, ringsAt.getDayOfWeek());
		assertEquals(6 * 60 + 45, ringsAt.getMinuteOfDay());
		Intent broadcast = shadowOf(scheduled.operation).getSavedIntent();
		assertEquals(AlarmBroadcastListener.class.getName(), broadcast.getComponent().getClassName());

		// back on the list, switched on; its switch turns it off, stored so and no longer scheduled
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("06:45", ((TextView) row.findViewById(R.id.alarm_listitem_time)).getText().toString());
		assertTrue(row.findViewById(R.id.alarm_listitem_active).isSelected());
		row.findViewById(R.id.alarm_listitem_active).performClick();
		assertFalse(Application.getDataManager().getData("alarm", AlarmDataObject.class).get(0).isActive());
		assertNull(alarmManager.peekNextScheduledAlarm());
		server.stop();
	}

	@Test
	public void dueAlarmPlaysItsStationAndSnoozeArmsItAgain() throws Exception {
		// the host's part: binding the player service hands over its binder
		ExoPlayerService service = Start.hostPlayer(Application.getInstance());
		BaseDataObject station = new BaseDataObject("1");
		station.addValue("k1", "defjay");
		station.addValue("data", "{\"name\": \"Defjay\", \"mp3lq\": \"http://localhost/lq\", \"mp3hq\": \"http://localhost/hq\"}");
		Application.getDataManager().insertData("stream", station);
		// an alarm every day with the station as the sound page chooses it, saved as the editor does
		AlarmDataObject alarm = new AlarmDataObject();
		alarm.addValue("time", "07:00");
		alarm.addValue("repeats", "Mo, Tu, We, Th, Fr, Sa, Su");
		alarm.setAudio("Defjay");
		alarm.addValue("stream", "defjay");
		Application.getDataManager().insertData("alarm", alarm);
		AlarmManager.getInstance().putAlarm(alarm);
		ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager.getNextScheduledAlarm();

		// the due broadcast wakes the device and opens the ringing screen with the alarm
		scheduled.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Intent ringing = shadowOf(Application.getInstance()).getNextStartedActivity();
		assertEquals(AlarmRingingActivity.class.getName(), ringing.getComponent().getClassName());

		ActivityController<AlarmRingingActivity> controller = Robolectric.buildActivity(AlarmRingingActivity.class, ringing).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("07:00", ((TextView) controller.get().findViewById(R.id.alarm_ringing_time)).getText().toString());
		assertTrue(service.isPlaying());
		assertTrue(service.getPlayingMediaInfos().getUrl().startsWith("http://localhost/"));
		// the repeating alarm is armed for its next day at once
		ShadowAlarmManager.ScheduledAlarm next = alarmManager.getNextScheduledAlarm();
		assertEquals(context.getString(R.string.intent_action_alarm), shadowOf(next.operation).getSavedIntent().getAction());
		assertEquals(7 * 60, new DateTime(next.triggerAtTime).getMinuteOfDay());

		// snooze: rings again after the chosen snooze time (position 7: 10 minutes); the station
		// and the wake lock end with the screen
		long before = System.currentTimeMillis();
		controller.get().findViewById(R.id.alarm_ringing_snooze).performClick();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm snooze = alarmManager.getNextScheduledAlarm();
		assertEquals(context.getString(R.string.intent_action_snooze), shadowOf(snooze.operation).getSavedIntent().getAction());
		assertEquals(10 * 60 * 1000L, snooze.triggerAtTime - before, 1000L);
		assertFalse(service.isPlaying());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
