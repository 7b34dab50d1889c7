/*
 * Renders a settings row with a title and an optional detail line, and makes the row open a web
 * page in the details screen. getView reuses a recycled view only when its tag is this item's
 * holder, fills the texts, and installs a fresh click listener that hands the URL and title to
 * MainActivity.showDetails.
 */
package com.pelrivo.android.paloma.library.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;

import org.apache.commons.lang.StringUtils;

/**
 * Displays a settings entry with title and detail that opens a web view when clicked
 */
public class SettingsDetailsListItem implements IListItem {

    private static final String TAG = "SettingsDetailsListItem";

    private int 						resourceIdTitle;
    private int 						resourceIdDetail;
    private String 						webViewURL;

    private final LayoutInflater inflater;

    public SettingsDetailsListItem(LayoutInflater inflater, int resourceIdTitle, int resourceIdDetail, String webViewURL) {
        this.inflater = inflater;
        this.resourceIdTitle = resourceIdTitle;
        this.resourceIdDetail = resourceIdDetail;
        this.webViewURL = webViewURL;
    }

    @Override
    public View getView(View convertView, int position) {

        // Use ViewHolder pattern for better ListView performance
        SettingsListItemDetailsViewHolder viewHolder;
        // A recycled view from another row type carries a different holder class, so the layout is
        // inflated anew instead of casting the wrong holder.
        if ((convertView == null) ||  (convertView.getTag().getClass() != SettingsListItemDetailsViewHolder.class)) {

            convertView = inflater.inflate(R.layout.listitem_settings_details, null);

            // Keep item views in a holder
            viewHolder = new SettingsListItemDetailsViewHolder();
            viewHolder.title = (TextView)convertView.findViewById(R.id.listitem_settings_details_text_title);
            viewHolder.detail = (TextView)convertView.findViewById(R.id.listitem_settings_details_text_detail);
            viewHolder.divider = convertView.findViewById(R.id.listitem_settings_details_divider);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (SettingsListItemDetailsViewHolder) convertView.getTag();
        }

        // Set properties on views
        viewHolder.title.setText(inflater.getContext().getString(resourceIdTitle));
        // A detail id of 0 means no detail line: the view is set GONE so it takes no space, and
        // VISIBLE is restored on reuse when a detail exists.
        if (resourceIdDetail != 0)
        {
            viewHolder.detail.setText(inflater.getContext().getString(resourceIdDetail, ""));
            viewHolder.detail.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.detail.setVisibility(View.GONE);
        }
        // convertView is reassigned above, so Java does not allow capturing it in the listener;
        // this final copy is captured instead.
        final View returnView  = convertView;
        // Set on every bind, so a recycled view always opens this item's URL rather than that of
        // the row it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null or empty URL makes the click do nothing; otherwise the keys URL, Title
                // and showBack are passed, and the view's context must be a MainActivity or the
                // cast throws.
                if (StringUtils.isNotEmpty(webViewURL)) {
                    BaseDataObject baseDO = new BaseDataObject();
                    baseDO.addValue("URL", webViewURL);
                    baseDO.addValue("Title", inflater.getContext().getString(resourceIdTitle));
                    baseDO.addValue("showBack", "true");
                    ( (MainActivity) returnView.getContext() ).showDetails(1, baseDO);
                }
            }

        });
        return convertView;
    }


    @Override
    public int getViewType() {
        return ListItemType.SETTINGS_LIST.DETAILS_ITEM.ordinal();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public static class SettingsListItemDetailsViewHolder {
        public TextView title;
        public TextView detail;
        public View divider;
    }
}
