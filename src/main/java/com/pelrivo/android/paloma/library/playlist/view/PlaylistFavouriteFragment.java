/*
 * Lists the songs saved in the "favourite" data store, one FavouritelistItem per entry, and shows
 * an empty-list message instead when there are none. The list is rebuilt on every resume and again
 * whenever a row's favourite marker removes an entry.
 */
package com.pelrivo.android.paloma.library.playlist.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.listitem.ListItemType;
import com.pelrivo.android.paloma.library.playlist.data.PlaylistDataObject;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFavouriteFragment extends Fragment {
	private static String TAG = PlaylistFavouriteFragment.class.getCanonicalName();

	private ViewTypesListAdapter listAdapter;
	private List<IListItem> listItems;
	private TextView emptyList;
	/**
	 * Set in onCreateView. displayFavourites uses it and emptyList, so displayFavourites must not
	 * run before the view is created.
	 */
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listItems = new ArrayList<IListItem>();
		listAdapter = new ViewTypesListAdapter(ListItemType.SINGLE_ITEM_TYPE_LIST.values().length, listItems);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_favourites, container, false);
		
		listView = (ListView) v.findViewById(R.id.list_view);
		emptyList = (TextView) v.findViewById(R.id.empty_list);
		
		listView.setAdapter(listAdapter);
		listView.setDivider(null);

		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here reflects store changes made while the fragment was paused.
		displayFavourites();
	}

	public void displayFavourites() {
		// Clearing first keeps rows from a previous call from being added twice.
		listItems.clear();
		
		Log.v(TAG, "displayFavourites - getting today's playlist");
		final List<PlaylistDataObject> favourites = Application.getDataManager().getData("favourite", PlaylistDataObject.class);

		// Null and an empty result are treated alike: the list is hidden and only the message
		// shows.
		if(favourites != null && favourites.size() > 0){
			listView.setVisibility(View.VISIBLE);
			emptyList.setVisibility(View.GONE);
			
			for(PlaylistDataObject favouriteDataObject : favourites){
				// Passing this lets each row call displayFavourites after deleting its entry.
				listItems.add(new FavouritelistItem(getActivity().getLayoutInflater(), favouriteDataObject, this));
			}
			listAdapter.notifyDataSetChanged();
		}
		else{
			listView.setVisibility(View.GONE);
			emptyList.setVisibility(View.VISIBLE);
		}
	}
}
