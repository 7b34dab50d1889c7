/*
 * Renders one channel row that shows a fixed title string, inflating the row layout only when no
 * recycled view is given. It always reports view type 0 and is always enabled.
 */
package com.pelrivo.android.paloma.library.playlist.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.paloma.library.R;

public class PlaylistChannelSelectionItem implements IListItem {
	private LayoutInflater inflater;
	private String title;

	public PlaylistChannelSelectionItem(LayoutInflater inflater,String title) {
		this.inflater = inflater;
		this.title = title;
	}

	@Override
	public View getView(View convertView, int position) {
		View v = convertView;

		// A recycled view is only relabelled, so it must come from the same row layout.
		if (v == null) v = inflater.inflate(R.layout.listitem_playlist_channel_selection, null);
		
		((TextView)v.findViewById(R.id.playlist_channel_selection_listitem_channel)).setText(title);
		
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
