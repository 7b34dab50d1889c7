/*
 * Builds the settings screen as a list of toggle rows tied to preference keys, plus optional
 * detail rows that link to privacy and imprint views. onCreate may force German for the context,
 * based on a manifest meta-data flag. onCreateView reads a second flag to decide whether the push
 * row appears. The privacy and imprint rows are added only for the apps the Application checks
 * accept, and only when the "tabconfig" data holds a non-empty view type for them. A click on a
 * row asks for confirmation in a dialog before opening a configured web page in a browser.
 */
package com.pelrivo.android.paloma.library.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.library.util.DialogHelper;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.data.TabConfigDataObject;
import com.pelrivo.android.paloma.library.listitem.ListItemType;
import com.pelrivo.android.paloma.library.listitem.SettingsDetailsListItem;
import com.pelrivo.android.paloma.library.listitem.SettingsToggleListItem;
import com.pelrivo.android.paloma.library.util.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SettingsFragment extends ListFragment {
    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Public so that other classes can refer to the same keys that the toggle rows are given.
     */
    public static final String SETTINGS_KEY_AUTO_START_STREAM = "AUTO_START_STREAM";
    public static final String SETTINGS_KEY_PUSH_ENABLED = "PUSH_ENABLED";
    public static final String SETTINGS_KEY_FACEBOOK = "FACEBOOK";
    public static final String SETTINGS_KEY_TWITTER = "TWITTER";
    public static final String SETTINGS_KEY_YOUTUBE = "YOUTUBE";
    public static final String SETTINGS_KEY_STREAM_ALWAYS_IN_HQ = "STREAM_ALWAYS_IN_HQ";
    public static final String SETTINGS_KEY_ACTIVATE_TRACKING = "ENABLE_TRACKING";
    public static final String SETTINGS_KEY_SCROLL_TABS = "SCROLL_TABS";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context c = getContext();
        boolean isDE = false;
        try {
            // Reads a boolean from the application's manifest meta-data; a missing key reads as
            // false.
            isDE = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("fixedLangDE.enabled");
        } catch ( PackageManager.NameNotFoundException e ) {
            e.printStackTrace();
        }
        //TODO Is this only need in onCreate????? Or also in onResume, etc...
        if(isDE){
            LocaleHelper.setLangToGerman(c);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        Context c = getContext();
        boolean hideNotificationSettings = false;

        try {
            // Same manifest meta-data lookup as in onCreate; true leaves the push notification row
            // out of the list.
            hideNotificationSettings = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("hideNotificationSettings.enabled");
        } catch ( PackageManager.NameNotFoundException e ) {
            e.printStackTrace();
        }

        List<IListItem> list = new ArrayList<IListItem>();

        // Rows are added in display order: auto-start, push (unless hidden), stream quality,
        // tracking, then privacy and imprint when present.
        SettingsToggleListItem autoStartListItem = new SettingsToggleListItem(inflater,
                    R.string.settings_start_stream,
                    R.string.settings_start_stream_detail,
                    SETTINGS_KEY_AUTO_START_STREAM,
                    getActivity());

        list.add(autoStartListItem);

        if (!hideNotificationSettings) {
            SettingsToggleListItem pushSettingsListItem = new SettingsToggleListItem(inflater,
                    R.string.settings_push_notification,
                    R.string.settings_push_notification_detail,
                    SETTINGS_KEY_PUSH_ENABLED,
                    getActivity());
            list.add(pushSettingsListItem );
        }

        SettingsToggleListItem streamQualityListItem = new SettingsToggleListItem(inflater,
                R.string.settings_stream_quality,
                R.string.settings_stream_quality_detail,
                SETTINGS_KEY_STREAM_ALWAYS_IN_HQ,
                getActivity());

        list.add(streamQualityListItem);

        SettingsToggleListItem trackingDisableListItem = new SettingsToggleListItem(inflater,
                R.string.settings_disable_tracking,
                R.string.settings_disable_tracking_detail,
                SETTINGS_KEY_ACTIVATE_TRACKING,
                getActivity());
        list.add(trackingDisableListItem);


        // The two link rows are considered only when one of the Application checks passes; for
        // other apps the list ends with the tracking row.
        if (Application.getInstance().isDiggaFM() || Application.getInstance().isPaloma()) {
            String privacyViewType = "";
            // The privacy row is added only when the "config_privacylink" entry exists with a
            // non-empty view type, and that view type is passed to the row.
            TabConfigDataObject privacyDataObject = Application.getDataManager().getSingleData("tabconfig", "config_privacylink", null, TabConfigDataObject.class);
            if (privacyDataObject != null && StringUtils.isNotEmpty(privacyDataObject.getViewType())) {
                privacyViewType = privacyDataObject.getViewType();
            }
            if (StringUtils.isNotEmpty(privacyViewType)) {
                SettingsDetailsListItem privacyListItem = new SettingsDetailsListItem(inflater, R.string.setting_link_privacy,  0, privacyViewType);
                list.add(privacyListItem);
            }

            String viewType = "";
            // The imprint row follows the same rule, using the "config_imprintlink" entry.
            TabConfigDataObject imprintDataObject = Application.getDataManager().getSingleData("tabconfig", "config_imprintlink", null, TabConfigDataObject.class);
            if (imprintDataObject != null && StringUtils.isNotEmpty(imprintDataObject.getViewType())) {
                viewType = imprintDataObject.getViewType();
            }
            if (StringUtils.isNotEmpty(viewType)) {
                SettingsDetailsListItem imprintListItem = new SettingsDetailsListItem(inflater, R.string.setting_link_impressum,  0, viewType);
                list.add(imprintListItem);
            }
        }

        // The adapter receives the number of values from ListItemType.SETTINGS_LIST.values()
        // together with the rows built above.
        ViewTypesListAdapter listAdapter = new ViewTypesListAdapter(ListItemType.SETTINGS_LIST.values().length, list);
        setListAdapter(listAdapter);


        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Position and id are not checked, so whichever row reaches this handler shows the same
        // confirmation dialog.
        DialogHelper.showDecisionDialog(getContext(), R.style.AlertDialogCustom, getString(R.string.alert_title_open_pelrivo_webpage), getString(R.string.alert_message_open_pelrivo_webpage),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button opens the browser with the setting_pelrivo_url
                        // resource; any button dismisses the dialog.
                        if(which == DialogInterface.BUTTON_POSITIVE){
                            // user confirmed, open the web page
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse( SettingsFragment.this.getString(R.string.setting_pelrivo_url) ));
                            startActivity(browserIntent);
                        }
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Zero height and a null drawable together remove the separators between rows.
        getListView().setDividerHeight(0);
        getListView().setDivider(null);
    }

}
