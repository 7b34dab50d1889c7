/*
 * Builds one overview row for a single podcast. getView inflates listitem_podcast_overview the
 * first time, keeps the image and text views in a ViewHolder tag, and on reuse only rebinds the
 * name, the description and the Picasso image. The fragment reads the podcast back through
 * getPodcastDataObject when the row is tapped.
 */
package com.pelrivo.android.paloma.library.podcast.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.listitem.ListItemType;
import com.pelrivo.android.paloma.library.mediaplayer.data.PodcastDataObject;
import com.squareup.picasso.Picasso;

/**
 * One podcast group of the overview: its big image, name and description.
 */
public class PodcastOverviewListItem implements IListItem {

	/**
	 * Also supplies the context that Picasso loads with.
	 */
	private LayoutInflater inflater;
	private PodcastDataObject podcastDataObject;

	public PodcastOverviewListItem(LayoutInflater inflater, PodcastDataObject podcastDataObject) {
		this.inflater = inflater;
		this.podcastDataObject = podcastDataObject;
	}

	public PodcastDataObject getPodcastDataObject() {
		return podcastDataObject;
	}

	@Override
	public View getView(View convertView, int position) {
		ViewHolder vHolder;
		// A recycled view is reused only if it carries this row's holder; any other view is
		// replaced by a freshly inflated one.
		if (convertView != null && convertView.getTag() instanceof ViewHolder)
			vHolder = (ViewHolder) convertView.getTag();
		else {
			convertView = inflater.inflate(R.layout.listitem_podcast_overview, null);
			vHolder = new ViewHolder();
			vHolder.ivImage = (ImageView) convertView.findViewById(R.id.podcast_overview_image);
			vHolder.tvName = (TextView) convertView.findViewById(R.id.podcast_overview_name);
			vHolder.tvDescription = (TextView) convertView.findViewById(R.id.podcast_overview_description);
			convertView.setTag(vHolder);
		}

		vHolder.tvName.setText(podcastDataObject.getName());
		vHolder.tvDescription.setText(podcastDataObject.getDescription());
		// getBigImage gives null rather than "", which Picasso shows as the placeholder.
		Picasso.with(inflater.getContext()).load(podcastDataObject.getBigImage()).error(R.drawable.fallback_podcast_cover)
				.placeholder(R.drawable.fallback_podcast_cover).into(vHolder.ivImage);

		return convertView;
	}

	@Override
	public int getViewType() {
		// The ordinal is below SINGLE_ITEM_TYPE_LIST.values().length, the type count the fragment
		// gave the adapter.
		return ListItemType.SINGLE_ITEM_TYPE_LIST.ENTRY.ordinal();
	}

	@Override
	public boolean isEnabled() {
		// Every overview row reports itself as enabled, the state a tap on it needs to open the
		// group's episodes.
		return true;
	}

	static class ViewHolder {
		ImageView ivImage;
		TextView tvName;
		TextView tvDescription;
	}
}
