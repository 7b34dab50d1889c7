/*
 * Lists events in a ListView and opens the detail screen for a tapped event. While the fragment is
 * resumed it is registered with the data manager for "events" updates. Each resume rebuilds the
 * list from the "podcast_group"/"events" data, and onPause unregisters. Refresh callbacks are
 * posted to the view and rebuild the list only for new data or an empty list. eventsList keeps the
 * same order as the list items, so a tapped position maps straight to its event.
 */
package com.pelrivo.android.paloma.library.events.view;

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
import com.pelrivo.android.paloma.library.events.data.EventsDataObject;
import com.pelrivo.android.paloma.library.listitem.ListItemType;

import java.util.ArrayList;
import java.util.List;

public class EventsFragment extends Fragment implements DataManager.IDataListener<EventsDataObject> {

    private static String TAG = EventsFragment.class.getCanonicalName();

    private ViewTypesListAdapter listAdapter;
    /**
     * Backing list shared with listAdapter. It is cleared and refilled in place, so the adapter
     * always sees the current rows through the same reference.
     */
    private List<IListItem> listItems;

    /**
     * Events from the last fetch, index-aligned with listItems.
     */
    private List<EventsDataObject> eventsList;

    private void displayNews () {
        // Clearing first means a null result leaves an empty list instead of stale rows.
        listItems.clear();
        eventsList = Application.getDataManager().getData("podcast_group", "events", null, EventsDataObject.class);
        if (eventsList != null) {
            for (EventsDataObject eventsDataObject : eventsList) {
                listItems.add(new EventsListItem(getActivity().getLayoutInflater(), eventsDataObject));
            }
        }

        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listItems = new ArrayList<>();
        // The adapter is given the number of ListItemType values as its view-type count;
        // EventsListItem reports type 0.
        listAdapter = new ViewTypesListAdapter(ListItemType.SINGLE_ITEM_TYPE_LIST.values().length, listItems);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_events, container, false);
        ((ListView) v.findViewById(R.id.list_view)).setAdapter(listAdapter);
        ((ListView) v.findViewById(R.id.list_view)).setDivider(null);
        ((ListView) v.findViewById(R.id.list_view)).setOnItemClickListener(onNewsClickListener);
        return v;
    }

    @Override
    public void onDataRefresh(String s, final DataContainer<EventsDataObject> dataContainer) {

        // Without a view the fragment is not showing, so the update is dropped and the next
        // onResume reloads.
        if (this.getView() == null) {
            return;
        }

        // post runs the rebuild on the thread that owns the view, where the adapter and listItems
        // are used.
        this.getView().post(new Runnable() {

            @Override
            public void run() {
                // Rebuilds only when the container's state is NEW or nothing is shown yet; any
                // other state keeps the current rows.
                if (dataContainer != null && (DataContainer.DataState.NEW.equals(dataContainer.getDataState()) || listItems.isEmpty())) {
                    displayNews();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Application.getDataManager().unregisterForData(this, "events");
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.getDataManager().registerForData(this, "events", true);
        // Loads whatever data is already available at once, without waiting for a refresh
        // callback.
        displayNews();
    }

    AdapterView.OnItemClickListener onNewsClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes eventsList directly because rows were added in the same order.
            EventsDataObject eventDetails = eventsList.get(position);
            ((MainActivityBase) getActivity()).showDetails(1, eventDetails);
        }
    };


}
