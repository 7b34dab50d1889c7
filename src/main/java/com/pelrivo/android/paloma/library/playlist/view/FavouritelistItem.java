/*
 * Renders one favourite song row with title, artist and a favourite marker, reusing a recycled row
 * view when one is given. Tapping the marker removes the entry from the "favourite" data store and
 * asks the owning PlaylistFavouriteFragment to rebuild its list, so the row disappears.
 */
package com.pelrivo.android.paloma.library.playlist.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.playlist.data.PlaylistDataObject;

public class FavouritelistItem implements IListItem {
	private LayoutInflater inflater;
	private PlaylistDataObject favouriteDataObject;
	private PlaylistFavouriteFragment parent;

	public FavouritelistItem(LayoutInflater inflater, PlaylistDataObject favouriteDataObject, PlaylistFavouriteFragment parent) {
		this.inflater = inflater;
		this.favouriteDataObject = favouriteDataObject;
		this.parent = parent;
	}

	@Override
	public View getView(View convertView, int position) {
		View v = convertView;

		if (v == null) v = inflater.inflate(R.layout.listitem_favourite_song, null);
		
		final TextView txtSongTitle = ((TextView)v.findViewById(R.id.favourite_list_item_song_title));
		txtSongTitle.setText(favouriteDataObject.getTitle());
		
		((TextView)v.findViewById(R.id.favourite_list_item_artist)).setText(favouriteDataObject.getArtist());
		
		
		// The marker is selected only when the entry's "is_favourite" value is exactly "1".
		v.findViewById(R.id.favourite_list_item_favourite).setSelected(favouriteDataObject.isFavourite()); // state_favorite
		v.findViewById(R.id.favourite_list_item_favourite).setOnClickListener(onFavouriteClick);
		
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
	
	View.OnClickListener onFavouriteClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			// The entry is deleted before the refresh so that displayFavourites reads the store
			// without it.
			Application.getDataManager().deleteData("favourite", favouriteDataObject); 
			
			// update list
			parent.displayFavourites();
		}
	};
}
