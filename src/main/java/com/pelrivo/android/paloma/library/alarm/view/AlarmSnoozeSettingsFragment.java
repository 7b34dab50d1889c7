/*
 * Lets the user pick an alarm's snooze time from a string-array list and writes the choice back
 * into the alarm. Data arrives through setData and is shown as soon as the view exists, and again
 * on each resume. The back header saves the picker value into the alarm and passes the alarm to
 * MainActivity.showDetails with index 1.
 */
package com.pelrivo.android.paloma.library.alarm.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.widget.util.TabsAndDetailsManager;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.alarm.data.AlarmDataObject;

public class AlarmSnoozeSettingsFragment extends Fragment
	implements TabsAndDetailsManager.IFragmentData
{
	private static final String		TAG				= AlarmSnoozeSettingsFragment.class.getSimpleName();
	private NumberPicker			snoozeTimePicker;
	private AlarmDataObject			currentAlarm	= null;

	@Override
	public void setData(BaseDataObject data)
	{
		currentAlarm = (AlarmDataObject) data;
		putDataToUI();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_alarm_snooze_settings, container, false);
		snoozeTimePicker = (NumberPicker) v.findViewById(R.id.alarm_snooze_time);

		String[] snoozeTime = getResources().getStringArray(R.array.snooze_time);
		// Picker values run from 1 to the array length, and each value shows entry value-1, so
		// with four entries value 2 shows the second string and is stored as "2".
		snoozeTimePicker.setMinValue(1);
		snoozeTimePicker.setMaxValue(snoozeTime.length);
		snoozeTimePicker.setDisplayedValues(snoozeTime);

		View header = v.findViewById(R.id.alarm_snooze_settings_header_back);
		header.setOnClickListener(onBackClickListener);

		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		putDataToUI();
	}

	View.OnClickListener onBackClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			persistChanges();
			MainActivity activity = (MainActivity) getActivity();
			activity.showDetails(1, currentAlarm);
		}
	};

	private void persistChanges()
	{
		currentAlarm.addValue("snooze", String.valueOf(snoozeTimePicker.getValue()));
	}

	private void putDataToUI()
	{
		// Either call order can happen: setData may run before the view is built, or onResume
		// before any alarm is set, so both must be present before the picker is touched.
		if (snoozeTimePicker != null && currentAlarm != null)
		{
			snoozeTimePicker.setValue(currentAlarm.getSnoozeTime());
		}
	}
}
