/*
 * Renders a settings row with a title, a detail line and a switch bound to one boolean setting.
 * getView shows the stored value from SettingsHelper on the switch, and onCheckedChanged writes
 * the user's change back under settingId, then notifies MainActivity for PUSH_ENABLED or the ads
 * SDK for ENABLE_TRACKING.
 */
package com.pelrivo.android.paloma.library.listitem;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;

import org.apache.commons.lang.StringUtils;

/**
 * Displays a list item with a toggle state and text. Used for settings data.
 */
public class SettingsToggleListItem implements IListItem, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = SettingsToggleListItem.class.getSimpleName();

    private int resourceIdTitle;
    private int resourceIdDetail;
    private String settingId;
    private final LayoutInflater inflater;
    /**
     * Cast to MainActivity when the PUSH_ENABLED setting changes, so for that setting it must be
     * one.
     */
    private Activity activity;

    public SettingsToggleListItem(LayoutInflater inflater, int resourceIdTitle, int resourceIdDetail, String settingId, Activity activity) {
        this.inflater = inflater;
        this.resourceIdTitle = resourceIdTitle;
        this.resourceIdDetail = resourceIdDetail;
        this.settingId = settingId;
        this.activity = activity;
    }

    @Override
    public View getView(View convertView, int position) {

        // Use ViewHolder pattern for better ListView performance
        SettingsToggleListItemViewHolder viewHolder;
        // A non-null convertView is expected to carry a SettingsToggleListItemViewHolder tag,
        // since it is cast without checking.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.listitem_settings_toggle, null);

            // Keep item views in a holder
            viewHolder = new SettingsToggleListItemViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.listitem_settings_toggle_title);
            viewHolder.detail = (TextView) convertView.findViewById(R.id.listitem_settings_toggle_details);
            viewHolder.toggleButton = (Switch)convertView.findViewById(R.id.listitem_settings_toggle_toggle);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (SettingsToggleListItemViewHolder) convertView.getTag();
        }

        // Set properties on views
        viewHolder.title.setText(inflater.getContext().getString(resourceIdTitle));
        viewHolder.detail.setText(inflater.getContext().getString(resourceIdDetail));
        viewHolder.toggleButton.setTag(settingId);
        // The listener is attached after setChecked, so restoring the stored state does not
        // fire onCheckedChanged.
        viewHolder.toggleButton.setOnCheckedChangeListener(null);
        Log.d(TAG, "toggled setting is: " + SettingsHelper.getBoolean(inflater.getContext(), settingId) + " for " + settingId);
        viewHolder.toggleButton.setChecked(SettingsHelper.getBoolean(inflater.getContext(), settingId));
        viewHolder.toggleButton.setOnCheckedChangeListener(this);

        return convertView;
    }

    @Override
    public int getViewType() {
        return ListItemType.SETTINGS_LIST.TOGGLE_ITEM.ordinal();
    }

	/**
	 * The row itself is not selectable; input goes through the switch and its listener.
	 */
	@Override
	public boolean isEnabled() {
		return false;
	}

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The value is stored before the follow-up calls, so for example switching ENABLE_TRACKING
        // off saves false first and then asks the ads SDK to update its config.
        SettingsHelper.set(inflater.getContext(), this.settingId, isChecked);
        // PUSH_ENABLED is matched exactly, while ENABLE_TRACKING below is matched ignoring case.
        if (settingId.equals("PUSH_ENABLED")) {
            ((MainActivity)activity).pushNotification();
        }
        if(StringUtils.equalsIgnoreCase(settingId, "ENABLE_TRACKING")) {
            Application.getResourceHelper().getAdsSdkImpl().updateConfigParams(activity.getApplicationContext());
        }


        Log.d(TAG, "toggled setting " + this.settingId + "|" + inflater.getContext().getString(resourceIdTitle) + ": " + isChecked);
    }

    public static class SettingsToggleListItemViewHolder {
        public TextView title;
        public TextView detail;
        public Switch toggleButton;
    }
}
