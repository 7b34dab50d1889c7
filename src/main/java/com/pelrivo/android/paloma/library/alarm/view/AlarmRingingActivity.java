package com.pelrivo.android.paloma.library.alarm.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.alarm.data.AlarmDataObject;
import com.pelrivo.android.paloma.library.alarm.util.AlarmManager;
import com.pelrivo.android.paloma.library.alarm.util.AlarmSchedulingHelper;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.data.StreamDataObject;

/**
 * Shown over the lock screen when an alarm or its snooze is due (AlarmBroadcastListener starts
 * it). It plays the alarm's station, or its own sound when it has none or the station can't be
 * played, at the alarm's volume until stop or snooze is tapped. A repeating alarm is armed for its
 * next day at once; one that rings once is turned off. Leaving releases the alarm's wake lock.
 */
public class AlarmRingingActivity extends Activity
	implements View.OnClickListener
{
	private AlarmDataObject		alarm;
	private StreamDataObject	stream			= null;
	private AudioManager		audioManager;
	private int					previousVolume;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_alarm_ringing);

		alarm = (AlarmDataObject) getIntent().getBundleExtra(AlarmSchedulingHelper.INTENT_EXTRA_KEY_ALARM).getSerializable(AlarmSchedulingHelper.INTENT_EXTRA_KEY_ALARM);
		((TextView) findViewById(R.id.alarm_ringing_time)).setText(alarm.getTime());
		((TextView) findViewById(R.id.alarm_ringing_audio)).setText(alarm.getAudio());
		findViewById(R.id.alarm_ringing_stop).setOnClickListener(this);
		findViewById(R.id.alarm_ringing_snooze).setOnClickListener(this);

		if (alarm.getActiveDayList().isEmpty())
		{
			alarm.addValue("active", "false");
			Application.getDataManager().insertData("alarm", alarm);
		}
		AlarmManager.getInstance().putAlarm(alarm);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * alarm.getVolume() / 100, 0);

		if (alarm.getStream() != null)
		{
			stream = Application.getDataManager().getSingleData("stream", alarm.getStream(), null, StreamDataObject.class);
		}
		if (stream == null || !stream.play(this))
		{
			stream = null;
			AlarmManager.getInstance().playLocalAudio(alarm.getAudio(), null, null);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.alarm_ringing_snooze)
		{
			AlarmSchedulingHelper.scheduleAlarmSnooze(this, alarm);
		}
		finish();
	}

	@Override
	protected void onDestroy()
	{
		if (stream != null)
		{
			Player.getInstance().stop();
		}
		else
		{
			AlarmManager.getInstance().stopLocalAudio(false);
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume, 0);
		Application.getInstance().releaseWakelock(getString(R.string.alarm_lock));
		super.onDestroy();
	}
}
