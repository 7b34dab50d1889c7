/*
 * Shows a list of recent days for a chosen channel. When a day is tapped, it asks the hosting
 * MainActivityBase to show the song list details with that date and channel. Channel and header
 * title arrive through setData, which may run before the view exists, so they are stored and the
 * header is applied again in onResume. The day rows are rebuilt from the current date on every
 * resume, and a back control closes the details view.
 */
package com.pelrivo.android.paloma.library.playlist.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.library.widget.util.TabsAndDetailsManager;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivityBase;
import com.pelrivo.android.paloma.library.listitem.ListItemType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;

public class PlaylistDaySelectionFragment extends Fragment implements TabsAndDetailsManager.IFragmentData {
	private static String TAG = PlaylistDaySelectionFragment.class.getCanonicalName();

	private ViewTypesListAdapter listAdapter;
	private List<IListItem> listItems;
	private TextView headerTitle;
	/**
	 * Channel value from setData; an absent value becomes an empty string.
	 */
	private String channelTitle;
	private String headerString;
	/**
	 * Anchor date set each time displayDates runs.
	 */
	private LocalDate listedDay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listItems = new ArrayList<IListItem>();
		// The adapter is created once, before the view exists. displayDates refills the list it
		// holds and then notifies it.
		listAdapter = new ViewTypesListAdapter(ListItemType.SINGLE_ITEM_TYPE_LIST.values().length, listItems);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_playlist, container, false);
		((ListView) v.findViewById(R.id.list_view)).setAdapter(listAdapter);
		((ListView) v.findViewById(R.id.list_view)).setDivider(null);
		((ListView) v.findViewById(R.id.list_view)).setOnItemClickListener(onDateClicked());
		
		headerTitle = (TextView) v.findViewById(R.id.playlist_header_text);
		final View obj = v.findViewById(R.id.playlist_day_header_back);
		obj.setOnClickListener(onBackClickListener);
		
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		setHeader();
		displayDates();
	}

	private void displayDates() {
		listItems.clear();
		// Seven days are listed, or only one when either of the two Application flags is set.
		int day_offset = Application.getInstance().isDefjay() || Application.getInstance().isDiggaFM() ? 1 : 7;
		
		listedDay = LocalDate.now();
		// Row i is i days before today, so with 7 days row 0 is today and row 6 is six days ago.
		for (int i=0; i<day_offset; i++){
			listItems.add(new PlaylistDateItem(getActivity().getLayoutInflater(), listedDay.minusDays(i)));
		}
		listAdapter.notifyDataSetChanged();
	}
	
	private AdapterView.OnItemClickListener onDateClicked(){
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				
				BaseDataObject fillSongList = new BaseDataObject("date");
				// The row index is turned back into a date with the same subtraction as
				// displayDates. It starts from the day the list was built, so it matches the
				// row shown.
				LocalDate date = listedDay.minusDays(i);
				
				// Joda's LocalDate.toString gives ISO year-month-day text.
				fillSongList.addValue("date", date.toString());
				fillSongList.addValue("channel", channelTitle);
				
				// show the song list details
				((MainActivityBase) getActivity()).showDetails(2, fillSongList);
			}
		};
	}

	@Override
	public void setData(BaseDataObject data) {
		channelTitle = data.getValue("channel");
		
		if (channelTitle == null) channelTitle = "";
		
		headerString = data.getValue("title");
		
		// Before onCreateView the header view does not exist, so only the values are stored.
		if (this.getView() != null){
			setHeader();
		}
	}

	private void setHeader() {
		if (headerTitle != null){
			if (StringUtils.isNotEmpty(headerString)) headerTitle.setText(headerString);
			else headerTitle.setText(headerString);
		}
	}

	View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((MainActivityBase) getActivity()).closeDetails();
		}
	};

}
