/*
 * Rebuilds the tab set held by a TabsAndDetailsManager from a list of tab configuration objects.
 * rearangeTabs clears every tab, then for each configuration maps its view type to an ordered
 * chain of fragment classes, resolves a selected and an unselected icon either from files on disk
 * via ImageLoader or from drawable resources, and registers the tab. With a TabHost the tab gets a
 * tab spec plus indicator options built by createIndicatorOptions; without one only the tab info
 * is added. hasTabOrderChanged compares an old and a new configuration list element by element,
 * and icon file names not found on disk are returned to the caller.
 */
package com.pelrivo.android.paloma.library.widget.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.widget.TabHost;

import com.pelrivo.android.library.util.ImageLoader;
import com.pelrivo.android.library.widget.util.TabsAndDetailsManager;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.alarm.view.AlarmAudioSettingsFragment;
import com.pelrivo.android.paloma.library.alarm.view.AlarmFragment;
import com.pelrivo.android.paloma.library.alarm.view.AlarmRepeatSettingsFragment;
import com.pelrivo.android.paloma.library.alarm.view.AlarmSnoozeSettingsFragment;
import com.pelrivo.android.paloma.library.alarm.view.EditAlarmFragment;
import com.pelrivo.android.paloma.library.contact.FragmentContact;
import com.pelrivo.android.paloma.library.data.TabConfigDataObject;
import com.pelrivo.android.paloma.library.events.view.EventsDetailFragment;
import com.pelrivo.android.paloma.library.events.view.EventsFragment;
import com.pelrivo.android.paloma.library.fragment.FeedbackFragment;
import com.pelrivo.android.paloma.library.fragment.FeedbackSendFragment;
import com.pelrivo.android.paloma.library.fragment.ImprintFragment;
import com.pelrivo.android.paloma.library.fragment.SettingsFragment;
import com.pelrivo.android.paloma.library.fragment.WebviewFragment;
import com.pelrivo.android.paloma.library.news.view.NewsDetailFragment;
import com.pelrivo.android.paloma.library.news.view.NewsFragment;
import com.pelrivo.android.paloma.library.playlist.view.PlaylistChannelSelectionFragment;
import com.pelrivo.android.paloma.library.playlist.view.PlaylistDaySelectionFragment;
import com.pelrivo.android.paloma.library.playlist.view.PlaylistFavouriteFragment;
import com.pelrivo.android.paloma.library.playlist.view.PlaylistFragment;
import com.pelrivo.android.paloma.library.podcast.view.PodcastDetailFragment;
import com.pelrivo.android.paloma.library.podcast.view.PodcastOverviewFragment;
import com.pelrivo.android.paloma.library.radio.view.RadioFragment;
import com.pelrivo.android.paloma.library.social.view.SocialFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DynamicTabHelper {
	public static final String FRAGMENT_TYPE_PLAYER = "player";
	public static final String FRAGMENT_TYPE_NEWS = "news";
	public static final String FRAGMENT_TYPE_TRAFFIC = "traffic";
	public static final String FRAGMENT_TYPE_WEBVIEW = "webview";
	public static final String FRAGMENT_TYPE_PLAYLIST = "playlist";
	public static final String FRAGMENT_TYPE_FAVORITES = "favorites";
	public static final String FRAGMENT_TYPE_ALARM = "alarm";
	public static final String FRAGMENT_TYPE_SETTINGS = "settings";
	public static final String FRAGMENT_TYPE_IMPRINT = "imprint";
	public static final String FRAGMENT_TYPE_REPORTER = "reporter";
	public static final String FRAGMENT_TYPE_PODCAST = "podcast";
	public static final String FRAGMENT_TYPE_STREAKER = "streaker";
	public static final String FRAGMENT_TYPE_EVENT = "events";
	public static final String FRAGMENT_TYPE_SOCIAL = "social";
    public static final String FRAGMENT_TYPE_DATALIST = "datalist";

	private static final String TAG = DynamicTabHelper.class.getSimpleName();

	/**
	 * Contract for receiving a configuration as a single string; the methods below do not use it.
	 */
	public interface IDynamicFragmentConfig {
		public void setFragmentConfig(String config);
	}

	/**
	 * Packs the title and a two-state icon into the string-keyed map that is passed to
	 * TabsAndDetailsManager.addTab as indicator options.
	 */
	private static Map<String, Object> createIndicatorOptions(String title,
			Drawable iconSelected, Drawable iconUnselected) {
		Map<String, Object> indicatorOptions = new HashMap<String, Object>();

		StateListDrawable icon = new StateListDrawable();
		// A StateListDrawable uses the first state set that matches, and the empty set matches
		// everything, so the selected state must be added before it or the selected icon would
		// never show.
		icon.addState(new int[] { android.R.attr.state_selected }, iconSelected);
		icon.addState(new int[] {}, iconUnselected);

		indicatorOptions.put("INDICATOR_OPTION_DRAWABLE",
				icon);
		indicatorOptions.put(
				"INDICATOR_OPTION_CONTENT_DESCRIPTION",
				title);

		return indicatorOptions;
	}

	/**
	 * Null lists count as equal only to each other, so one null and one non-null gives true;
	 * otherwise sizes and then each position are compared with TabConfigDataObject.equals, so
	 * order matters, and [a, b] against [b, a] gives true.
	 */
	public static boolean hasTabOrderChanged(List<TabConfigDataObject> mCurTabs,
			List<TabConfigDataObject> mNewTabs) {
		if ((mCurTabs == null && mNewTabs != null)
				|| (mCurTabs != null && mNewTabs == null))
			return true;
		else if (mCurTabs == null && mNewTabs == null)
			return false;
		else if (mCurTabs.size() != mNewTabs.size())
			return true;
		else {
			for (int i = 0; i < mCurTabs.size(); i++)
				if (!mCurTabs.get(i).equals(mNewTabs.get(i)))
					return true;

			return false;
		}
	}

	/**
	 * The list must not be null, since it is iterated directly. A null TabHost switches both the
	 * icon source and the way tabs are registered. Returns the names of icon files that were
	 * expected on disk but not found.
	 */
	public static List<String> rearangeTabs(Context ctx,
			TabsAndDetailsManager tabsAndDetailsManager, TabHost mTabHost,
			List<TabConfigDataObject> mCurTabs) {
		final Context context = ctx;
		final TabsAndDetailsManager tad = tabsAndDetailsManager;
		final TabHost tabHost = mTabHost;

		// delete all tabs
		tad.clearAllTabs();
		List<String> missingIcons = new ArrayList<String>();
		for (TabConfigDataObject curTab : mCurTabs) {
			String tag = curTab.getTag();
			String viewType = curTab.getViewType();

			Log.i(TAG, "rearangeTabs " + viewType);

			Class<?>[] fragmentActivities = null;

			// The playlist chain depends on two resources. With all channels shown and a day count
			// of 7, the chain is channel selection, day selection, playlist; with a count of 1 the
			// day selection step is left out.
			if (FRAGMENT_TYPE_PLAYLIST.equals(viewType)) {
				try {
					if(context.getResources().getBoolean(R.bool.playlist_show_all_channels)){
						if(Integer.valueOf(context.getString(R.string.playlist_show_number_of_days)) > 1){
							fragmentActivities = new Class<?>[] {PlaylistChannelSelectionFragment.class, PlaylistDaySelectionFragment.class, PlaylistFragment.class};
						}else{
							fragmentActivities = new Class<?>[] {PlaylistChannelSelectionFragment.class, PlaylistFragment.class};
						}
						
					}else if(Integer.valueOf(context.getString(R.string.playlist_show_number_of_days)) > 1){
						fragmentActivities = new Class<?>[] {PlaylistDaySelectionFragment.class, PlaylistFragment.class};
					}else{
						fragmentActivities = new Class<?>[] {PlaylistFragment.class};
					}
					
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					fragmentActivities = new Class<?>[] { PlaylistChannelSelectionFragment.class, PlaylistDaySelectionFragment.class, PlaylistFragment.class };
				}
			} 
			else if (FRAGMENT_TYPE_FAVORITES.equals(viewType)) {
				fragmentActivities = new Class<?>[] { PlaylistFavouriteFragment.class };
			}
            else if (FRAGMENT_TYPE_DATALIST.equals(viewType)) {
                // A data list is only mapped when the tag is "news"; any other tag logs an error
                // and still gets a tab, with an empty fragment chain.
                if("news".equals(tag)) {
                    fragmentActivities = new Class<?>[] { NewsFragment.class, NewsDetailFragment.class };
                } else {
                    Log.e(TAG, "SHOULD NOT HAPPEN! - WRONG TABCONFIG ITEM FROM SERVER");
                    fragmentActivities = new Class<?>[] {};
                }
            } else if (FRAGMENT_TYPE_EVENT.equals(viewType)) {
                fragmentActivities = new Class<?>[] { EventsFragment.class, EventsDetailFragment.class };
            }  else if (FRAGMENT_TYPE_WEBVIEW.equals(viewType)) {
				fragmentActivities = new Class<?>[] { WebviewFragment.class };
			} else if (FRAGMENT_TYPE_REPORTER.equals(viewType)) {
				fragmentActivities = new Class<?>[] { FragmentContact.class };
			} else if (FRAGMENT_TYPE_PODCAST.equals(viewType)) {
				fragmentActivities = new Class<?>[] { PodcastOverviewFragment.class, PodcastDetailFragment.class };
			}
			else if (FRAGMENT_TYPE_SOCIAL.equals(viewType)) {
				fragmentActivities = new Class<?>[] { SocialFragment.class};
			}

			else if (FRAGMENT_TYPE_PLAYER.equals(viewType)) {
				fragmentActivities = new Class<?>[] { RadioFragment.class };
                 }
			else if (FRAGMENT_TYPE_ALARM.equals(viewType)) {
				fragmentActivities = new Class<?>[] { AlarmFragment.class, EditAlarmFragment.class, AlarmRepeatSettingsFragment.class, AlarmSnoozeSettingsFragment.class, AlarmAudioSettingsFragment.class, };
			}
			else if (FRAGMENT_TYPE_SETTINGS.equals(viewType)) {
				fragmentActivities = new Class<?>[] { SettingsFragment.class, WebviewFragment.class, FeedbackFragment.class, FeedbackSendFragment.class };
			} else if (FRAGMENT_TYPE_IMPRINT.equals(viewType)) {
				fragmentActivities = new Class<?>[] { ImprintFragment.class };
			} else {
				Log.w(TAG, "read tab config " + tag + " with no known view type (k2) => " + viewType);
				continue;
			}

			Drawable iconSelected = null;
			Drawable iconUnselected = null;
			// With custom icons, the file names come from the "TabTab" getters when there is no
			// tab host and from the plain getters otherwise. The name recorded as missing always
			// matches the getter used for the lookup.
			if(curTab.hasTabIcon()){
				File tabIconSelected = null;
				File tabIconUnselected = null;

				if(tabHost == null){
					tabIconUnselected = ImageLoader.getFile(context, curTab.getTabIconTabUnselected());
					tabIconSelected = ImageLoader.getFile(context, curTab.getTabIconTabSelected());
				}else{
					tabIconUnselected = ImageLoader.getFile(context, curTab.getTabIconUnselected());
					tabIconSelected = ImageLoader.getFile(context, curTab.getTabIconSelected());
				}

				// Each icon is checked on its own, so one tab can add zero, one or two names. A
				// missing file is replaced by the ic_launcher drawable, which is looked up by
				// name.
				if(tabIconUnselected.exists()){
					iconUnselected = Drawable.createFromPath(tabIconUnselected.getAbsolutePath());
				}else{
					missingIcons.add((tabHost == null) ? curTab.getTabIconTabUnselected() : curTab.getTabIconUnselected());
					iconUnselected = context.getResources().getDrawable(context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName()));
				}

				if(tabIconSelected.exists()){
					iconSelected = Drawable.createFromPath(tabIconSelected.getAbsolutePath());
				}else{
					missingIcons.add((tabHost == null) ? curTab.getTabIconTabSelected() : curTab.getTabIconSelected());
					iconSelected = context.getResources().getDrawable(context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName()));
				}

			}else{
				// Without custom icons, resource ids are used. getIdentifier returns 0 when no
				// resource matches.
				int selectedId = 0;
				int unselectedId = 0;

				if(tabHost == null){
					selectedId = context.getResources().getIdentifier("menuicon_" + tag + "_unselected", "drawable", context.getPackageName());
					unselectedId = context.getResources().getIdentifier("menuicon_" + tag + "_unselected", "drawable", context.getPackageName());
				}else{
					selectedId = Application.getResourceHelper().getTabSelectedIcon(tag);
					unselectedId = Application.getResourceHelper().getTabUnselectedIcon(tag);
				}   
				// If either id is 0 the whole tab is skipped, with no tab added and nothing
				// recorded as missing.
				if (selectedId == 0 || unselectedId == 0) {
					Log.w(TAG, "can't determine tab icon resource id for " + tag + ": " + selectedId + "/" + unselectedId);
					continue;
				}else{
					iconSelected = context.getResources().getDrawable(selectedId);
					iconUnselected = context.getResources().getDrawable(unselectedId);
				}
			}

			// The chain, tag and refresh mode are passed the same way in both branches; only the
			// tab host path adds a tab spec and indicator options.
			if(tabHost == null){
				// without a tab host no indicator options are needed
				tad.addTabInfo(tag,	fragmentActivities, null, TabsAndDetailsManager.RefreshOn.NONE);
			}else{
				String tabTitle = curTab.getTitle();	
				// The German title replaces the default title only on a German default locale and
				// only when it is non-empty and not the literal "false" in any case; a value of
				// "False" keeps getTitle().
				if (StringUtils.equalsIgnoreCase(Locale.getDefault().getLanguage(), Locale.GERMAN.getLanguage())
						&& StringUtils.isNotEmpty(curTab.getTitleDE())
						&& !StringUtils.equalsIgnoreCase(curTab.getTitleDE(), "false")) {
					tabTitle = curTab.getTitleDE();
				}
				Map<String, Object> indicatorOptions = createIndicatorOptions(tabTitle, iconSelected, iconUnselected);
				// The configuration tag is used as the tab spec tag, so it also identifies the tab
				// inside the TabHost.
				tad.addTab(tabHost.newTabSpec(tag), indicatorOptions, fragmentActivities, null, TabsAndDetailsManager.RefreshOn.NONE);
			}
		}	

		// Because this is a plain list, a name appears once for each tab where it was missing.
		return missingIcons;
	}
}
