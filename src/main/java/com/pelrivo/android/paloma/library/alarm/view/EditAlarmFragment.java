/*
 * Edits one alarm: time, repeat, snooze, volume and audio. setData only stores the alarm and
 * onResume copies its values into the widgets, so the alarm must be set before the fragment
 * resumes. Each tap on a row or on the finish button first writes the picked time and volume into
 * the alarm. A row tap then opens another detail page with the alarm; finish marks it active,
 * stores it and registers it with AlarmManager.
 */
package com.pelrivo.android.paloma.library.alarm.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.widget.util.TabsAndDetailsManager;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.activity.MainActivityBase;
import com.pelrivo.android.paloma.library.alarm.data.AlarmDataObject;
import com.pelrivo.android.paloma.library.alarm.util.AlarmManager;

import java.util.Locale;

public class EditAlarmFragment extends Fragment
	implements View.OnClickListener, TabsAndDetailsManager.IFragmentData
{
	private static final String	TAG				= EditAlarmFragment.class.getSimpleName();

	private AlarmDataObject		currentAlarm	= null;
	private NumberPicker		hourPicker;
	private NumberPicker		minutePicker;
	private TextView			repeatTV		= null;
	private TextView			snoozeTV		= null;
	private SeekBar				volumeSK		= null;
	private TextView			audioTV			= null;
	private LayoutInflater		inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.inflater = inflater;
		View v = inflater.inflate(R.layout.fragment_edit_alarm, container, false);
		v.setBackgroundColor(Color.WHITE);

		// number pickers
		hourPicker = (NumberPicker) v.findViewById(R.id.edit_alarm_time_hour);
		minutePicker = (NumberPicker) v.findViewById(R.id.edit_alarm_time_minutes);
		// Hours span 0..23. Minutes span 0..59 and are zero-padded to two digits, so 5 shows as
		// "05". The fixed locale keeps the digits independent of the device locale.
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		// The formatter only changes the text shown, so getValue still returns the plain int
		// 0..59.
		minutePicker.setFormatter(new NumberPicker.Formatter()
		{
			@Override
			public String format(int i)
			{
				return String.format(Locale.GERMAN, "%02d", i);
			}
		});

		// repeat
		repeatTV = (TextView) v.findViewById(R.id.edit_alarm_repeat);
		v.findViewById(R.id.edit_alarm_repeat_box).setOnClickListener(this);

		// snooze
		snoozeTV = (TextView) v.findViewById(R.id.edit_alarm_snooze);
		v.findViewById(R.id.edit_alarm_snooze_box).setOnClickListener(this);

		// volume
		volumeSK = (SeekBar) v.findViewById(R.id.edit_alarm_volume);

		audioTV = (TextView) v.findViewById(R.id.edit_alarm_audio);
		v.findViewById(R.id.edit_alarm_audio_box).setOnClickListener(this);
		v.findViewById(R.id.edit_alarm_audio_box).setOnClickListener(this);

		// finish button
		v.findViewById(R.id.edit_alarm_finish_button).setSelected(true);
		v.findViewById(R.id.edit_alarm_finish_button).setOnClickListener(this);

		return v;
	}

	/**
	 * Has no null checks, so it relies on onCreateView having built the views and on setData
	 * having run before onResume.
	 */
	private void putDataToUI()
	{

		hourPicker.setValue(currentAlarm.getTimeOfAlarm().getHourOfDay());
		minutePicker.setValue(currentAlarm.getTimeOfAlarm().getMinuteOfHour());

		repeatTV.setText(currentAlarm.getRepeats());

		// Snooze time is 1-based while the array is 0-based, so a snooze of 1 shows the first
		// entry, and a value of 0 or above the array length throws ArrayIndexOutOfBoundsException.
		snoozeTV.setText(getResources().getStringArray(R.array.snooze_time)[currentAlarm.getSnoozeTime() - 1]);

		volumeSK.setProgress(currentAlarm.getVolume());

		audioTV.setText(currentAlarm.getAudio());
	}


	@SuppressWarnings("ResourceType")
	@Override
	public void onClick(View v)
	{
		// The picker ints fill R.string.alarm_time_format, and the resulting string is stored
		// under "time". Time and volume go into the alarm before any page is left, so that they
		// are shown again on the return from a settings page.
		String time = getString(R.string.alarm_time_format, hourPicker.getValue(), minutePicker.getValue());
		int volume = volumeSK.getProgress();
		currentAlarm.addValue("time", time);
		currentAlarm.addValue("volume", String.valueOf(volume));

		// Detail pages are chosen by index: 2 for repeat, 3 for snooze and 4 for audio, each given
		// the current alarm.
		if (v.getId() == R.id.edit_alarm_repeat_box)
		{
			((MainActivity) getActivity()).showDetails(2, currentAlarm);
		}
		else if (v.getId() == R.id.edit_alarm_snooze_box)
		{
			((MainActivity) getActivity()).showDetails(3, currentAlarm);
		}
		else if (v.getId() == R.id.edit_alarm_audio_box)
		{
			((MainActivity) getActivity()).showDetails(4, currentAlarm);
		}
		else if (v.getId() == R.id.edit_alarm_finish_button)
		{
			// Active is set to "true" before saving, so both the stored record and the alarm
			// handed to AlarmManager carry it. The alarm is then inserted under "alarm", and the
			// view returns through showDetails with index 0.
			currentAlarm.addValue("active", "true");
			Application.getDataManager().insertData("alarm", currentAlarm);
			AlarmManager.getInstance().putAlarm(currentAlarm);

			MainActivityBase activity = (MainActivityBase) getActivity();
			activity.showDetails(0, currentAlarm);
		}
	}

	@Override
	public void setData(BaseDataObject data)
	{
		// Only stores the alarm; the widgets are filled on the next onResume, so a call made after
		// resume does not refresh the screen.
		currentAlarm = (AlarmDataObject) data;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		putDataToUI();
	}
}
