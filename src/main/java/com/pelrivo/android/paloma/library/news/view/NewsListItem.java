package com.pelrivo.android.paloma.library.news.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.library.util.ShareHelper;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivityBase;
import com.pelrivo.android.paloma.library.news.data.NewsDataObject;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang.StringUtils;

public class NewsListItem implements IListItem {

	private LayoutInflater inflater;

	/**
	 * The entry shown by this row; NewsFragment's click handler reads it back through
	 * getNewsDataObject.
	 */
	private NewsDataObject newsDataObject;

	public NewsDataObject getNewsDataObject() {
		return newsDataObject;
	}

	public NewsListItem(LayoutInflater inflater, NewsDataObject newsDataObject) {
		this.inflater = inflater;
		this.newsDataObject = newsDataObject;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public View getView(View convertView, int position) {

		NewsListItemViewHolder vHolder;

		// The exact class comparison means a row tagged with anything else, such as a row from
		// another item type, is never rebound as a news row.
		if (convertView != null && convertView.getTag() != null && convertView.getTag().getClass() == NewsListItemViewHolder.class)
			vHolder = (NewsListItemViewHolder) convertView.getTag();
		else {
			// No parent is passed, so the layout attributes on the row's root in the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.listitem_news, null);

			vHolder = new NewsListItemViewHolder();

			vHolder.tvTitle = (TextView) convertView.findViewById(R.id.news_listitem_title);
			vHolder.tvDetails = (TextView) convertView.findViewById(R.id.news_listitem_details);
			vHolder.tvDate = (TextView) convertView.findViewById(R.id.news_listitem_date_time);
			vHolder.tvCopyright = (com.pelrivo.android.library.widget.TextView) convertView.findViewById(R.id.news_listitem_image_text);
			vHolder.ivImage = (ImageView) convertView.findViewById(R.id.news_listitem_image);
			vHolder.ivShareBtn = (ImageView) convertView.findViewById(R.id.news_listitem_share_btn);
			vHolder.copyrightContainer = (ViewGroup) convertView.findViewById(R.id.news_listitem_image_text_container);

			convertView.setTag(vHolder);
		}

		vHolder.tvTitle.setText(newsDataObject.getTitle());
		// FROM_HTML_MODE_LEGACY on N and later matches the behaviour of the one-argument overload
		// used on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			vHolder.tvDetails.setText(Html.fromHtml(newsDataObject.getDetails(), Html.FROM_HTML_MODE_LEGACY));
		else
			vHolder.tvDetails.setText(Html.fromHtml(newsDataObject.getDetails()));

		Picasso.with(inflater.getContext()).load(newsDataObject.getImageUrl()).error(R.drawable.fallback_news_image)
				.placeholder(R.drawable.fallback_news_image).into(vHolder.ivImage);

		// Both branches set visibility explicitly, because a recycled row may still show the
		// previous entry's caption.
		if (StringUtils.isNotEmpty(newsDataObject.getCopyright())) {
			vHolder.copyrightContainer.setVisibility(View.VISIBLE);
			vHolder.tvCopyright.setText(newsDataObject.getCopyright());
		} else
			vHolder.copyrightContainer.setVisibility(View.GONE);

		// There is no empty check here: when getDateTime returns null, the text view is simply
		// cleared.
		vHolder.tvDate.setText(newsDataObject.getDateTime());

		// The listener is set again on every bind, because a recycled view keeps the listener of
		// the item that last used it. Each item's listener shares that item's own entry.
		vHolder.ivShareBtn.setOnClickListener(onShareClick);

		return convertView;
	}

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	/**
	 * Holds the child views of one inflated row. It is stored as the row's tag so that
	 * findViewById runs only at inflation.
	 */
	public static class NewsListItemViewHolder {
		public TextView tvTitle;
		public TextView tvDetails;
		public TextView tvDate;
		public com.pelrivo.android.library.widget.TextView tvCopyright;
		public ImageView ivImage;
		public ViewGroup copyrightContainer;
		public ImageView ivShareBtn;
	}

	View.OnClickListener onShareClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The inflater's context is cast to MainActivityBase, so the inflater must come from
			// such an activity. NewsFragment supplies it through
			// getActivity().getLayoutInflater().
			ShareHelper.shareIt((MainActivityBase) inflater.getContext(), new ShareHelper.ShareDTO(newsDataObject.getTitle(), newsDataObject.getShareUrl()));
		}
	};
}
