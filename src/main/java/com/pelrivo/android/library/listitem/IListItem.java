package com.pelrivo.android.library.listitem;

import android.view.View;

/**
 * A row of a ViewTypesListAdapter: it builds its own view.
 */
public interface IListItem {

	/**
	 * @param convertView a recycled view of the same view type, or null
	 */
	View getView(View convertView, int position);

	/**
	 * @return the view type, from 0 to the adapter's view type count - 1
	 */
	int getViewType();

	boolean isEnabled();
}
