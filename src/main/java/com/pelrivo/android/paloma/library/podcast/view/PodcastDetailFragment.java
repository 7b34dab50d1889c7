/*
 * Shows one podcast's detail list: a header row and episode rows built from the PodcastDataObject
 * given through setData. On resume it subscribes to the group's data key and to the player's start
 * and stop events, then builds the rows; on pause it unsubscribes. A data refresh rebuilds the
 * rows, while player events and deletions only make the adapter bind its existing rows again.
 */
package com.pelrivo.android.paloma.library.podcast.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.library.widget.util.TabsAndDetailsManager;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivityBase;
import com.pelrivo.android.paloma.library.listitem.ListItemType;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.data.PodcastDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.data.PodcastEpisodeDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces.OnStreamStart;
import com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces.OnStreamStop;
import com.pelrivo.android.paloma.library.protocal.DeleteListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The podcast tab's detail view: the group handed over by setData (a PodcastDataObject) as a header
 * row, then its episodes (data key "podcast_" + the group's key), which play, download and delete
 * from their rows. The rows are bound again when the player starts or stops, so they show what
 * plays and where each episode resumes.
 */
public class PodcastDetailFragment extends Fragment implements TabsAndDetailsManager.IFragmentData,
		DataManager.IDataListener<PodcastEpisodeDataObject>, OnStreamStart, OnStreamStop, DeleteListener {

	/**
	 * Stays null until setData hands over a PodcastDataObject; data of any other type leaves it
	 * unchanged.
	 */
	private PodcastDataObject podcastDataObject;
	/**
	 * The adapter shares this list, so the list is changed in place and then followed by
	 * notifyDataSetChanged.
	 */
	private List<IListItem> listItems;
	private ViewTypesListAdapter listAdapter;

	@Override
	public void setData(BaseDataObject data) {
		if (data instanceof PodcastDataObject) {
			podcastDataObject = (PodcastDataObject) data;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listItems = new ArrayList<IListItem>();
		// The view type count comes from the enum's length, so each row's getViewType ordinal fits
		// within it.
		listAdapter = new ViewTypesListAdapter(ListItemType.PODCAST_DETAIL_LIST.values().length, listItems);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_podcast_detail, container, false);

		((ListView) view.findViewById(R.id.list_view)).setAdapter(listAdapter);
		view.findViewById(R.id.podcast_detail_back).setOnClickListener(onBackClickListener);

		return view;
	}

	View.OnClickListener onBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			((MainActivityBase) getActivity()).closeDetails();
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Skipped when there is no group, because dataKey reads the group's key.
		if (podcastDataObject != null)
			Application.getDataManager().unregisterForData(this, dataKey());
		Player.getInstance().unregisterForStreamStart(this);
		Player.getInstance().unregisterForStreamStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (podcastDataObject != null)
			Application.getDataManager().registerForData(this, dataKey(), true);
		Player.getInstance().registerForStreamStart(this, null);
		Player.getInstance().registerForStreamStop(this, null);
		// The rows are rebuilt on every resume, so they reflect changes made while the fragment
		// was paused.
		displayEpisodes();
	}

	private String dataKey() {
		return "podcast_" + podcastDataObject.getKey();
	}

	private void displayEpisodes() {
		// Clearing comes first, so without a group the list ends up empty.
		listItems.clear();
		if (podcastDataObject != null) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// The header is always the first item, so a size below 2 means there are no episode
			// rows.
			listItems.add(new PodcastDetailHeaderItem(inflater, podcastDataObject));
			for (PodcastEpisodeDataObject episode : podcastDataObject.getEpisodes()) {
				listItems.add(new PodcastEpisodeListItem(inflater, episode, this));
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	private void updateRows() {
		if (getView() != null) {
			// Posting to the view runs the notify on the thread that draws the list, whichever
			// thread the callback came on.
			getView().post(new Runnable() {

				public void run() {
					listAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onDataRefresh(String dataKey, final DataContainer<PodcastEpisodeDataObject> dataContainer) {
		// Without a view, as before onCreateView or after the view is destroyed, the refresh is
		// dropped.
		if (getView() == null)
			return;

		getView().post(new Runnable() {

			public void run() {
				// The view is checked again because it may be gone by the time the post runs. Only
				// NEW data, or a list still without episode rows, triggers a rebuild. The rebuild
				// reads the episodes from podcastDataObject, not from the container.
				if (getView() != null && dataContainer != null
						&& (DataContainer.DataState.NEW.equals(dataContainer.getDataState()) || listItems.size() < 2))
					displayEpisodes();
			}
		});
	}

	@Override
	public void onStreamStart(PlayableDataObject dataObject) {
		// Player events only rebind the rows, because the episodes themselves have not changed.
		updateRows();
	}

	@Override
	public void onStreamStopped(PlayableDataObject dataObject, boolean cleanedUp) {
		updateRows();
	}

	/**
	 * An episode's file was deleted: its row shows the download button again.
	 */
	@Override
	public void onDelete() {
		updateRows();
	}
}
