/*
 * Lists news entries fetched from the data manager under "podcast_group" and "news", with one
 * banner item inserted among them. The fragment registers as a data listener in onResume and
 * unregisters in onPause, so refresh callbacks reach it only while it is resumed. Each rebuild
 * clears and refills listItems, the list the adapter also holds. Tapping a row passes its entry to
 * the host activity's showDetails.
 */
package com.pelrivo.android.paloma.library.news.view;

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
import com.pelrivo.android.paloma.library.listitem.AdlistListItem;
import com.pelrivo.android.paloma.library.listitem.ListItemType;
import com.pelrivo.android.paloma.library.news.data.NewsDataObject;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment implements DataManager.IDataListener<NewsDataObject> {

	private static String TAG = NewsFragment.class.getCanonicalName();

	/**
	 * This is the same list instance the adapter was built with, so it is cleared and refilled in
	 * place rather than replaced.
	 */
	private List<IListItem> listItems;
	private List<NewsDataObject> newsList;
	private ViewTypesListAdapter listAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listItems = new ArrayList<IListItem>();
		// Built once per fragment instance, so every list view created in onCreateView reuses it.
		// The view-type count is the number of ListItemType constants.
		listAdapter = new ViewTypesListAdapter(ListItemType.SINGLE_ITEM_TYPE_LIST.values().length, listItems);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, container, false);

		((ListView) view.findViewById(R.id.list_view)).setAdapter(listAdapter);
		((ListView) view.findViewById(R.id.list_view)).setDivider(null);
		((ListView) view.findViewById(R.id.list_view)).setOnItemClickListener(onNewsClickListener);

		return view;
	}

	AdapterView.OnItemClickListener onNewsClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NewsDataObject newsDataObject = ((NewsListItem) listItems.get(position)).getNewsDataObject();
			((MainActivityBase) getActivity()).showDetails(1, newsDataObject);
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		Application.getDataManager().unregisterForData(this, "news");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Renders the currently cached data right away; later updates come through onDataRefresh.
		Application.getDataManager().registerForData(this, "news", true);
		displayNews();
	}

	private void displayNews() {
		listItems.clear();
		newsList = Application.getDataManager().getData("podcast_group", "news", null,
				NewsDataObject.class);
		if (newsList != null)
			for (int i = 0; i < newsList.size(); i++) {
				// The banner goes in before the third entry. With four entries the list reads
				// news0, news1, banner, news2, news3; with two or fewer entries no banner is
				// added.
				if (i == 2)
					listItems.add(new AdlistListItem(getActivity(), getString(R.string.soltebex_app_banner)));
				listItems.add(new NewsListItem(getActivity().getLayoutInflater(), newsList.get(i)));
			}
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDataRefresh(String series_code, final DataContainer<NewsDataObject> dataContainer) {
		// Without a view there is nothing to redraw and nothing to post on, so the update is
		// dropped.
		if (getView() == null)
			return;

		// View.post runs the rebuild on the UI thread, where the adapter's data and
		// notifyDataSetChanged belong.
		getView().post(new Runnable() {

			public void run() {
				// A rebuild happens only for a NEW data state, unless the list is still empty; in
				// that case any non-null container triggers one.
				if (dataContainer != null)
					if (DataContainer.DataState.NEW.equals(dataContainer.getDataState()) || listItems.isEmpty())
						displayNews();
			}
		});
	}

}
