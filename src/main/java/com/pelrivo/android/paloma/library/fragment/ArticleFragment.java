/*
 * Shows a header and an HTML body for the "texts_imprint" entry of the "texts" data source inside
 * a list fragment whose adapter starts with no rows. While resumed, the fragment is registered
 * with the application's DataManager, which calls onDataRefresh. Only refreshes in state NEW make
 * setImprintData fetch the entry again and fill the two text views on the UI thread. The fetched
 * object is kept in a field, so a recreated view is refilled from it without waiting for new data.
 */
package com.pelrivo.android.paloma.library.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.data.TextsDataObject;
import com.pelrivo.android.paloma.library.listitem.ListItemType;

import java.util.ArrayList;

public class ArticleFragment extends ListFragment implements DataManager.IDataListener<TextsDataObject> {
    private static final String TAG = ArticleFragment.class.getSimpleName();
    /**
     * Last fetched entry. It stays null until the first NEW refresh, so the setImprintData(null)
     * call from onViewCreated draws nothing on the very first view.
     */
    private TextsDataObject imprintDataObject = null;
    private TextView headerTV = null;
    private TextView textTV = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article, container, false);

        headerTV = (TextView)rootView.findViewById(R.id.imprint_header_title);
        textTV = (TextView)rootView.findViewById(R.id.imprint_text);

        ArrayList<IListItem> list = new ArrayList<IListItem>();

        // The list starts empty; the adapter also receives the number of values returned by
        // ListItemType.SETTINGS_LIST.values().
        ViewTypesListAdapter listAdapter = new ViewTypesListAdapter(ListItemType.SETTINGS_LIST.values().length, list);
        setListAdapter(listAdapter);

        return rootView;
    }

    @Override
    public void onDataRefresh(final String dsId, final DataContainer<TextsDataObject> dataContainer) {
        // The check and the view update are posted to the UI thread because they touch views;
        // refreshes in any state other than NEW are dropped.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (DataContainer.DataState.NEW.equals(dataContainer.getDataState())) {
                    setImprintData(dataContainer);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no refresh reaches this fragment while it is
        // paused.
        Application.getDataManager().unregisterForData(this, "texts");

    }

    @Override
    public void onResume() {
        super.onResume();
        Application.getDataManager().registerForData(this, "texts", true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setImprintData(null);

    }

    protected void setImprintData(DataContainer<TextsDataObject> tempContainer) {
        // A null container counts as no new data, which makes the call from onViewCreated only
        // redraw the cached entry.
        boolean isNewData = tempContainer != null && DataContainer.DataState.NEW.equals(tempContainer.getDataState());

        if (this.imprintDataObject != null || isNewData) {
            if (isNewData) {
                this.imprintDataObject = Application.getDataManager().getSingleData(
                        "texts",
                        "texts_imprint",
                        null,
                        TextsDataObject.class);
            }
            if (this.imprintDataObject != null) {
                headerTV.setText(this.imprintDataObject.getTitle());
                // The description is parsed as HTML, then email addresses in the rendered text
                // become tappable links.
                textTV.setText(Html.fromHtml(this.imprintDataObject.getDescription()));
                Linkify.addLinks(textTV, Linkify.EMAIL_ADDRESSES);
            }
        }
    }



}
