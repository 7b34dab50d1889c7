/*
 * Binds the header row of a podcast's detail list from a PodcastDataObject. It loads the image
 * with Picasso and starts the whole podcast from its play-all button.
 */
package com.pelrivo.android.paloma.library.podcast.view;

import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.listitem.ListItemType;
import com.pelrivo.android.paloma.library.mediaplayer.data.PodcastDataObject;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang.StringUtils;

/**
 * The first row of a podcast's episodes: the group's head image, its name (with its line breaks),
 * its description and "play all", which plays the episodes one after the other.
 */
public class PodcastDetailHeaderItem implements IListItem {

	private LayoutInflater inflater;
	private PodcastDataObject podcastDataObject;

	public PodcastDetailHeaderItem(LayoutInflater inflater, PodcastDataObject podcastDataObject) {
		this.inflater = inflater;
		this.podcastDataObject = podcastDataObject;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(View convertView, int position) {
		// A recycled view is reused as it is; every field below is set on each call, so nothing
		// from a previous bind stays.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.listitem_podcast_detail_header, null);

		// The name with line breaks is used when it is not null; otherwise the plain name is used.
		String nameBr = StringUtils.defaultString(podcastDataObject.getNameBr(), podcastDataObject.getName());
		TextView name = (TextView) convertView.findViewById(R.id.podcast_detail_name);
		// Android N and later take the mode flag, while older versions need the one-argument
		// fromHtml, hence the deprecation suppression. defaultString first turns a missing name
		// into an empty string.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			name.setText(Html.fromHtml(StringUtils.defaultString(nameBr), Html.FROM_HTML_MODE_LEGACY));
		else
			name.setText(Html.fromHtml(StringUtils.defaultString(nameBr)));
		((TextView) convertView.findViewById(R.id.podcast_detail_description)).setText(podcastDataObject.getDescription());

		ImageView image = (ImageView) convertView.findViewById(R.id.podcast_detail_image);
		// Picasso refuses an empty path, so an empty head image shows the fallback.
		String headImage = StringUtils.defaultIfEmpty(podcastDataObject.getHeadImage(), null);
		// The fallback cover shows while the image loads, and it stays if the load fails or there
		// is no path.
		Picasso.with(inflater.getContext()).load(headImage).error(R.drawable.fallback_podcast_cover)
				.placeholder(R.drawable.fallback_podcast_cover).into(image);

		// The click listener is set on every bind, so a recycled header plays this item's podcast.
		convertView.findViewById(R.id.podcast_detail_play_all).setOnClickListener(onPlayAllClick);
		return convertView;
	}

	View.OnClickListener onPlayAllClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			podcastDataObject.play(view.getContext());
		}
	};

	@Override
	public int getViewType() {
		// The ordinal serves as the view type, and the adapter's type count is the enum's length.
		return ListItemType.PODCAST_DETAIL_LIST.HEADER_ITEM.ordinal();
	}

	@Override
	public boolean isEnabled() {
		// The row itself is not clickable; only its play-all button reacts.
		return false;
	}
}
