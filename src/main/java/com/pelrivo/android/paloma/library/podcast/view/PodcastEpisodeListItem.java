/*
 * Binds one episode row from a PodcastEpisodeDataObject and keeps that episode's Download pointed
 * at whichever DownloadButton currently shows it. Views are recycled through a ViewHolder that
 * records the last item bound to it. Before a new item takes the button, the previous item
 * detaches its Download listeners, so the previous episode's download progress no longer updates
 * this row. Clicks toggle playback, or start, refuse or delete a download.
 */
package com.pelrivo.android.paloma.library.podcast.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.library.util.DialogHelper;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.download.Download;
import com.pelrivo.android.paloma.library.download.buttonHelper.ButtonHelperDelete;
import com.pelrivo.android.paloma.library.download.buttonHelper.ButtonHelperDownload;
import com.pelrivo.android.paloma.library.download.fileHandler.SaveState;
import com.pelrivo.android.paloma.library.listitem.ListItemType;
import com.pelrivo.android.paloma.library.mediaplayer.data.PodcastEpisodeDataObject;
import com.pelrivo.android.paloma.library.protocal.DeleteListener;
import com.pelrivo.android.paloma.library.widget.downloadButton.DownloadButton;
import com.pelrivo.android.paloma.library.widget.downloadButton.ZButtonState;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One episode of a podcast: title, date and time (duration, the resume position, or played),
 * play/stop, and the download button, which downloads the episode or deletes its saved file. The
 * row's button helpers are this episode's Download listeners; a recycled row hands them its button.
 */
public class PodcastEpisodeListItem implements IListItem {

	private static final String TAG = PodcastEpisodeListItem.class.getSimpleName();

	private LayoutInflater inflater;
	private PodcastEpisodeDataObject episode;
	private DeleteListener deleteListener;
	private ButtonHelperDownload downloadHelper;
	private ButtonHelperDelete deleteHelper;
	/**
	 * The button the helpers currently drive, or null after unbinding. Unbinding acts only when it
	 * is asked for this same button.
	 */
	private DownloadButton boundButton;

	public PodcastEpisodeListItem(LayoutInflater inflater, PodcastEpisodeDataObject episode, DeleteListener deleteListener) {
		this.inflater = inflater;
		this.episode = episode;
		this.deleteListener = deleteListener;
	}

	@Override
	public View getView(View convertView, int position) {
		ViewHolder vHolder;
		// A view is reused only when its tag is this row type's ViewHolder; any other view is
		// replaced by a fresh inflate.
		if (convertView != null && convertView.getTag() instanceof ViewHolder)
			vHolder = (ViewHolder) convertView.getTag();
		else {
			convertView = inflater.inflate(R.layout.listitem_podcast_episode, null);
			vHolder = new ViewHolder();
			vHolder.tvTitle = (TextView) convertView.findViewById(R.id.podcast_episode_title);
			vHolder.tvInfo = (TextView) convertView.findViewById(R.id.podcast_episode_info);
			vHolder.tvPlay = (TextView) convertView.findViewById(R.id.podcast_episode_play);
			vHolder.downloadButton = (DownloadButton) convertView.findViewById(R.id.podcast_episode_download);
			convertView.setTag(vHolder);
		}
		Context context = convertView.getContext();

		vHolder.tvTitle.setText(episode.getTitle());
		// The timestamp is read as seconds and multiplied by 1000L into epoch milliseconds, using
		// long arithmetic.
		vHolder.tvInfo.setText(context.getString(R.string.podcast_episode_info,
				DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(episode.getTimestamp() * 1000L)), time(context)));

		boolean playing = episode.isPlaying();
		vHolder.tvPlay.setSelected(playing);
		// The selected state and the label both follow isPlaying at bind time. They change only
		// when the list binds the rows again.
		vHolder.tvPlay.setText(playing ? R.string.podcast_stop : R.string.podcast_play);
		vHolder.tvPlay.setOnClickListener(onPlayClick);

		// Only a different previous item is detached. For this same item, bindDownloadButton below
		// reattaches the listeners anyway.
		if (vHolder.item != null && vHolder.item != this)
			vHolder.item.unbindDownloadButton(vHolder.downloadButton);
		vHolder.item = this;
		bindDownloadButton(vHolder.downloadButton);
		return convertView;
	}

	/**
	 * The duration, "played", or the resume position with the duration; all in m:ss.
	 */
	private String time(Context context) {
		int duration = episode.getDuration();
		// The played state wins over a saved position. For example, a duration of 1830 and a
		// position of 600 give the position string with 10:00 and 30:30.
		if (episode.isPlayed())
			return context.getString(R.string.podcast_played, minutes(duration));
		int position = episode.getPosition();
		if (position > 0)
			return context.getString(R.string.podcast_position, minutes(position), minutes(duration));
		return minutes(duration);
	}

	private static String minutes(int seconds) {
		// Minutes are not capped at 59, so 3725 seconds give 62:05. Locale.ROOT keeps the digits
		// ASCII.
		return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
	}

	private void bindDownloadButton(DownloadButton button) {
		// The helpers are made once per item and then moved to each new button.
		if (downloadHelper == null) {
			downloadHelper = new ButtonHelperDownload(button);
			deleteHelper = new ButtonHelperDelete(button);
		} else {
			downloadHelper.setButton(button);
			deleteHelper.setButton(button);
		}
		boundButton = button;
		Download download = Download.with(button.getContext(), episode.id());
		// Download.with is looked up again by episode id on each bind. The listeners are set on
		// what it returns, so progress and deletion reach this row's button.
		download.setDownloadListener(downloadHelper);
		download.setFileDeletion(deleteHelper);

		// Downloading is checked before the saved state. A row that is neither downloading nor
		// saved returns to the plain download look.
		if (episode.isDownloading())
			button.setState(ZButtonState.PROGRESS);
		else if (episode.savedState() != SaveState.UNAVAILABLE)
			button.setState(ZButtonState.FINISHED);
		else
			button.reset();
		button.setOnClickListener(onDownloadClick);
	}

	private void unbindDownloadButton(DownloadButton button) {
		// If this item has since been bound to a different button, or was never bound, the
		// listeners are left in place.
		if (boundButton != button)
			return;
		Download download = Download.with(button.getContext(), episode.id());
		download.setDownloadListener(null);
		download.setFileDeletion(null);
		boundButton = null;
	}

	View.OnClickListener onPlayClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// One button toggles: it stops this episode when it is playing, and otherwise plays
			// it.
			if (episode.isPlaying())
				episode.stop();
			else
				episode.play(view.getContext());
		}
	};

	/**
	 * A saved episode asks whether to delete its file; otherwise the download starts, unless it
	 * runs already or the settings allow downloads only over Wi-Fi and there is none.
	 * isDownloading and savedState have handed the episode's URL to its Download.
	 */
	View.OnClickListener onDownloadClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Context context = view.getContext();
			// The fragment passed as deleteListener binds the rows again once the file is deleted.
			// A click during a running download does nothing.
			if (episode.savedState() != SaveState.UNAVAILABLE)
				episode.delete(context, deleteListener);
			else if (episode.isDownloading())
				return;
			else if (Application.canDownload())
				Download.with(context, episode.id()).get(TAG, episode.getTitle(), 0L);
			else
				DialogHelper.showInfoDialog(context, R.style.AlertDialogCustom, context.getString(R.string.dialog_title_note),
						context.getString(R.string.download_only_over_wifi));
		}
	};

	@Override
	public int getViewType() {
		return ListItemType.PODCAST_DETAIL_LIST.EPISODE_ITEM.ordinal();
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	static class ViewHolder {
		TextView tvTitle;
		TextView tvInfo;
		TextView tvPlay;
		DownloadButton downloadButton;
		/**
		 * The list item last bound to this view, used to detach it when the view is recycled for
		 * another item.
		 */
		PodcastEpisodeListItem item;
	}
}
