/*
 * Shows one day's song list for a channel inside a details pane. setData chooses the date and
 * channel, and onResume asks the server for that date's playlist. A server response becomes song
 * rows plus one banner row. A "playlist" change in the data manager rebuilds today's rows from
 * locally held data instead. Both paths refill the shared listItems between prepareUpdate (clear
 * the rows, show the spinner) and finishUpdate (notify the adapter, show the list). setData must
 * run before onResume, because the request formats currentDate and refreshes compare it with
 * today.
 */
package com.pelrivo.android.paloma.library.playlist.view;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.library.util.DataHelper;
import com.pelrivo.android.library.util.DialogHelper;
import com.pelrivo.android.library.widget.util.TabsAndDetailsManager;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivityBase;
import com.pelrivo.android.paloma.library.listitem.AdlistListItem;
import com.pelrivo.android.paloma.library.listitem.ListItemType;
import com.pelrivo.android.paloma.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.paloma.library.playlist.data.PlaylistDataObject;
import com.pelrivo.android.paloma.library.server.ServerAPIManager;
import com.pelrivo.android.paloma.library.server.response.PlaylistDataResponse;
import com.pelrivo.android.paloma.library.server.response.PlaylistResponse;
import com.pelrivo.android.paloma.library.util.Date;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers with the data manager for "playlist" changes, and takes its date and channel through
 * the IFragmentData setData method.
 */
public class PlaylistFragment extends Fragment implements DataManager.IDataListener<PlaylistDataObject>,
        TabsAndDetailsManager.IFragmentData {

    private static String TAG = PlaylistFragment.class.getCanonicalName();

    /**
     * Day whose playlist is shown; it is assigned only in setData and compared with today to
     * decide whether local refreshes apply.
     */
    private LocalDate currentDate;
    /**
     * Channel sent with the server request; setData may fill it from the first stream entry's key
     * when none is given.
     */
    private String channelTitle;
    /**
     * Cleared only when setData receives null; the next requestPlaylistData then hides the header
     * back arrow.
     */
    private boolean showBackArrow = true;
    /**
     * Rows read by the adapter, which is built over this same list, so the list is cleared and
     * refilled in place and never replaced.
     */
    private List<IListItem> listItems;
    private ViewTypesListAdapter listAdapter;

    private ListView listView;
    private TextView headerText;
    private ImageView headerBackArrow;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.listItems = new ArrayList<>();
        // The number of ListItemType constants is passed as the adapter's view-type count.
        this.listAdapter = new ViewTypesListAdapter(ListItemType.SINGLE_ITEM_TYPE_LIST.values().length, this.listItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        View view = inflater.inflate(R.layout.fragment_playlist_day, container, false);

        this.listView = (ListView) view.findViewById(R.id.list_view);
        this.listView.setAdapter(listAdapter);
        this.listView.setDivider(null);
        this.headerBackArrow = (ImageView) view.findViewById(R.id.playlist_day_header_back);
        this.headerBackArrow.setOnClickListener(this.onBackClickListener);
        return view;
    }

    /**
     * Casts the host to MainActivityBase and asks it to close the details pane, so this fragment
     * needs that activity type.
     */
    View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivityBase)PlaylistFragment.this.getActivity()).closeDetails();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header text and spinner are looked up here; requestPlaylistData needs both, and it
        // first runs in onResume, after this.
        this.headerText = (TextView) view.findViewById(R.id.playlist_day_header_text);
        this.progressBar = (ProgressBar) view.findViewById(R.id.playlist_progress);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so refreshes arrive only while the fragment is
        // resumed.
        Application.getDataManager().unregisterForData(this, "playlist");
    }

    @Override
    public void onResume() {
        super.onResume();
        // told only when today's "playlist" data changes; the list itself comes from the server
        Application.getDataManager().registerForData(this, "playlist", false);
        try {
            // Any exception while building the request is logged and swallowed, so resume still
            // completes.
            this.requestPlaylistData();
        } catch (Exception ex) {
            Log.w(TAG, "onResume - exception:", ex);
        }
    }

    @Override
    public void onDataRefresh(String source, DataContainer<PlaylistDataObject> dataContainer) {
        // Only NEW data for today counts, because past days come from the server alone. For
        // example, with currentDate set to yesterday, a NEW container is ignored and the server
        // rows stay.
        if (dataContainer != null && dataContainer.getDataState() == DataContainer.DataState.NEW) {
            if (this.currentDate.equals(LocalDate.now())) {
                Log.v(TAG, "started DataRefresh");
                this.displayPlaylistForToday();
            }
        }
    }

    /**
     * Sets the header, hides the list behind the spinner, then fetches the day's playlist
     * asynchronously. The callback either renders rows or shows an error dialog.
     */
    protected void requestPlaylistData() {
        if (!this.showBackArrow)
            this.headerBackArrow.setVisibility(View.GONE);

        ApplicationInfo ai=null;
        try {
            ai = this.getContext().getPackageManager().getApplicationInfo( this.getContext().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A "headerTitle.playlist" meta-data entry in the manifest overrides the header; without
        // it, the header shows currentDate formatted for the day switcher.
        String headerTitle = ai.metaData.getString("headerTitle.playlist");
        if(headerTitle == null){
            headerTitle = Date.getFormattedTimeForPlaylistDaySwitcher(this.currentDate);
        }
        this.headerText.setText(headerTitle);

        // Runs before the call, so the spinner is visible while the response is pending.
        this.prepareUpdate();

        ServerAPIManager.getInstance(getContext()).getPlaylistDataByDate(
                currentDate.toString("yyyy-MM-dd"),
                channelTitle,
                new Callback<PlaylistResponse>() {
                    @Override
                    public void onResponse(Call<PlaylistResponse> call, Response<PlaylistResponse> response) {
                        // A response with a null body or null data is handled like a network
                        // failure; both end in showError, which also makes the list visible again.
                        if (response.body() != null && response.body().getData() != null) {
                            displayPlaylistForPast(response.body().getData());
                        } else {
                            showError();
                        }
                    }

                    @Override
                    public void onFailure(Call<PlaylistResponse> call, Throwable t) {
                        showError();
                    }
                }
        );
    }

    @Override
    public void setData(BaseDataObject baseDataObject) {
        if (baseDataObject == null) {
            this.channelTitle = "";
            this.currentDate = LocalDate.now();
            this.showBackArrow = false;
        } else {
            if (StringUtils.isEmpty(baseDataObject.getValue("date")))
                this.currentDate = LocalDate.now();
            else
                this.currentDate = LocalDate.parse(baseDataObject.getValue("date"));

            if (StringUtils.isEmpty(baseDataObject.getValue("channel")))
                this.channelTitle = "";
            else
                this.channelTitle = baseDataObject.getValue("channel");
        }

        // An empty channel is replaced by the first "stream" entry's key, lowercased and trimmed.
        // With no stream data the channel stays empty and is sent empty.
        if (StringUtils.isEmpty(this.channelTitle)) {
            List<StreamDataObject> streamData = Application.getDataManager().getData("stream", StreamDataObject.class);
            if (streamData != null && streamData.size() > 0) {
                StreamDataObject firstEntry = streamData.get(0);
                this.channelTitle = firstEntry.getKey().toLowerCase().trim();
            }
        }
    }

    /**
     * Rebuilds the rows on the UI thread from the data manager's "playlist" entries; this path
     * adds no banner rows and passes no favourites list.
     */
    private void displayPlaylistForToday() {
        Log.v(TAG, "displayPlaylistForToday - getting today's playlist");
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PlaylistFragment.this.prepareUpdate();

                    // Exceptions from reading or converting the data are printed only;
                    // finishUpdate is then skipped and the spinner stays visible.
                    List<PlaylistDataObject> playlistDataObjects = Application.getDataManager().getData("playlist",  PlaylistDataObject.class);
                    for(PlaylistDataObject playlistDataObject : playlistDataObjects) {
                        PlaylistFragment.this.listItems.add(new PlaylistItem(PlaylistFragment.this.getActivity().getLayoutInflater(), playlistDataObject));
                    }
                    PlaylistFragment.this.finishUpdate();
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * The favourites are read before switching threads and handed to every PlaylistDataObject,
     * which can mark matching songs. The activity is checked before posting and again inside the
     * runnable, because the fragment can detach while the response is in flight or the runnable is
     * queued.
     */
    private void displayPlaylistForPast(final List<PlaylistDataResponse> response) {
        final List<PlaylistDataObject> favouriteDataObjects = (List<PlaylistDataObject>) Application.getDataManager().getData("favourite", PlaylistDataObject.class);
        if (this.getActivity() == null)
            return;

        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PlaylistFragment.this.getActivity() == null)
                    return;

                Log.v(TAG, "displayPlaylistForPast - ResponseSize: " + response.size());
                int playlistCount = response.size();

                //DefJay and DiggaFM - display only 20 songs in the playlist
                if (Application.getInstance().isDefjay() || Application.getInstance().isDiggaFM())
                    playlistCount = Math.min(20, response.size());
                for (int songPlayIndex = 0; songPlayIndex < playlistCount; songPlayIndex++) {
                    PlaylistItem playlistItem = new PlaylistItem(
                            PlaylistFragment.this.getActivity().getLayoutInflater(),
                            new PlaylistDataObject(response.get(songPlayIndex), favouriteDataObjects));

                    PlaylistFragment.this.listItems.add(playlistItem);

                    //add banner if the playlistCount size is less than 5, after the last song in the list
                    //add banner if the songPlayedIndex is 4, after the fifth song in the list
                    if (songPlayIndex == 4 || (playlistCount < 5 && songPlayIndex == playlistCount - 1)) {
                        // Exactly one banner is added for any non-empty list and none for an empty
                        // one. With 12 songs the banner follows index 4, the fifth song. With 3
                        // songs it follows index 2. With exactly 5 songs only the index-4 test
                        // fires.
                        AdlistListItem adlistListItem = new AdlistListItem(PlaylistFragment.this.getActivity(),
                                PlaylistFragment.this.getString(R.string.soltebex_app_banner));
                        PlaylistFragment.this.listItems.add(adlistListItem);
                    }
                }
                PlaylistFragment.this.finishUpdate();
            }
        });
    }

    /**
     * Clearing here keeps the two render paths from stacking rows. Callers add rows afterwards and
     * must end with finishUpdate, since the list stays hidden until then.
     */
    private void prepareUpdate() {
        Log.v(TAG, "started prepareUpdate");
        this.listItems.clear();
        this.listView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    private void finishUpdate() {
        Log.v(TAG, "started finishUpdate");
        // Called only after listItems is fully refilled, because the adapter reads that shared
        // list directly.
        this.listAdapter.notifyDataSetChanged();
        this.listView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns without effect when detached, since getString and the dialog need an activity.
     * finishUpdate runs first, so the dialog appears over the now-empty list rather than over the
     * spinner.
     */
    private void showError() {
        if (this.getActivity() == null)
            return;
        this.finishUpdate();
        String title = this.getString(R.string.playlist_dialog_title);
        String message = this.getString(R.string.playlist_dialog_message_data_retrieve_error);
        DialogHelper.showInfoDialog(getActivity(), R.style.AlertDialogCustom, title, message, null);
    }

    /**
     * Looks up the config entry with this identifier and reads its "k2" value through DataHelper,
     * using the fallback_empty string resource as the fallback.
     */
    private String getConfigTextFor(String identifier) {
        return DataHelper.getDataValueWithFallbackFromResource(getActivity(),
                Application.getDataManager().getSingleData("config", identifier, null, ConfigDataObject.class),
                "k2",
                R.string.fallback_empty
        );
    }

    /**
     * Same lookup as getConfigTextFor, but the caller picks the fallback resource.
     */
    private String getConfigDataFor(String identifier, int fallbackResId) {
        return DataHelper.getDataValueWithFallbackFromResource(getActivity(),
                Application.getDataManager().getSingleData("config", identifier, null, ConfigDataObject.class),
                "k2",
                fallbackResId
        );
    }

    private AdapterView.OnItemClickListener onItemClicked() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        };
    }
}
