/*
 * Builds and binds one Facebook-style row of the social list from a post record (SocialDataObject)
 * and an optional author record (SocialHeadDataObject). getView either reuses a recycled row whose
 * tag holds this class's view holder or inflates a new one. It then fills the text, link preview,
 * like and comment counts, author box and post picture, and registers this object as the click
 * listener for the row and its buttons. onClick then dispatches on the clicked view's id. The
 * share button opens the share helper, and the other handled ids open the detail overlay for the
 * post URL.
 */
package com.pelrivo.android.paloma.library.social.view;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
 * Acts as one row item and as the click listener for that row, so getView and onClick share the
 * post, author and holder fields.
 */
public class SocialListItemFacebook implements IListItem, View.OnClickListener {

    private static final String TAG = SocialListItemFacebook.class.getSimpleName();

    // Member fields
    private final LayoutInflater inflater;
    /**
     * Holder of the view most recently bound by this item; getView replaces it on each call and
     * onClick reads it.
     */
    private SocialListItemFacebookViewHolder viewHolder;
    private SocialDataObject socialDO;
    /**
     * May be null; getView then hides the author box and the share title falls back to an empty
     * string.
     */
    private SocialHeadDataObject socialHeadDO;
    /**
     * Used only to reach the hosting activity, which must be a MainActivity or the casts in
     * onClick throw ClassCastException.
     */
    private SocialFragment parentFragment;


    public SocialListItemFacebook(final SocialFragment fragment, final LayoutInflater inflater, final SocialHeadDataObject socialHeadDO, final SocialDataObject socialDO) {
        this.parentFragment = fragment;
        this.inflater = inflater;
        this.socialDO = socialDO;
        this.socialHeadDO = socialHeadDO;
    }


    @Override
    public View getView(final View convertView, final int parentPosition) {
        // A convertView is reused only when its tag is exactly this holder class; a row recycled
        // from another item type, or one without a tag, is inflated fresh instead, which keeps the
        // cast in the else branch from failing.
        View viewToUse = null;

        /** Create a new view if needed */
        if(convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != SocialListItemFacebookViewHolder.class) {
            // No recycled view, inflate from layout
            viewToUse = inflater.inflate(R.layout.listitem_social_facebook, null);

            // The holder caches the child lookups once per inflated view, so later binds of a
            // recycled row skip findViewById for these children.
            viewHolder = new SocialListItemFacebookViewHolder();

            viewHolder.profilePic = (ImageView) viewToUse.findViewById(R.id.listitem_social_profile_pic);
            viewHolder.userName = (TextView) viewToUse.findViewById(R.id.listitem_social_user_name);
            viewHolder.dateTime = (TextView) viewToUse.findViewById(R.id.listitem_social_post_date_time);
            viewHolder.postText = (TextView) viewToUse.findViewById(R.id.listitem_social_post_text);
            viewHolder.postPic = (AsyncImageViewGIF) viewToUse.findViewById(R.id.listitem_social_post_pic);
            viewHolder.shareBtn = (ImageView) viewToUse.findViewById(R.id.listitem_social_share_button);
            viewHolder.bottomBox = viewToUse.findViewById(R.id.listitem_facebook_comment_box);

            // Storing the holder as the tag is what lets the class check above recognise this row
            // when the list hands it back for reuse.
            viewToUse.setTag(viewHolder);
        } else {
            // Use recycled view
            viewToUse = convertView;
            viewHolder = (SocialListItemFacebookViewHolder) viewToUse.getTag();
        }


        /** Populate the data into the template view using the data object */
        if(StringUtils.isNotEmpty(socialDO.getPostText())) {
            // Visibility is set in both branches on every bind because a recycled row keeps
            // whatever state the previous post left on it.
            viewHolder.postText.setVisibility(View.VISIBLE);
            viewHolder.postText.setText(socialDO.getPostText());
        } else {
            viewHolder.postText.setVisibility(View.GONE);
        }

        // MediaType preview
        if(socialDO.getMediaType() == SocialDataObject.MediaType.Link && !socialDO.getPostLink().endsWith(".gif")) {
            // The preview box shows only for Link posts whose link does not end in ".gif". For
            // example a link "clip.gif" hides the box here and is played in the post picture
            // further down instead.
            viewToUse.findViewById(R.id.listitem_social_post_media_details_box).setVisibility(View.VISIBLE);

            // Caption, description and name are each hidden when empty, so a link with only a name
            // shows a single line and no blank gaps.
            if(StringUtils.isNotEmpty(socialDO.getPostLinkCaption())) {
                viewToUse.findViewById(R.id.listitem_social_post_media_caption).setVisibility(View.VISIBLE);
                ((TextView) viewToUse.findViewById(R.id.listitem_social_post_media_caption)).setText(socialDO.getPostLinkCaption());
            } else {
                viewToUse.findViewById(R.id.listitem_social_post_media_caption).setVisibility(View.GONE);
            }
            if(StringUtils.isNotEmpty(socialDO.getPostLinkDescription())) {
                viewToUse.findViewById(R.id.listitem_social_post_media_description).setVisibility(View.VISIBLE);
                ((TextView) viewToUse.findViewById(R.id.listitem_social_post_media_description)).setText(socialDO.getPostLinkDescription());
            } else {
                viewToUse.findViewById(R.id.listitem_social_post_media_description).setVisibility(View.GONE);
            }
            if(StringUtils.isNotEmpty(socialDO.getPostLinkName())) {
                viewToUse.findViewById(R.id.listitem_social_post_media_name).setVisibility(View.VISIBLE);
                ((TextView) viewToUse.findViewById(R.id.listitem_social_post_media_name)).setText(socialDO.getPostLinkName());
            } else {
                viewToUse.findViewById(R.id.listitem_social_post_media_name).setVisibility(View.GONE);
            }

        } else {
            viewToUse.findViewById(R.id.listitem_social_post_media_details_box).setVisibility(View.GONE);
        }

        // Like button
        if(StringUtils.isNotEmpty(socialDO.getLikes())) {
            // The like count is inserted into a localized format string; an empty count hides the
            // label entirely rather than showing zero.
            viewToUse.findViewById(R.id.listitem_facebook_like_count).setVisibility(View.VISIBLE);
            ((TextView)viewToUse.findViewById(R.id.listitem_facebook_like_count)).setText(inflater.getContext().getString(R.string.sociallist_facebook_like_btn_with_count, socialDO.getLikes()));
        } else {
            viewToUse.findViewById(R.id.listitem_facebook_like_count).setVisibility(View.GONE);
        }
        // Comments button
        if(StringUtils.isNotEmpty(socialDO.getComments())) {
            viewToUse.findViewById(R.id.listitem_facebook_comment_count).setVisibility(View.VISIBLE);
            ((TextView)viewToUse.findViewById(R.id.listitem_facebook_comment_count)).setText(inflater.getContext().getString(R.string.sociallist_facebook_comment_btn_with_count, socialDO.getComments()));
        } else {
            viewToUse.findViewById(R.id.listitem_facebook_comment_count).setVisibility(View.GONE);
        }
        // Listeners are set again on every bind so a recycled row calls this item, not the item it
        // was last bound to.
        viewToUse.findViewById(R.id.listitem_facebook_like_button).setOnClickListener(this);
        viewToUse.findViewById(R.id.listitem_facebook_comment_button).setOnClickListener(this);
        viewToUse.findViewById(R.id.listitem_facebook_comment_send_button).setOnClickListener(this);

        // Profile
        if(socialHeadDO != null) {
            viewToUse.findViewById(R.id.listitem_social_profile_box).setVisibility(View.VISIBLE);
            // Picasso shows the fallback picture while loading and on failure, scales the image to
            // the view's size with fit(), and rounds its corners through the transformation.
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
        // The dummy drawable is set before the URL so the placeholder is in place while the image
        // loads.
        if(socialDO.hasMediaPic()) {
            viewHolder.postPic.setVisibility(View.VISIBLE);
            viewHolder.postPic.setDummy(ContextCompat.getDrawable(inflater.getContext(), R.drawable.fallback_post_pic));
            viewHolder.postPic.setImageURL(socialDO.getMediaPicURL());
            // For GIF links the static media picture is still set above, and the GIF URL is added
            // on top for the animated view.
            if(socialDO.getPostLink().endsWith(".gif")) {
                viewHolder.postPic.setGIFURL(socialDO.getPostLink());
            }
        } else {
            viewHolder.postPic.setVisibility(View.GONE);
        }




        viewHolder.shareBtn.setOnClickListener(this);

        // The row itself listens too, so a click anywhere outside the buttons reaches the final
        // else branch of onClick.
        viewToUse.setOnClickListener(this);
        viewToUse.setContentDescription("");

        return viewToUse;
    }


    @Override
    public int getViewType() {
        // The ordinal of the Facebook entry is the row type, so only rows of this type get past
        // the reuse check unchanged.
        return ListItemType.SOCIAL_LIST.FACEBOOK_ITEM.ordinal();
    }


    @Override
    public boolean isEnabled() {
        // Returning false marks the row as not selectable by the list; interaction goes only
        // through the listeners set in getView.
        return false;
    }


    @Override
    public void onClick(View v) {
        // The handler branches on the id of the clicked view, since one listener serves the row
        // and all its buttons.
        final int clickedItem = v.getId();

        // Share
        if (clickedItem == R.id.listitem_social_share_button) {
            // The share text is the post text, a blank line, then the post URL; for text "Hi" and
            // URL "u" it becomes "Hi\n\nu", titled with the author name or an empty string.
            ShareHelper.shareIt((MainActivity) inflater.getContext(), new ShareHelper.ShareDTO(socialHeadDO != null ? socialHeadDO.getName() : "", socialDO.getPostText()+"\n\n"+socialDO.getPostUrl()));
        }

        // Like
        else if (clickedItem == R.id.listitem_facebook_like_button) {
            ((MainActivity) parentFragment.getActivity()).showDetailOverlay(socialDO.getPostUrl());
        }

        // Comment
        else if (clickedItem == R.id.listitem_facebook_comment_button) {
            ((MainActivity) parentFragment.getActivity()).showDetailOverlay(socialDO.getPostUrl());
        }

        // Send comment
        else if (clickedItem == R.id.listitem_facebook_comment_send_button) {
            String comment = ((EditText)viewHolder.bottomBox.findViewById(R.id.listitem_facebook_comment_edit)).getText().toString();
        }

        // Main view
        else {
            ((MainActivity) parentFragment.getActivity()).showDetailOverlay(socialDO.getPostUrl());
        }
    }



    /**
     * Plain holder of the child views looked up once after inflation and then reused for every
     * later bind of that row.
     */
    public static class SocialListItemFacebookViewHolder {
        public ImageView profilePic;
        public TextView userName;
        public TextView dateTime;
        public TextView postText;
        public AsyncImageViewGIF postPic;
        public ImageView shareBtn;
        public View bottomBox;
    }
}
