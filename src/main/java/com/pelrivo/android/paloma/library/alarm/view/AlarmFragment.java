package com.pelrivo.android.paloma.library.alarm.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivityBase;
import com.pelrivo.android.paloma.library.alarm.data.AlarmDataObject;
import com.pelrivo.android.paloma.library.alarm.util.AlarmManager;
import com.pelrivo.android.paloma.library.alarm.util.TimeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Main page of the alarm tab: the stored alarms with the time until each rings. A row opens the
 * editor (page 1) with a copy of its alarm, so that leaving the editor unsaved keeps the alarm as
 * it was; "new" opens it with a new alarm. The list is rebuilt on every resume.
 */
public class AlarmFragment extends Fragment
{
	private List<IListItem>			listItems	= new ArrayList<IListItem>();
	private ViewTypesListAdapter	listAdapter	= new ViewTypesListAdapter(1, listItems);
	private ListView				listView;
	private TextView				emptyList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_alarm, container, false);
		listView = (ListView) v.findViewById(R.id.list_view);
		emptyList = (TextView) v.findViewById(R.id.empty_list);
		listView.setAdapter(listAdapter);

		v.findViewById(R.id.alarm_new_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((MainActivityBase) getActivity()).showDetails(1, new AlarmDataObject());
			}
		});
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		displayAlarms();
	}

	private void displayAlarms()
	{
		listItems.clear();
		// The natural order, which also picks the alarm of the status-bar notification.
		List<AlarmDataObject> alarms = AlarmManager.getInstance().getAlarms();
		Collections.sort(alarms);
		for (AlarmDataObject alarm : alarms)
		{
			listItems.add(new AlarmListItem(alarm));
		}
		listAdapter.notifyDataSetChanged();
		listView.setVisibility(alarms.isEmpty() ? View.GONE : View.VISIBLE);
		emptyList.setVisibility(alarms.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * One alarm: its time, repeat days and next ringing, an on/off switch and a delete button.
	 */
	private class AlarmListItem implements IListItem, View.OnClickListener
	{
		private final AlarmDataObject alarm;

		AlarmListItem(AlarmDataObject alarm)
		{
			this.alarm = alarm;
		}

		@Override
		public View getView(View convertView, int position)
		{
			View v = convertView;
			if (v == null)
			{
				v = getActivity().getLayoutInflater().inflate(R.layout.listitem_alarm, listView, false);
			}
			((TextView) v.findViewById(R.id.alarm_listitem_time)).setText(alarm.getTime());
			((TextView) v.findViewById(R.id.alarm_listitem_repeats)).setText(alarm.getRepeats());
			((TextView) v.findViewById(R.id.alarm_listitem_next)).setText(alarm.isActive() ? TimeHelper.getNextAlarmTimeSpanString(alarm) : "");

			TextView active = (TextView) v.findViewById(R.id.alarm_listitem_active);
			active.setSelected(alarm.isActive());
			active.setText(alarm.isActive() ? R.string.alarm_on : R.string.alarm_off);

			active.setOnClickListener(this);
			v.findViewById(R.id.alarm_listitem_delete).setOnClickListener(this);
			v.setOnClickListener(this);
			return v;
		}

		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.alarm_listitem_active)
			{
				alarm.toggleActive();
				Application.getDataManager().insertData("alarm", alarm);
				AlarmManager.getInstance().putAlarm(alarm);
			}
			else if (v.getId() == R.id.alarm_listitem_delete)
			{
				AlarmManager.getInstance().deleteAlarm(alarm);
			}
			else
			{
				((MainActivityBase) getActivity()).showDetails(1, new AlarmDataObject(alarm));
				return;
			}
			displayAlarms();
		}

		@Override
		public int getViewType()
		{
			return 0;
		}

		@Override
		public boolean isEnabled()
		{
			return true;
		}
	}
}
