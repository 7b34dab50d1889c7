/*
 * Renders one voting answer as a colored box whose background shows whether it is selected. The
 * item remembers the holder of the view it last bound, so setSelected can change the answer's flag
 * and repaint that view at once, while getView repaints from the flag on every bind.
 */
package com.pelrivo.android.paloma.library.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.data.VotingDataObject;

/**
 * Displays a selectable voting answer
 */
public class VotingAnswerListItem implements IListItem {
    @SuppressWarnings("unused")
    private static final String TAG = "VotingAnswerListItem";

    private VotingDataObject.VotingAnswer answer;
    /**
     * Holder of the view this item last bound in getView; updateView paints through it, so it must
     * be set before setSelected is called.
     */
    private VotingAnswerListItemViewHolder viewHolder;
    private final LayoutInflater inflater;

    public VotingAnswerListItem(LayoutInflater inflater, VotingDataObject.VotingAnswer answer) {
        this.inflater = inflater;
        this.answer = answer;
    }

    /**
     * Selected answers get a light_grey box and unselected ones very_light_grey; the text is
     * dark_grey either way.
     */
    private void updateView() {
        if (answer.selected) {
            viewHolder.box.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.light_grey));
            viewHolder.text.setTextColor(inflater.getContext().getResources().getColor(R.color.dark_grey));
        } else {
            viewHolder.box.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.very_light_grey));
            viewHolder.text.setTextColor(inflater.getContext().getResources().getColor(R.color.dark_grey));
        }

    }

    /**
     * Returns the stored object itself, so changes made by setSelected show up on it.
     */
    public VotingDataObject.VotingAnswer getAnswer() {
        return answer;
    }

    @Override
    public View getView(View convertView, int position) {

        if ((convertView == null) ||  (convertView.getTag().getClass() != VotingAnswerListItemViewHolder.class)) {

            convertView = inflater.inflate(R.layout.listitem_voting_answer, null);

            // Keep item views in a holder
            viewHolder = new VotingAnswerListItemViewHolder();
            viewHolder.box = (LinearLayout) convertView.findViewById(R.id.fragment_voting_answer_box);
            viewHolder.text = (TextView) convertView.findViewById(R.id.fragment_voting_answer_text);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (VotingAnswerListItemViewHolder) convertView.getTag();
        }

        // Set properties on views
        viewHolder.text.setText(answer.text);
        updateView();

        return convertView;
    }


    @Override
    public int getViewType() {
        return ListItemType.VOTING_ANSWER_LIST.VOTING_ANSWER_ITEM.ordinal();
    }

    public boolean isSelected() {
        return this.answer.selected;
    }

    /**
     * Changes the flag on the shared answer object and repaints immediately instead of waiting for
     * the list to rebind the row.
     */
    public void setSelected(boolean selected) {
        this.answer.selected = selected;
        updateView();
    }

	@Override
	public boolean isEnabled() {
		return true;
	}

	public static class VotingAnswerListItemViewHolder {
        public LinearLayout box;
        public TextView text;
    }
}
