package com.pelrivo.android.library.adpater;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelrivo.android.library.listitem.IListItem;

import java.util.List;

/**
 * A list adapter whose rows are IListItems. It keeps the given list: change the list, then call
 * notifyDataSetChanged.
 */
public class ViewTypesListAdapter extends BaseAdapter {

	private final int viewTypeCount;
	private final List<? extends IListItem> items;

	public ViewTypesListAdapter(int viewTypeCount, List<? extends IListItem> items) {
		this.viewTypeCount = viewTypeCount;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	/**
	 * A row whose type is beyond the count (such as a banner row in a single-type list) is not
	 * recycled.
	 */
	@Override
	public int getItemViewType(int position) {
		int viewType = items.get(position).getViewType();
		return (viewType >= 0 && viewType < viewTypeCount) ? viewType : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return items.get(position).getView(convertView, position);
	}

	@Override
	public boolean isEnabled(int position) {
		return items.get(position).isEnabled();
	}
}
