/*
 * Renders one song row (title, artist, start time) and lets the user toggle that song as a
 * favourite. Recycled row views are reused through a holder stored in the view's tag. A toggle
 * flips the item's own PlaylistDataObject and then inserts it into, or deletes it from, the data
 * manager's "favourite" data. PlaylistFragment reads that data when it builds rows from a server
 * response.
 */
package com.pelrivo.android.paloma.library.playlist.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.playlist.data.PlaylistDataObject;

public class PlaylistItem implements IListItem {

    private PlaylistDataObject playlistDataObject;
    private LayoutInflater inflater;

    public PlaylistItem(LayoutInflater inflater, PlaylistDataObject playlistDataObject) {
        this.inflater = inflater;
        this.playlistDataObject = playlistDataObject;
    }

    @Override
    public View getView(View view, int position) {
        PlaylistViewHolder viewHolder;
        // A view is reused only if it carries a holder tag; otherwise a new row is inflated and
        // tagged, so the cast below only sees holders this class set.
        if ((view == null) || (view.getTag() == null)) {
            view = this.inflater.inflate(R.layout.listitem_playlist_song, null);
            viewHolder = new PlaylistViewHolder();

            viewHolder.tv_songTitle = (TextView) view.findViewById(R.id.playlist_item_song_title);
            viewHolder.tv_artist = (TextView) view.findViewById(R.id.playlist_item_artist);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.playlist_item_time);

            view.setTag(viewHolder);
        } else {
            viewHolder = (PlaylistViewHolder) view.getTag();
        }

        viewHolder.tv_songTitle.setText(this.playlistDataObject.getTitle());
        viewHolder.tv_artist.setText(this.playlistDataObject.getArtist());
        viewHolder.tv_time.setText(this.playlistDataObject.getStart());
        // Looked up on every bind, not kept in the holder. The selected state and the listener are
        // reset each time because a recycled view may have shown another song.
        View favourite = view.findViewById(R.id.playlist_item_favourite);
        favourite.setSelected(this.playlistDataObject.isFavourite());
        favourite.setOnClickListener(this.onFavouriteClick);

        return view;
    }

    @Override
    public int getViewType() {
        // Every song row reports view type 0.
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public class PlaylistViewHolder {
        TextView tv_songTitle;
        TextView tv_artist;
        TextView tv_time;
    }

    /**
     * Toggles the flag, then stores or removes the object under "favourite" according to the new
     * value, and updates the clicked view's selected state right away.
     */
    View.OnClickListener onFavouriteClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (PlaylistItem.this.playlistDataObject.toggleFavourite()) {
                Application.getDataManager().insertData("favourite", PlaylistItem.this.playlistDataObject);
            } else {
                Application.getDataManager().deleteData("favourite", PlaylistItem.this.playlistDataObject);
            }
            view.setSelected(PlaylistItem.this.playlistDataObject.isFavourite());
        }
    };
}
