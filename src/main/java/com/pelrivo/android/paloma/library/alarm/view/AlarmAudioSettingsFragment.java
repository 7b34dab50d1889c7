/*
 * Builds a single-choice list of alarm sounds from two parallel lists that stay in step: the names
 * shown, and at the same index the station key or null. setData must hand over the alarm before
 * onResume, which reads that alarm's audio to check the current entry. Each tap writes the choice
 * straight into that alarm object, which the header's back button passes back to detail page 1.
 * Leaving the page stops any preview.
 */
package com.pelrivo.android.paloma.library.alarm.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.widget.util.TabsAndDetailsManager;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.alarm.data.AlarmDataObject;
import com.pelrivo.android.paloma.library.alarm.util.AlarmManager;
import com.pelrivo.android.paloma.library.mediaplayer.data.StreamDataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Detail page for choosing what an alarm plays: one of its own sounds (R.array.alarm_audio) or a
 * station (the "stream" records). The choice's name is the alarm's "audio", a station's key its
 * "stream" (none for an own sound). Tapping an own sound also plays or stops it as a preview.
 */
public class AlarmAudioSettingsFragment extends Fragment
	implements TabsAndDetailsManager.IFragmentData, AdapterView.OnItemClickListener
{
	private ListView			listView;
	/**
	 * Entry names in list order: the own sounds first, then every stored station. The adapter
	 * shows this list directly.
	 */
	private List<String>		audioNames		= new ArrayList<String>();
	/** The station key of each entry of audioNames, null for an own sound. */
	private List<String>		streamKeys		= new ArrayList<String>();
	/**
	 * The alarm being edited. Taps change this same object, and it is the one handed back to the
	 * editor, so the choice travels with it.
	 */
	private AlarmDataObject		currentAlarm	= null;

	@Override
	public void setData(BaseDataObject data)
	{
		currentAlarm = (AlarmDataObject) data;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_alarm_audio_settings, container, false);

		// Both lists are fields, and onCreateView runs again whenever the view is recreated, so
		// clearing them keeps entries from being added twice.
		audioNames.clear();
		streamKeys.clear();
		audioNames.addAll(Arrays.asList(getResources().getStringArray(R.array.alarm_audio)));
		// Adds one null key per own sound, so index i of both lists still names the same entry
		// once stations are appended. Example: three own sounds give keys [null, null, null], and
		// station keys follow at 3, 4 and so on.
		streamKeys.addAll(Arrays.asList(new String[audioNames.size()]));
		for (StreamDataObject stream : Application.getDataManager().getData("stream", StreamDataObject.class))
		{
			audioNames.add(stream.getName());
			streamKeys.add(stream.getKey());
		}

		listView = (ListView) v.findViewById(R.id.list_view);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, audioNames));
		listView.setOnItemClickListener(this);

		v.findViewById(R.id.alarm_audio_settings_header_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((MainActivity) getActivity()).showDetails(1, currentAlarm);
			}
		});
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The entry is matched by name, so if two entries share a name the first one is checked.
		listView.setItemChecked(audioNames.indexOf(currentAlarm.getAudio()), true);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stops a preview started by onItemClick so it does not keep playing after the page is
		// left.
		AlarmManager.getInstance().stopLocalAudio(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		String audio = audioNames.get(position);
		currentAlarm.setAudio(audio);
		// For an own sound this passes a null key, so picking one after a station replaces the
		// station key.
		currentAlarm.addValue("stream", streamKeys.get(position));

		// A tap on an own sound toggles its preview: it plays if that sound is not already
		// playing, and stops if it is. A tap on a station only stops any preview, since stations
		// are not previewed here.
		if (streamKeys.get(position) == null && !AlarmManager.getInstance().isPlaying(audio))
		{
			AlarmManager.getInstance().playLocalAudio(audio, null, null);
		}
		else
		{
			AlarmManager.getInstance().stopLocalAudio(false);
		}
	}
}
