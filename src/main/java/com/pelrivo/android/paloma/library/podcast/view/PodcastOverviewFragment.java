/*
 * Shows the podcast groups in a list. onResume registers with the data manager and fills the rows
 * from the data already held under "podcast_group", onPause unregisters, and onDataRefresh
 * rebuilds the rows on the UI thread when new data arrives. The list and its adapter are made once
 * in onCreate and kept when the view is re-created, so displayPodcasts only changes the list in
 * place and then notifies the adapter. A row tap hands that row's podcast to the activity's detail
 * view.
 */
package com.pelrivo.android.paloma.library.podcast.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivityBase;
import com.pelrivo.android.paloma.library.listitem.ListItemType;
import com.pelrivo.android.paloma.library.mediaplayer.data.PodcastDataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The podcast tab's main view: the podcast groups of the data key "podcast_group". A tap opens the
 * group's episodes (PodcastDetailFragment, the tab's detail view 1).
 */
public class PodcastOverviewFragment extends Fragment implements DataManager.IDataListener<PodcastDataObject> {

	private static final String DATA_KEY = "podcast_group";

	private List<IListItem> listItems;
	private ViewTypesListAdapter listAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listItems = new ArrayList<IListItem>();
		// The adapter holds this same list object, so the later clear and add calls show up after
		// notifyDataSetChanged; it is given as many view types as SINGLE_ITEM_TYPE_LIST has
		// values.
		listAdapter = new ViewTypesListAdapter(ListItemType.SINGLE_ITEM_TYPE_LIST.values().length, listItems);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_podcast_overview, container, false);

		ListView listView = (ListView) view.findViewById(R.id.list_view);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(onPodcastClickListener);

		return view;
	}

	AdapterView.OnItemClickListener onPodcastClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes listItems directly because no header rows are added to the list
			// view, and the cast holds because displayPodcasts adds only PodcastOverviewListItem
			// rows.
			PodcastDataObject podcast = ((PodcastOverviewListItem) listItems.get(position)).getPodcastDataObject();
			((MainActivityBase) getActivity()).showDetails(1, podcast);
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		Application.getDataManager().unregisterForData(this, DATA_KEY);
	}

	@Override
	public void onResume() {
		super.onResume();
		Application.getDataManager().registerForData(this, DATA_KEY, true);
		// Fills the rows at once from data already held, without waiting for a refresh callback.
		displayPodcasts();
	}

	private void displayPodcasts() {
		listItems.clear();
		for (PodcastDataObject podcast : Application.getDataManager().getData(DATA_KEY, PodcastDataObject.class)) {
			listItems.add(new PodcastOverviewListItem(getActivity().getLayoutInflater(), podcast));
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Comes from the update thread, so the list is rebuilt on the UI thread.
	 */
	@Override
	public void onDataRefresh(String dataKey, final DataContainer<PodcastDataObject> dataContainer) {
		// Posting needs the view; without one there is no list to refresh.
		if (getView() == null)
			return;

		getView().post(new Runnable() {

			public void run() {
				// The view is checked again because it may be gone by the time the posted runnable
				// runs. Data in any state other than NEW only fills an empty list, so rows already
				// shown are not rebuilt for it.
				if (getView() != null && dataContainer != null
						&& (DataContainer.DataState.NEW.equals(dataContainer.getDataState()) || listItems.isEmpty()))
					displayPodcasts();
			}
		});
	}
}
