/*
 * Builds the social feed from two data keys. onResume registers for posts and for network accounts
 * and builds the rows at once, onPause unregisters both, and onDataRefresh rebuilds the rows on
 * the main thread. displayPosts pairs each post with the account of the same network and picks a
 * Facebook, Twitter or Instagram row class by the post's network; any other post gets no row. The
 * list and the adapter are made once in onCreate and are only changed in place afterwards.
 */
package com.pelrivo.android.paloma.library.social.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.data.DataConstants;
import com.pelrivo.android.paloma.library.listitem.ListItemType;
import com.pelrivo.android.paloma.library.social.data.SocialDataObject;
import com.pelrivo.android.paloma.library.social.data.SocialHeadDataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The social feed: one row per post, under the account of its network. It listens to the data
 * manager only while resumed and rebuilds its rows on resume and on new data.
 */
public class SocialFragment extends Fragment implements DataManager.IDataListener<SocialDataObject> {

	private static String TAG = SocialFragment.class.getCanonicalName();

	private List<IListItem> listItems;
	private ViewTypesListAdapter listAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listItems = new ArrayList<IListItem>();
		// One view type per SOCIAL_LIST value; the adapter shares the list that displayPosts
		// refills.
		listAdapter = new ViewTypesListAdapter(ListItemType.SOCIAL_LIST.values().length, listItems);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_social, container, false);

		((ListView) view.findViewById(R.id.list_view)).setAdapter(listAdapter);
		((ListView) view.findViewById(R.id.list_view)).setDivider(null);

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		Application.getDataManager().unregisterForData(this, DataConstants.DATAKEY_SOCIAL);
		Application.getDataManager().unregisterForData(this, DataConstants.DATAKEY_SOCIALHEAD);
	}

	@Override
	public void onResume() {
		super.onResume();
		Application.getDataManager().registerForData(this, DataConstants.DATAKEY_SOCIAL, true);
		Application.getDataManager().registerForData(this, DataConstants.DATAKEY_SOCIALHEAD, true);
		// The rows come from data already held, so the feed shows before any refresh callback
		// arrives.
		displayPosts();
	}

	/**
	 * One row per post of a known network; a post whose network has no account gets a row
	 * without the profile box.
	 */
	private void displayPosts() {
		listItems.clear();
		List<SocialHeadDataObject> heads = Application.getDataManager().getData(DataConstants.DATAKEY_SOCIALHEAD, SocialHeadDataObject.class);
		List<SocialDataObject> posts = Application.getDataManager().getData(DataConstants.DATAKEY_SOCIAL, SocialDataObject.class);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		for (SocialDataObject post : posts) {
			SocialHeadDataObject head = null;
			// The loop has no break, so when two accounts share a network the last one wins.
			// Accounts without a network are skipped, and names match regardless of case, so
			// "Twitter" pairs with "twitter".
			for (SocialHeadDataObject candidate : heads) {
				if (candidate.getNetwork() != null && candidate.getNetwork().equalsIgnoreCase(post.getNetwork()))
					head = candidate;
			}
			// A post whose network is null, or is a name other than these three, matches no branch
			// and is left out.
			if (SocialDataObject.NETWORK_FACEBOOK.equalsIgnoreCase(post.getNetwork()))
				listItems.add(new SocialListItemFacebook(this, inflater, head, post));
			else if (SocialDataObject.NETWORK_TWITTER.equalsIgnoreCase(post.getNetwork()))
				listItems.add(new SocialListItemTwitter(this, inflater, head, post));
			else if (SocialDataObject.NETWORK_INSTAGRAM.equalsIgnoreCase(post.getNetwork()))
				listItems.add(new SocialListItemInstagram(this, inflater, head, post));
		}
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDataRefresh(String dataKey, final DataContainer<SocialDataObject> dataContainer) {
		// Refreshes for both registered keys arrive here; with no view there is nothing to post
		// to.
		if (getView() == null)
			return;

		// The callback comes from the update thread; the rows change on the main thread.
		getView().post(new Runnable() {

			public void run() {
				// displayPosts takes its inflater from getActivity(), so it runs only while the
				// fragment is attached. Data in any state other than NEW only fills an empty list.
				if (getActivity() != null && dataContainer != null
						&& (DataContainer.DataState.NEW.equals(dataContainer.getDataState()) || listItems.isEmpty()))
					displayPosts();
			}
		});
	}
}
