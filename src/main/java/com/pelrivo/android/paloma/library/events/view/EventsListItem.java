/*
 * Turns one event into a row for ViewTypesListAdapter. It inflates listitem_events when no row is
 * recycled, fills in the title, details, image and date, and wires a share button. A fallback
 * drawable is shown while the image loads and if it fails. Sharing uses the inflater's context as
 * the activity.
 */
package com.pelrivo.android.paloma.library.events.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.library.util.ShareHelper;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivityBase;
import com.pelrivo.android.paloma.library.events.data.EventsDataObject;
import com.squareup.picasso.Picasso;

public class EventsListItem implements IListItem {

    private LayoutInflater inflater;
    private EventsDataObject eventDataObject;

    public EventsListItem(LayoutInflater inflater, EventsDataObject eventDataObject) {
        this.inflater = inflater;
        this.eventDataObject = eventDataObject;
    }

    @Override
    public int getViewType() {
        // The only view type, counted against the ListItemType values in EventsFragment.
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public View getView(View v, int position) {

        // A recycled row is reused; every field and the share listener are set again below, so
        // nothing from its previous event remains.
        if (v == null) {
            v = inflater.inflate(R.layout.listitem_events, null);
        }

        ((TextView) v.findViewById(R.id.events_listitem_title))
                .setText(eventDataObject.getTitle());
        ((TextView) v.findViewById(R.id.events_listitem_details))
                .setText(eventDataObject.getDetails());

        Picasso.with(inflater.getContext()).load(eventDataObject.getImageUrl())
                .error(R.drawable.fallback_events_image).placeholder(R.drawable.fallback_events_image)
                .fit()
                .into(((ImageView) v.findViewById(R.id.events_listitem_image)));

        ((TextView) v.findViewById(R.id.events_listitem_date_time))
                .setText(eventDataObject.getDateTime());

        // The listener belongs to this item, so a recycled row's button now shares this event.
        v.findViewById(R.id.events_listitem_share_btn).setOnClickListener(onShareClick);

        return v;
    }

    View.OnClickListener onShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareHelper.ShareDTO shareDTO = new ShareHelper.ShareDTO(eventDataObject.getTitle(), eventDataObject.getShareUrl());
            // Assumes the inflater's context is a MainActivityBase, which holds when it comes from
            // the activity's getLayoutInflater() as in EventsFragment.
            ShareHelper.shareIt((MainActivityBase) inflater.getContext(), shareDTO);
        }
    };
}
