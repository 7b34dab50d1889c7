/*
 * Builds and binds one Twitter-style row of the social list from a post record and an optional
 * author record. getView reuses a recycled row only when its tag is this class's holder, otherwise
 * it inflates the layout and caches its children. It then fills text, like and retweet counts, the
 * author box with a rounded picture, the date and the post picture, and registers this object as
 * the listener for the row and its buttons. In onClick, the share button starts sharing and every
 * other click opens the detail overlay for the post URL.
 */
package com.pelrivo.android.paloma.library.social.view;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.library.util.ShareHelper;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.listitem.ListItemType;
import com.pelrivo.android.paloma.library.social.data.SocialDataObject;
import com.pelrivo.android.paloma.library.social.data.SocialHeadDataObject;
import com.pelrivo.android.paloma.library.util.AsyncImageViewGIF;
import com.pelrivo.android.paloma.library.util.RoundedImageTransformation;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang.StringUtils;

/**
 * Binds one post to a row and handles that row's clicks with the same fields.
 */
public class SocialListItemTwitter implements IListItem, View.OnClickListener {

    private static final String TAG = SocialListItemTwitter.class.getSimpleName();

    // Member fields
    private final LayoutInflater inflater;
    /**
     * Overwritten on each getView call with the holder of the row just bound.
     */
    private SocialListTwitterItemViewHolder viewHolder;
    private SocialDataObject socialDO;
    /**
     * Allowed to be null; the author box is then hidden and the share title is empty.
     */
    private SocialHeadDataObject socialHeadDO;
    private SocialFragment parentFragment;

    public SocialListItemTwitter(final SocialFragment fragment, final LayoutInflater inflater, final SocialHeadDataObject socialHeadDO, final SocialDataObject socialDO) {
        this.parentFragment = fragment;
        this.inflater = inflater;
        this.socialDO = socialDO;
        this.socialHeadDO = socialHeadDO;
    }


    @Override
    public View getView(final View convertView, final int parentPosition) {
        View viewToUse = null;

        /** Create a new view if needed */
        if(convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != SocialListTwitterItemViewHolder.class) {
            // No recycled view, inflate from layout
            viewToUse = inflater.inflate(R.layout.listitem_social_twitter, null);

            viewHolder = new SocialListTwitterItemViewHolder();

            viewHolder.profilePic = (ImageView) viewToUse.findViewById(R.id.listitem_social_profile_pic);
            viewHolder.userName = (TextView) viewToUse.findViewById(R.id.listitem_social_user_name);
            viewHolder.dateTime = (TextView) viewToUse.findViewById(R.id.listitem_social_post_date_time);
            viewHolder.postText = (TextView) viewToUse.findViewById(R.id.listitem_social_post_text);
            viewHolder.postPic = (AsyncImageViewGIF) viewToUse.findViewById(R.id.listitem_social_post_pic);
            viewHolder.shareBtn = (ImageView) viewToUse.findViewById(R.id.listitem_social_share_button);
            viewHolder.bottomBox = viewToUse.findViewById(R.id.listitem_twitter_comment_box);

            // The holder stored as the tag is what makes the class check above accept this row
            // next time.
            viewToUse.setTag(viewHolder);
        } else {
            // Use recycled view
            viewToUse = convertView;
            viewHolder = (SocialListTwitterItemViewHolder) viewToUse.getTag();
        }


        /** Populate the data into the template view using the data object */
        if(StringUtils.isNotEmpty(socialDO.getPostText())) {
            // Each bind sets visibility both ways because a recycled row keeps the previous post's
            // state.
            viewHolder.postText.setVisibility(View.VISIBLE);
            viewHolder.postText.setText(socialDO.getPostText());
        } else {
            viewHolder.postText.setVisibility(View.GONE);
        }

        // Like button
        if(StringUtils.isNotEmpty(socialDO.getLikes())) {
            // Counts go into localized format strings; an empty value hides the label instead of
            // showing an empty count.
            viewToUse.findViewById(R.id.listitem_twitter_like_count).setVisibility(View.VISIBLE);
            ((TextView)viewToUse.findViewById(R.id.listitem_twitter_like_count)).setText(inflater.getContext().getString(R.string.sociallist_twitter_like_btn_with_count, socialDO.getLikes()));
        } else {
            viewToUse.findViewById(R.id.listitem_twitter_like_count).setVisibility(View.GONE);
        }
        // Comments button
        if(StringUtils.isNotEmpty(socialDO.getComments())) {
            viewToUse.findViewById(R.id.listitem_twitter_retweet_count).setVisibility(View.VISIBLE);
            ((TextView)viewToUse.findViewById(R.id.listitem_twitter_retweet_count)).setText(inflater.getContext().getString(R.string.sociallist_twitter_comment_btn_with_count, socialDO.getComments()));
        } else {
            viewToUse.findViewById(R.id.listitem_twitter_retweet_count).setVisibility(View.GONE);
        }
        // Reply, retweet, favourite and send buttons all get this listener on every bind, so a
        // recycled row reports to the current item.
        viewToUse.findViewById(R.id.listitem_twitter_reply_button).setOnClickListener(this);
        viewToUse.findViewById(R.id.listitem_twitter_retweet_button).setOnClickListener(this);
        viewToUse.findViewById(R.id.listitem_twitter_fav_button).setOnClickListener(this);
        viewToUse.findViewById(R.id.listitem_twitter_comment_send_button).setOnClickListener(this);

        // Profile
        if(socialHeadDO != null) {
            viewToUse.findViewById(R.id.listitem_social_profile_box).setVisibility(View.VISIBLE);
            // Picasso uses the fallback picture as placeholder and on error, fits it to the view
            // and rounds the corners through the transformation.
            Picasso.with(inflater.getContext())
                    .load(socialHeadDO.getPicURL())
                    .error(R.drawable.fallback_profile_pic)
                    .placeholder(R.drawable.fallback_profile_pic)
                    .fit()
                    .transform(new RoundedImageTransformation(0.06f))
                    .into(viewHolder.profilePic);
            viewHolder.userName.setText(socialHeadDO.getName());
        } else {
            viewToUse.findViewById(R.id.listitem_social_profile_box).setVisibility(View.GONE);
        }
        viewHolder.dateTime.setText(socialDO.getDateTime());
        // The dummy is set before the URL so the fallback shows while the post picture loads;
        // posts without a picture hide the view.
        if(socialDO.hasMediaPic()) {
            viewHolder.postPic.setVisibility(View.VISIBLE);
            viewHolder.postPic.setDummy(ContextCompat.getDrawable(inflater.getContext(), R.drawable.fallback_post_pic));
            viewHolder.postPic.setImageURL(socialDO.getMediaPicURL());
        } else {
            viewHolder.postPic.setVisibility(View.GONE);
        }


        viewHolder.shareBtn.setOnClickListener(this);

        // Clicks on the row body reach onClick too and fall into its else branch.
        viewToUse.setOnClickListener(this);
        viewToUse.setContentDescription("");

        return viewToUse;
    }


    @Override
    public int getViewType() {
        // The ordinal of the Twitter entry is the row type used to group recycled rows.
        return ListItemType.SOCIAL_LIST.TWITTER_ITEM.ordinal();
    }


    @Override
    public boolean isEnabled() {
        // The row is not selectable by the list; all interaction runs through the listeners set in
        // getView.
        return false;
    }


    @Override
    public void onClick(View v) {
        final int clickedItem = v.getId();

        // Only the share button is told apart; any other clicked id, including reply, retweet,
        // favourite and send, opens the detail overlay with the post URL.
        if (clickedItem == R.id.listitem_social_share_button) {
            // Shares the post text and URL separated by a blank line, titled with the author name
            // or an empty string.
            ShareHelper.shareIt((MainActivity) inflater.getContext(), new ShareHelper.ShareDTO(socialHeadDO != null ? socialHeadDO.getName() : "", socialDO.getPostText()+"\n\n"+socialDO.getPostUrl()));
        } else {
            ((MainActivity) parentFragment.getActivity()).showDetailOverlay(socialDO.getPostUrl());
        }
    }


    /**
     * Caches the row's child views after inflation so rebinding a recycled row needs no further
     * lookups for them.
     */
    public static class SocialListTwitterItemViewHolder {
        public ImageView profilePic;
        public TextView userName;
        public TextView dateTime;
        public TextView postText;
        public AsyncImageViewGIF postPic;
        public ImageView shareBtn;
        public View bottomBox;
    }
}
