/*
 * Shows the "stream" data as a list whose rows each pair two streams. On resume it registers with
 * the data manager for the "stream" key and rebuilds the rows at once; on pause it unregisters.
 * Refresh callbacks are posted to the view and rebuild only for new data or an empty list. Each
 * rebuild clears the Player's live-stream start, stop and error listeners before the rows are
 * recreated.
 */
package com.pelrivo.android.paloma.library.radio.view;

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
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.paloma.library.radio.data.RadioDataObject;

import java.util.ArrayList;
import java.util.List;

public class RadioFragment extends Fragment implements DataManager.IDataListener<RadioDataObject> {

    private List<StreamDataObject> radioList;
    private List<IListItem> listItems;
    private ViewTypesListAdapter listAdapter;

    // click listener
    @SuppressWarnings("rawtypes")
    AdapterView.OnItemClickListener onNewsClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            PlayableDataObject radioDataObject = radioList.get(position);
            ((MainActivityBase) getActivity()).showDetails(1, radioDataObject);
        }
    };

    public RadioFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listItems = new ArrayList<>();

        // The adapter keeps this same list instance, so later rebuilds clear and refill it and
        // only need notifyDataSetChanged.
        listAdapter = new ViewTypesListAdapter(ListItemType.RADIO_LIST.values().length, listItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each call inflates a new view but attaches the one adapter built in onCreate.
        final View view = inflater.inflate(R.layout.fragment_radio, container, false);

        ((ListView) view.findViewById(R.id.list_view)).setAdapter(listAdapter);
        ((ListView) view.findViewById(R.id.list_view)).setDivider(null);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume so no data callbacks arrive while the fragment
        // is paused.
        Application.getDataManager()
                .unregisterForData(this, "stream");
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.getDataManager()
                .registerForData(this, "stream", true);
        // Rows are built right away from whatever the data manager already holds, without waiting
        // for a refresh.
        displayRadioStreams();
    }

    @Override
    public void onDataRefresh(final String key, final DataContainer<RadioDataObject> dataContainer) {
        // With no view there is nothing to update, so the refresh is dropped.
        if (getView() == null) {
            return;
        }
        // Posting to the view runs the rebuild on the UI thread, which the adapter's list needs.
        getView().post(new Runnable() {
            public void run() {
                // A null container is ignored; unchanged data only rebuilds when the list is still
                // empty.
                if (dataContainer != null && (DataContainer.DataState.NEW.equals(dataContainer.getDataState()) || listItems.isEmpty())) {
                    displayRadioStreams();
                }
            }
        });
    }

    private void displayRadioStreams() {
        listItems.clear();
        // Listeners left from earlier rows are removed before new rows are built.
        Player.getInstance().removeLiveStreamStartListeners();
        Player.getInstance().removeLiveStreamStopListeners();
        Player.getInstance().removeLiveStreamErrorListeners();
        // A null or empty result leaves the list cleared, and the adapter is still notified.
        radioList = Application.getDataManager().getData("stream", StreamDataObject.class);

        if (radioList != null && radioList.size() > 0) {
            // Two streams per list row
            for (int i = 0; i < radioList.size(); i += 2) {

                radioList.size();
                // With 5 streams, i takes 0, 2, 4, giving rows (0,1), (2,3) and (4, null), so an
                // odd count ends with a one-stream row.
                final PlayableDataObject data1 = radioList.get(i);
                final PlayableDataObject data2 = radioList.size() > i + 1 ? radioList.get(i + 1) : null;

                // A fragment with no activity adds no rows, since each row needs the activity's
                // inflater.
                if (getActivity() != null) {
                    listItems.add(new RadioListItem(getActivity().getLayoutInflater(), data1, data2));
                }
            }
        }
        listAdapter.notifyDataSetChanged();
    }
}
