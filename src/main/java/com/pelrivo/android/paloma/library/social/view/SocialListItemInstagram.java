/*
 * Builds and binds one Instagram-style row of the social list from a post record and an optional
 * author record. getView reuses a recycled row only if its tag is this class's holder, otherwise
 * it inflates a new layout. It then sizes the post picture as a square and fills the like and
 * comment buttons, the author box, the text and the picture. Click listeners on the row and its
 * buttons all route to onClick. There the share button starts the share helper and the other
 * handled ids open the detail overlay with the post URL.
 */
package com.pelrivo.android.paloma.library.social.view;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.library.util.ShareHelper;
import com.pelrivo.android.library.widget.AsyncImageView;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.listitem.ListItemType;
import com.pelrivo.android.paloma.library.social.data.SocialDataObject;
import com.pelrivo.android.paloma.library.social.data.SocialHeadDataObject;

import org.apache.commons.lang.StringUtils;

/**
 * Serves as both the row item and the click listener, so the bound post data is what onClick later
 * acts on.
 */
public class SocialListItemInstagram implements IListItem, View.OnClickListener {

    private static final String TAG = SocialListItemInstagram.class.getSimpleName();

    // Member fields
    private final LayoutInflater inflater;
    /**
     * Replaced on every getView call with the holder of the row being bound.
     */
    private SocialListInstagramItemViewHolder viewHolder;
    private SocialDataObject socialDO;
    /**
     * Null means no author is known; the author box is then hidden and the share title is empty.
     */
    private SocialHeadDataObject socialHeadDO;
    private SocialFragment parentFragment;


    public SocialListItemInstagram(final SocialFragment fragment, final LayoutInflater inflater, final SocialHeadDataObject socialHeadDO, final SocialDataObject socialDO) {
        this.parentFragment = fragment;
        this.inflater = inflater;
        this.socialDO = socialDO;
        this.socialHeadDO = socialHeadDO;
    }


    @Override
    public View getView(final View convertView, final int parentPosition) {
        View viewToUse = null;

        // Only a view tagged with this exact holder class is reused; any other recycled view is
        // discarded and a new layout inflated, which keeps the cast below from failing.
        if(convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != SocialListInstagramItemViewHolder.class) {
            // No recycled view, inflate from layout
            viewToUse = inflater.inflate(R.layout.listitem_social_instagram, null);

            // Child views are looked up once here and kept in the holder for later binds of the
            // same recycled row.
            viewHolder = new SocialListInstagramItemViewHolder();

            viewHolder.container = (LinearLayout) viewToUse.findViewById(R.id.listitem_social_container);
            viewHolder.profilePic = (AsyncImageView) viewToUse.findViewById(R.id.listitem_social_profile_pic);
            viewHolder.userName = (TextView) viewToUse.findViewById(R.id.listitem_social_user_name);
            viewHolder.dateTime = (TextView) viewToUse.findViewById(R.id.listitem_social_post_date_time);
            viewHolder.postText = (TextView) viewToUse.findViewById(R.id.listitem_social_post_text);
            viewHolder.postPic = (AsyncImageView) viewToUse.findViewById(R.id.listitem_social_instagram_post_pic);
            viewHolder.shareBtn = (ImageButton) viewToUse.findViewById(R.id.listitem_social_share_button);

            // The tag is what the class check above tests when this row comes back for reuse.
            viewToUse.setTag(viewHolder);
        } else {
            // Use recycled view
            viewToUse = convertView;
            viewHolder = (SocialListInstagramItemViewHolder) viewToUse.getTag();
        }

        // force square
        viewHolder.postPic.getLayoutParams().height = inflater.getContext().getResources().getDisplayMetrics().widthPixels;


        // Likes
        if(StringUtils.isNotEmpty(socialDO.getLikes())) {
            ((Button)viewToUse.findViewById(R.id.listitem_instagram_like_button)).setText(inflater.getContext().getString(R.string.sociallist_instagram_like_btn_with_count, socialDO.getLikes()));
        } else {
            ((Button)viewToUse.findViewById(R.id.listitem_instagram_like_button)).setText(inflater.getContext().getString(R.string.sociallist_instagram_like_btn));
        }
        // The button always shows text: with the count when one exists, otherwise the plain label,
        // so a recycled row never keeps the old count.
        viewToUse.findViewById(R.id.listitem_instagram_like_button).setOnClickListener(this);

        // Comments
        if(StringUtils.isNotEmpty(socialDO.getComments())) {
            ((Button)viewToUse.findViewById(R.id.listitem_instagram_comment_button)).setText(inflater.getContext().getString(R.string.sociallist_instagram_comment_btn_with_count, socialDO.getComments()));
        } else {
            ((Button)viewToUse.findViewById(R.id.listitem_instagram_comment_button)).setText(inflater.getContext().getString(R.string.sociallist_instagram_comment_btn));
        }
        // Listeners are set on every bind so a recycled button reports to this item rather than
        // the previous one.
        viewToUse.findViewById(R.id.listitem_instagram_comment_button).setOnClickListener(this);


        // Profile
        if(socialHeadDO != null) {
            // The author box is made visible again here because a recycled row may have had it
            // hidden by a post without an author.
            viewToUse.findViewById(R.id.listitem_social_profile_box).setVisibility(View.VISIBLE);
            viewHolder.profilePic.setImageURL(socialHeadDO.getPicURL());
            viewHolder.profilePic.setDummy(ContextCompat.getDrawable(inflater.getContext(), R.drawable.fallback_profile_pic));
            viewHolder.userName.setText(socialHeadDO.getName());
        } else {
            viewToUse.findViewById(R.id.listitem_social_profile_box).setVisibility(View.GONE);
        }
        viewHolder.dateTime.setText(socialDO.getDateTime());
        viewHolder.postText.setText(socialDO.getPostText());
        // Visibility is set in both branches on each bind, since a recycled row keeps the previous
        // post's picture state.
        if(socialDO.hasMediaPic()) {
            viewHolder.postPic.setVisibility(View.VISIBLE);
            viewHolder.postPic.setDummy(ContextCompat.getDrawable(inflater.getContext(), R.drawable.fallback_post_pic));
            viewHolder.postPic.setImageURL(socialDO.getMediaPicURL());
        } else {
            viewHolder.postPic.setVisibility(View.GONE);
        }

        viewHolder.shareBtn.setOnClickListener(this);

        viewToUse.setOnClickListener(this);
        viewToUse.setContentDescription("");

        return viewToUse;
    }


    @Override
    public int getViewType() {
        // This ordinal is the row type the list uses to keep Instagram rows apart from other
        // social rows.
        return ListItemType.SOCIAL_LIST.INSTAGRAM_ITEM.ordinal();
    }


    @Override
    public boolean isEnabled() {
        // The row is reported as not selectable; taps are handled only by the listeners attached
        // in getView.
        return false;
    }


    @Override
    public void onClick(View v) {
        // One listener serves every clickable child, so the branch is chosen from the clicked
        // view's id.
        final int clickedItem = v.getId();

        // Share
        if (clickedItem == R.id.listitem_social_share_button) {
            // The shared text joins the post text and the post URL with a blank line between; the
            // context must be a MainActivity for the cast.
            ShareHelper.shareIt((MainActivity) inflater.getContext(), new ShareHelper.ShareDTO(socialHeadDO != null ? socialHeadDO.getName() : "", socialDO.getPostText()+"\n\n"+socialDO.getPostUrl()));
        }

        // Like
        else if (clickedItem == R.id.listitem_instagram_like_button) {
            ((MainActivity) parentFragment.getActivity()).showDetailOverlay(socialDO.getPostUrl());
        }

        // Comment
        else if (clickedItem == R.id.listitem_instagram_comment_button) {
            ((MainActivity) parentFragment.getActivity()).showDetailOverlay(socialDO.getPostUrl());
        }

        // Send comment
        else if (clickedItem == R.id.listitem_instagram_comment_send_button) {
            ((MainActivity) parentFragment.getActivity()).showDetailOverlay(socialDO.getPostUrl());
        }

        // Main view
        else {
            ((MainActivity) parentFragment.getActivity()).showDetailOverlay(socialDO.getPostUrl());
        }
    }



    /**
     * Holds the children found once after inflation so each rebind only sets data on them.
     */
    public static class SocialListInstagramItemViewHolder {
        public LinearLayout container;
        public AsyncImageView profilePic;
        public TextView userName;
        public TextView dateTime;
        public TextView postText;
        public AsyncImageView postPic;
        public ImageButton shareBtn;
    }
}
