/*
 * Shows the title and HTML description of the "texts_imprint" entry from the "texts" data source.
 * The entry is read once in onCreateView, so the setImprintData(null) call from onViewCreated can
 * draw it at once. While resumed, the fragment listens to the DataManager and re-reads the entry
 * on each refresh in state NEW. All view updates go through setImprintData, which keeps the last
 * fetched entry in a field.
 */
package com.pelrivo.android.paloma.library.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.data.TextsDataObject;

public class ImprintFragment extends Fragment implements DataManager.IDataListener<TextsDataObject> {
    private static final String TAG = ImprintFragment.class.getSimpleName();

    private TextsDataObject imprintDataObject = null;

    private TextView headerTV = null;
    private TextView textTV = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_imprint, container, false);

        headerTV = (TextView)rootView.findViewById(R.id.imprint_header_title);
        textTV = (TextView)rootView.findViewById(R.id.imprint_text);

        // Reading the entry here lets the view be filled before any refresh arrives; a null result
        // leaves the views as inflated until NEW data comes in.
        imprintDataObject = Application.getDataManager().getSingleData(
                "texts",
                "texts_imprint",
                null,
                TextsDataObject.class);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        Application.getDataManager().unregisterForData(this, "texts");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is renewed on every resume and dropped in onPause, so refreshes arrive only
        // while the fragment is in the foreground.
        Application.getDataManager().registerForData(this, "texts", true);
    }

    @Override
    public void onDataRefresh(String dsId, final DataContainer<TextsDataObject> dataContainer) {
        // The update is posted to the UI thread because it touches views; refreshes in any state
        // other than NEW are ignored.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setImprintData(null);

    }

    protected void setImprintData(DataContainer<TextsDataObject> tempContainer) {
        boolean isNewData = tempContainer != null && DataContainer.DataState.NEW.equals(tempContainer.getDataState());

        // Nothing happens when there is no cached entry and no new data. With new data the entry
        // is fetched again; if that returns null, the field becomes null and the views keep their
        // old text.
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
                textTV.setText(Html.fromHtml(this.imprintDataObject.getDescription()));
                // Email addresses inside the rendered HTML text become tappable links.
                Linkify.addLinks(textTV, Linkify.EMAIL_ADDRESSES);
            }
        }
    }
}
