/*
 * Renders one day row of the playlist day picker, filling a day label and a date label from the
 * same LocalDate through two formatting helpers in Date. A recycled view is reused when given. The
 * item is always enabled and reports view type 0.
 */
package com.pelrivo.android.paloma.library.playlist.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.util.Date;

import org.joda.time.LocalDate;

public class PlaylistDateItem implements IListItem {
	private LayoutInflater inflater;
	/**
	 * The day this row stands for, fixed at construction.
	 */
	private LocalDate date;

	public PlaylistDateItem(LayoutInflater inflater, LocalDate date) {
		this.inflater = inflater;
		this.date = date;
	}

	@Override
	public View getView(View convertView, int position) {
		View v = convertView;

		if (v == null) v = inflater.inflate(R.layout.listitem_playlist_date, null);
		
		((TextView)v.findViewById(R.id.playlist_date_listitem_day)).setText(Date.getFormattedDayForPlaylistDaySwitcher(date));
		((TextView)v.findViewById(R.id.playlist_date_listitem_date)).setText(Date.getFormattedTimeForPlaylistDaySwitcher(date));
		
		return v;
	}

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
