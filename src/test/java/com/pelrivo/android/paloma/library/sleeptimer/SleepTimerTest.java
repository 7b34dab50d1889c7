/*
 * Plays a station inserted straight into the data manager on the real Player and its service, then
 * drives the PopupTimer's buttons and number pickers while the main looper's clock is advanced.
 * The countdown is checked at three points: the alarm set in ShadowAlarmManager, the remaining
 * time shown, and after the due time, the state of SleepTimerManager and of the service. setUp
 * sets the pickers to 0 hours and 2 minutes, so both tests run a two-minute timer.
 */
package com.pelrivo.android.paloma.library.sleeptimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.paloma.library.sleeptimer.util.SleepTimerManager;
import com.pelrivo.android.paloma.library.sleeptimer.util.SleepTimerState;
import com.pelrivo.android.paloma.library.sleeptimer.view.PopupTimer;
import com.pelrivo.media.library.service.ExoPlayerService;

import com.zalmebex.android.defjay.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;

/**
 * The sleep timer through the popup that the popup player shows, while a station plays on the
 * real Player and its service: set, count down, stop the playback when due; cancel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelrivo.android.paloma.library.sleeptimer")
public class SleepTimerTest {

	private ShadowAlarmManager alarmManager;
	private ExoPlayerService service;
	private PopupTimer timer;

	@Before
	public void setUp() {
		Application app = Application.getInstance();
		// the host's part: binding the player service hands over its binder
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		service = Start.hostPlayer(app);
		// The station is a raw data row: key k1 holds "defjay", which getSingleData looks up
		// below, and data holds the stream JSON.
		BaseDataObject station = new BaseDataObject("1");
		station.addValue("k1", "defjay");
		station.addValue("data", "{\"name\": \"Defjay\", \"mp3lq\": \"http://localhost/lq\", \"mp3hq\": \"http://localhost/hq\"}");
		Application.getDataManager().insertData("stream", station);
		Application.getDataManager().getSingleData("stream", "defjay", null, StreamDataObject.class).play(app);
		// idle(0) runs the pending main-looper tasks without moving the clock, so the stream has
		// started before isPlaying is checked.
		idle(0);
		assertTrue(service.isPlaying());

		alarmManager = shadowOf((android.app.AlarmManager) Application.getInstance().getSystemService(Context.ALARM_SERVICE));
		// The timer view gets a plain Activity and a null second argument.
		timer = new PopupTimer(Robolectric.setupActivity(Activity.class), null);
		// as the popup player joins it
		timer.setPopupTimerButtonListener(new PopupTimer.PopupTimerButtonListener() {
			@Override
			public void updateState() {
			}
		});
		((NumberPicker) timer.findViewById(R.id.sleep_timer_hour)).setValue(0);
		((NumberPicker) timer.findViewById(R.id.sleep_timer_minutes)).setValue(2);
	}

	@After
	public void tearDown() {
		Player.getInstance().stop();
	}

	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void dueTimerStopsPlayback() {
		long start = ShadowSystem.currentTimeMillis();
		timer.findViewById(R.id.sleep_timer_start_button).performClick();
		// The alarm is due 2 × 60 × 1000 = 120000 ms after the click, within a 100 ms tolerance
		// for time spent between the two reads.
		assertEquals(start + 2 * 60 * 1000L, alarmManager.peekNextScheduledAlarm().triggerAtTime, 100L);

		idle(1);
		// One second later the display reads hh:mm:ss with 1 minute 59 seconds left.
		assertEquals("00:01:59", ((TextView) timer.findViewById(R.id.sleep_timer_running_time)).getText().toString());

		// Another 120 s carries the clock past the due time at 121 s in total, so the alarm has
		// fired.
		idle(2 * 60);
		assertEquals(SleepTimerState.UNSET, SleepTimerManager.getInstance().getState());
		assertFalse(service.isPlaying());
		assertFalse(Player.getInstance().isPlaying());
		assertNull(alarmManager.peekNextScheduledAlarm());
	}

	@Test
	public void cancelledTimerLeavesPlaybackAlone() {
		timer.findViewById(R.id.sleep_timer_start_button).performClick();
		idle(1);
		timer.findViewById(R.id.sleep_timer_cancel_button).performClick();
		// Three minutes runs past the two-minute due time, so the check is that the cancelled
		// timer fires nothing.
		idle(3 * 60);
		assertEquals(SleepTimerState.UNSET, SleepTimerManager.getInstance().getState());
		assertTrue(service.isPlaying());
		assertNull(alarmManager.peekNextScheduledAlarm());
	}
}
