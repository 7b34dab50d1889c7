/*
 * A list row showing up to two stream icons side by side. getView loads each icon with Picasso,
 * from the stream's picture URL or a drawable, tags the image view with this row, registers start
 * and stop callbacks with the shared Player, and marks an icon selected when its link matches the
 * player's current object. Recycled views can be rebound to another row, so each callback first
 * checks that the view's tag still points to this row before changing selection. Tapping an icon
 * plays its stream and shows the popup player when a MainActivity is reachable.
 */
package com.pelrivo.android.paloma.library.radio.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces.OnStreamStart;
import com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces.OnStreamStop;
import com.pelrivo.android.paloma.library.util.RoundedImageTransformation;
import com.pelrivo.android.paloma.library.widget.SquareImageView;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang.StringUtils;

public class RadioListItem implements IListItem {

    private LayoutInflater inflater;
    /**
     * Set from the inflater in getView, so it stays null until the row is first drawn.
     */
    private Context mContext;
    private PlayableDataObject leftRadioDataObject;
    private PlayableDataObject rightRadioDataObject;
    private SquareImageView leftImageView;
    private SquareImageView rightImageView;

    /**
     * The popup is shown whatever play returns; the stored context is tried before the clicked
     * view's context.
     */
    private View.OnClickListener onLeftRadioIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            leftRadioDataObject.play(v.getContext());
            if (mContext instanceof MainActivity) {
                ((MainActivity)mContext).getPopupPlayer().show();
            } else if (v.getContext() instanceof MainActivity) {
                ((MainActivity)v.getContext()).getPopupPlayer().show();
            }
        }
    };

    private View.OnClickListener onRightRadioIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rightRadioDataObject.play(v.getContext());
            if (mContext instanceof MainActivity) {
                ((MainActivity)mContext).getPopupPlayer().show();
            } else if (v.getContext() instanceof MainActivity) {
                ((MainActivity)v.getContext()).getPopupPlayer().show();
            }
        }
    };

    OnStreamStart onStreamStartLeft = new OnStreamStart() {

        @Override
        public void onStreamStart(PlayableDataObject dataObject) {
            // The tag check stops this row from changing a view that has since been rebound to a
            // different row.
            if (leftImageView.getTag(R.id.radio_listitem_left) == RadioListItem.this) {
                // Links are compared ignoring case; when another stream starts, this icon is
                // deselected.
                leftImageView.setSelected(StringUtils.equalsIgnoreCase(leftRadioDataObject.getLink(), dataObject.getLink()));
            }
        }
    };

    OnStreamStart onStreamStartRight = new OnStreamStart() {

        @Override
        public void onStreamStart(PlayableDataObject dataObject) {
            // Same rule as the left icon, using the right icon's own tag key.
            if (rightImageView.getTag(R.id.radio_listitem_right) == RadioListItem.this) {
                rightImageView.setSelected(StringUtils.equalsIgnoreCase(rightRadioDataObject.getLink(), dataObject.getLink()));
            }
        }
    };

    /**
     * One stop listener clears both icons while they still show this row. The right icon is absent
     * in a one-stream row.
     */
    OnStreamStop onStreamStop = new OnStreamStop() {

        @Override
        public void onStreamStopped(PlayableDataObject dataObject, boolean preparing) {
            if (leftImageView.getTag(R.id.radio_listitem_left) == RadioListItem.this) {
                leftImageView.setSelected(false);
            }
            if (rightImageView != null && rightImageView.getTag(R.id.radio_listitem_right) == RadioListItem.this) {
                rightImageView.setSelected(false);
            }
        }

    };

    public RadioListItem(LayoutInflater inflater, PlayableDataObject data1, PlayableDataObject data2) {
        this.inflater = inflater;
        leftRadioDataObject = data1;
        rightRadioDataObject = data2;
    }

    @Override
    public View getView(View view, int position) {

        // A recycled view keeps its previous state, which is why the right icon's visibility is
        // set in both branches below.
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_radio_double, null);
        }

        this.mContext = inflater.getContext();

        // left
        if (leftRadioDataObject != null) {
            // A picture URL wins; otherwise the stream's drawable is used, or the app fallback
            // when that id is 0. The fallback also serves as placeholder and error image.
            if(StringUtils.isNotEmpty(leftRadioDataObject.getPicPlayer())){
                Picasso.with(inflater.getContext()).load(leftRadioDataObject.getPicPlayer())
                        .transform(new RoundedImageTransformation(0.04F))
                        .error(Application.getResourceHelper().getStreamCoverFallback())
                        .placeholder(Application.getResourceHelper().getStreamCoverFallback()).fit().into((ImageView) view.findViewById(R.id.radio_listitem_left));
            } else {
                Picasso.with(inflater.getContext())
                        .load(leftRadioDataObject.getPlayerStreamIcon() != 0 ? leftRadioDataObject.getPlayerStreamIcon() : Application.getResourceHelper().getStreamCoverFallback())
                        .transform(new RoundedImageTransformation(0.04F))
                        .error(Application.getResourceHelper().getStreamCoverFallback())
                        .placeholder(Application.getResourceHelper().getStreamCoverFallback()).fit().into((ImageView) view.findViewById(R.id.radio_listitem_left));
            }

            leftImageView = (SquareImageView) view.findViewById(R.id.radio_listitem_left);
            // The tag is keyed by the view id so the callbacks can tell whether this view still
            // belongs to this row.
            leftImageView.setTag(R.id.radio_listitem_left, this);
            // getView can run many times for the same row, and each run registers these callbacks
            // again.
            Player.getInstance().registerForStreamStart(onStreamStartLeft, leftRadioDataObject);
            Player.getInstance().registerForStreamStop(onStreamStop, leftRadioDataObject);
            view.findViewById(R.id.radio_listitem_left).setOnClickListener(onLeftRadioIconClickListener);

            // When the player holds no object, the recycled view's earlier selection state is left
            // unchanged.
            if (Player.getInstance().dataObject() != null) {
                leftImageView.setSelected(StringUtils.equalsIgnoreCase(leftRadioDataObject.getLink(), Player.getInstance().dataObject().getLink()));
            }
        }
        // right
        if (rightRadioDataObject != null) {
            // Both are made visible again because a recycled one-stream row may have hidden them.
            view.findViewById(R.id.radio_listitem_right).setVisibility(View.VISIBLE);
            view.findViewById(R.id.radio_listitem_right_container).setVisibility(View.VISIBLE);

            if(StringUtils.isNotEmpty(rightRadioDataObject.getPicPlayer())){
                Picasso.with(inflater.getContext()).load(rightRadioDataObject.getPicPlayer())
                        .transform(new RoundedImageTransformation(0.04F))
                        .error(Application.getResourceHelper().getStreamCoverFallback())
                        .placeholder(Application.getResourceHelper().getStreamCoverFallback()).fit().into((ImageView) view.findViewById(R.id.radio_listitem_right));
            } else {
                Picasso.with(inflater.getContext())
                        .load(rightRadioDataObject.getPlayerStreamIcon() != 0 ? rightRadioDataObject.getPlayerStreamIcon() : Application.getResourceHelper().getStreamCoverFallback())
                        .transform(new RoundedImageTransformation(0.04F))
                        .error(Application.getResourceHelper().getStreamCoverFallback())
                        .placeholder(Application.getResourceHelper().getStreamCoverFallback()).fit().into((ImageView) view.findViewById(R.id.radio_listitem_right));
            }

            rightImageView = (SquareImageView) view.findViewById(R.id.radio_listitem_right);
            rightImageView.setTag(R.id.radio_listitem_right, this);
            Player.getInstance().registerForStreamStart(onStreamStartRight, rightRadioDataObject);
            Player.getInstance().registerForStreamStop(onStreamStop, rightRadioDataObject);
            view.findViewById(R.id.radio_listitem_right).setOnClickListener(onRightRadioIconClickListener);

            if (Player.getInstance().dataObject() != null) {
                rightImageView.setSelected(StringUtils.equalsIgnoreCase(rightRadioDataObject.getLink(), Player.getInstance().dataObject().getLink()));
            }

        } else {
            // INVISIBLE rather than GONE keeps their layout space in a one-stream row.
            view.findViewById(R.id.radio_listitem_right).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.radio_listitem_right_container).setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public int getViewType() {
        // Every row uses the single view type 0.
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
