/*
 * Lists the available radio streams by short name. When one is tapped, it asks the hosting
 * MainActivityBase to show the next details step with the chosen channel and the header title. The
 * header text arrives through setFragmentConfig, possibly before the view exists, so it is stored
 * and applied again in onResume. The channel list is reloaded from the "stream" data store on
 * every resume.
 */
package com.pelrivo.android.paloma.library.playlist.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivityBase;
import com.pelrivo.android.paloma.library.listitem.ListItemType;
import com.pelrivo.android.paloma.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.paloma.library.widget.util.DynamicTabHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PlaylistChannelSelectionFragment extends Fragment implements DynamicTabHelper.IDynamicFragmentConfig {
	private static String TAG = PlaylistChannelSelectionFragment.class.getCanonicalName();

	private ViewTypesListAdapter listAdapter;
	private List<IListItem> listItems;
	/**
	 * Kept so that a clicked row position can be mapped back to its stream, because rows are built
	 * in the same order as this list.
	 */
	private List<StreamDataObject> radioList;
	private TextView headerTitle;
	/**
	 * Header text from setFragmentConfig, which is also passed on as the "title" of a channel
	 * selection.
	 */
	private String headerString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		listItems = new ArrayList<IListItem>();
		listAdapter = new ViewTypesListAdapter(ListItemType.SINGLE_ITEM_TYPE_LIST.values().length, listItems);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_playlist_channel_selection, container, false);
		((ListView) v.findViewById(R.id.list_view)).setAdapter(listAdapter);
		((ListView) v.findViewById(R.id.list_view)).setDivider(null);
		((ListView) v.findViewById(R.id.list_view)).setOnItemClickListener(onChannelClicked());
		
		headerTitle = (TextView) v.findViewById(R.id.playlist_header_text);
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
		displayChannels();
	}
	
	@Override
	public void setFragmentConfig(String str) {
		headerString = str;
		// Without a view the text is only stored, and onResume shows it later.
		if (getView() != null){
			setHeader();
		}
	}

	private void changeList(int position) {
		
		// Packs the keys "channel" and "title", the same keys PlaylistDaySelectionFragment.setData
		// reads.
		BaseDataObject channelChange = new BaseDataObject("channel");
		// The key is normalised, so " Rock " becomes "rock".
		channelChange.addValue("channel", radioList.get(position).getKey().toLowerCase().trim());
		channelChange.addValue("title", headerString);
		
		// show the day selection details
		((MainActivityBase) getActivity()).showDetails(1, channelChange);
	}

	private void displayChannels() {
		listItems.clear();
		
		// When the store returns null or an empty list, no rows are added and the adapter is still
		// notified, which leaves the list empty.
		radioList = Application.getDataManager().getData("stream", StreamDataObject.class);

		if(radioList != null && radioList.size() > 0){
			for (StreamDataObject stream: radioList) {
				listItems.add(new PlaylistChannelSelectionItem(getActivity().getLayoutInflater(), stream.getShortName()));
			}
		}
		
		listAdapter.notifyDataSetChanged();
	}
	
	private AdapterView.OnItemClickListener onChannelClicked(){
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				changeList(position);
			}
		};
	}

	private void setHeader() {
		// Also guards against a call made before onCreateView has set headerTitle.
		if (StringUtils.isNotEmpty(headerString) && headerTitle != null){
			headerTitle.setText(headerString);
		}
	}

}
