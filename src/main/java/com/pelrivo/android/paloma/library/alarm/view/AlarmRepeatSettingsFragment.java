/*
 * Shows one check box per weekday for the alarm handed over by setData. It writes the checked days
 * back into that alarm only when the header's back button is pressed, then returns to detail page
 * 1. putDataToUI runs from both setData and onResume, because either may come first. It does
 * nothing until both the view and the alarm exist.
 */
package com.pelrivo.android.paloma.library.alarm.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.widget.util.TabsAndDetailsManager;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.alarm.data.AlarmDataObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Detail page for choosing the days an alarm repeats on. The choice is written as the short day
 * names joined by ", " (the form AlarmDataObject.getActiveDayList reads), or as
 * R.string.alarm_edit_repeat_default when no day is chosen, on leaving through the header.
 */
public class AlarmRepeatSettingsFragment extends Fragment
	implements TabsAndDetailsManager.IFragmentData
{
	/** The day boxes from Monday (Joda weekday 1) to Sunday (7). */
	private static final int[]	DAY_BOXES		= { R.id.alarm_repeat_monday, R.id.alarm_repeat_tuesday, R.id.alarm_repeat_wednesday,
			R.id.alarm_repeat_thursday, R.id.alarm_repeat_friday, R.id.alarm_repeat_saturday, R.id.alarm_repeat_sunday };
	/**
	 * The labels written for each day, at the same index as DAY_BOXES. The two arrays must keep
	 * the same length and order.
	 */
	private static final int[]	DAY_NAMES		= { R.string.monday_short, R.string.tuesday_short, R.string.wednsday_short,
			R.string.thursday_short, R.string.friday_short, R.string.saturday_short, R.string.sunday_short };

	private View				rootView;
	private AlarmDataObject		currentAlarm	= null;

	@Override
	public void setData(BaseDataObject data)
	{
		currentAlarm = (AlarmDataObject) data;
		putDataToUI();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_alarm_repeat_settings, container, false);
		rootView.findViewById(R.id.alarm_repeat_settings_header_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				persistChanges();
				((MainActivity) getActivity()).showDetails(1, currentAlarm);
			}
		});
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		putDataToUI();
	}

	private void persistChanges()
	{
		List<String> days = new ArrayList<String>();
		// Example: with Monday and Friday checked, days holds the monday_short and friday_short
		// strings, joined with ", " between them.
		for (int i = 0; i < DAY_BOXES.length; i++)
		{
			if (((CheckBox) rootView.findViewById(DAY_BOXES[i])).isChecked())
			{
				days.add(getString(DAY_NAMES[i]));
			}
		}
		// The default text is stored when no box is checked, so the value written is never empty.
		currentAlarm.addValue("repeats", days.isEmpty() ? getString(R.string.alarm_edit_repeat_default) : TextUtils.join(", ", days));
	}

	private void putDataToUI()
	{
		if (rootView != null && currentAlarm != null)
		{
			Set<Integer> activeDays = currentAlarm.getActiveDayList();
			// Box i stands for weekday i + 1, so index 0 is checked against 1 (Monday) and index 6
			// against 7 (Sunday).
			for (int i = 0; i < DAY_BOXES.length; i++)
			{
				((CheckBox) rootView.findViewById(DAY_BOXES[i])).setChecked(activeDays.contains(i + 1));
			}
		}
	}
}
