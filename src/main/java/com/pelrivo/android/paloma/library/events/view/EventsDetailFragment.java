/*
 * Shows one event's title, details, image and date on a detail screen, with share and back
 * buttons. The host passes the event in through setData, onCreateView binds the views, and
 * onResume fills them. Because of this order, an event set before the fragment resumes is shown
 * when it resumes. Sharing hands the title and share URL to ShareHelper, and back asks
 * MainActivity to close the details.
 */
package com.pelrivo.android.paloma.library.events.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.util.ShareHelper;
import com.pelrivo.android.library.widget.util.TabsAndDetailsManager;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.events.data.EventsDataObject;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang.StringUtils;

public class EventsDetailFragment extends Fragment implements TabsAndDetailsManager.IFragmentData {

    private static String TAG = EventsDetailFragment.class.getCanonicalName();

    /**
     * Set only by setData; while it is null, displayEvent and the share button do nothing.
     */
    private EventsDataObject eventDataObject;

    TextView title;
    TextView details;
    LinearLayout dateContainer;
    TextView dateTime;
    ImageView image;

    /**
     * Needs the views bound in onCreateView, which the lifecycle runs before onResume calls this.
     */
    void displayEvent () {
        if (eventDataObject != null) {
            title.setText(eventDataObject.getTitle());
            details.setText(eventDataObject.getDetails());
            // Picasso loads the image asynchronously, and fit() scales it to the ImageView's
            // measured size.
            Picasso.with(getActivity()).load(eventDataObject.getImageUrl()).fit().into(image);
            // getDateTime returns null without "sort", and isNotEmpty treats that as empty.
            if (StringUtils.isNotEmpty(eventDataObject.getDateTime())) {
                // The date row is visible only when there is formatted date text to put in it.
                dateContainer.setVisibility(View.VISIBLE);
                dateTime.setText(eventDataObject.getDateTime());
            } else {
                dateContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_events_details, container, false);

        title = (TextView) v.findViewById(R.id.events_details_title);
        details = (TextView) v.findViewById(R.id.events_details_details);
        dateContainer = (LinearLayout) v.findViewById(R.id.events_details_date_container);
        dateTime = (TextView) v.findViewById(R.id.events_details_date_time);
        image = (ImageView) v.findViewById(R.id.events_details_image);
        // Both listeners are fields set when the fragment is constructed, so they already exist
        // when the views are bound here.
        v.findViewById(R.id.events_details_share_btn).setOnClickListener(onShareClick);
        v.findViewById(R.id.events_details_header_back).setOnClickListener(onBackClickListener);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        displayEvent();
    }

    @Override
    public void setData(BaseDataObject baseDataObject) {
        // The caller must pass an EventsDataObject, or the cast throws ClassCastException. The
        // views are not refreshed here; they update on the next onResume.
        eventDataObject = (EventsDataObject) baseDataObject;
    }

    View.OnClickListener onShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (eventDataObject == null) {
                // With no event set there is nothing to share.
                return;
            }
            ShareHelper.ShareDTO shareDTO = new ShareHelper.ShareDTO(eventDataObject.getTitle(), eventDataObject.getShareUrl());
            ShareHelper.shareIt(getActivity(), shareDTO);
        }
    };

    View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MainActivity) getActivity()).closeDetails();
        }
    };
}
