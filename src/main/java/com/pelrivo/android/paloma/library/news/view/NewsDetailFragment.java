package com.pelrivo.android.paloma.library.news.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.util.ShareHelper;
import com.pelrivo.android.library.widget.util.TabsAndDetailsManager;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.news.data.NewsDataObject;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.XMLReader;

public class NewsDetailFragment extends Fragment implements TabsAndDetailsManager.IFragmentData {

	private static String TAG = NewsDetailFragment.class.getCanonicalName();

	TextView title;
	TextView details;
	LinearLayout dateContainer;
	TextView dateTime;
	RelativeLayout copyrightContainer;
	TextView copyright;
	ImageView image;

	/**
	 * Set by setData. While it is null, displayNews and the share button do nothing.
	 */
	private NewsDataObject newsDataObject;

	/**
	 * Passed to Html.fromHtml so that every img tag in the long text becomes the same transparent
	 * drawable instead of being fetched.
	 */
	Html.ImageGetter getter = new Html.ImageGetter() {
		private final Drawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);

		@Override
		public Drawable getDrawable(String source) {
			return TRANSPARENT_DRAWABLE;
		}
	};
	
	/**
	 * Html.fromHtml calls this for tags it does not handle itself. The empty body adds nothing for
	 * them.
	 */
	Html.TagHandler tagHandler = new Html.TagHandler() {
		
		@Override
		public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_news_details, container, false);

		title = (TextView) view.findViewById(R.id.news_details_title);
		details = (TextView) view.findViewById(R.id.news_details_details);
		dateContainer = (LinearLayout) view.findViewById(R.id.news_details_date_container);
		dateTime = (TextView) view.findViewById(R.id.news_details_date_time);
		image = (ImageView) view.findViewById(R.id.news_details_image);
		copyrightContainer = (RelativeLayout) view.findViewById(R.id.news_details_image_text_container);
		copyright = (TextView) view.findViewById(R.id.news_details_image_text);

		view.findViewById(R.id.news_details_share_btn).setOnClickListener(onShareClick);
		view.findViewById(R.id.news_details_header_back).setOnClickListener(onBackClickListener);

		return view;
	}

	View.OnClickListener onShareClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (newsDataObject == null)
				return;
			ShareHelper.shareIt(getActivity(), new ShareHelper.ShareDTO(newsDataObject.getTitle(), newsDataObject.getShareUrl()));
		}
	};
	View.OnClickListener onBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			((MainActivity) getActivity()).closeDetails();
		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so an entry passed to setData shows up when the fragment resumes.
		// setData alone does not refresh the views.
		displayNews();
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	void displayNews() {
		if (newsDataObject != null) {
			title.setText(newsDataObject.getTitle());
			// Android N and later take a mode flag, and FROM_HTML_MODE_COMPACT separates block
			// elements with single line breaks. Older versions use the deprecated overload, which
			// is why the method carries the suppressions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				details.setText(Html.fromHtml(newsDataObject.getLongTextForDetailPage(), Html.FROM_HTML_MODE_COMPACT, getter, tagHandler));
			else
				details.setText(Html.fromHtml(newsDataObject.getLongTextForDetailPage(), getter, tagHandler));

			// The fallback picture shows while the image loads and stays if the URL fails.
			Picasso.with(getActivity()).load(newsDataObject.getImageUrl()).error(R.drawable.fallback_news_image)
					.placeholder(R.drawable.fallback_news_image).into(image);

			// getDateTime returns null when there is no i1 timestamp, and isNotEmpty treats null
			// as empty, so the whole date row collapses.
			if (StringUtils.isNotEmpty(newsDataObject.getDateTime())) {
				dateContainer.setVisibility(View.VISIBLE);
				dateTime.setText(newsDataObject.getDateTime());
			} else
				dateContainer.setVisibility(View.GONE);

			if (StringUtils.isNotEmpty(newsDataObject.getCopyright())) {
				copyrightContainer.setVisibility(View.VISIBLE);
				copyright.setText(newsDataObject.getCopyright());
			} else
				copyrightContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void setData(BaseDataObject dataObject) {
		// The cast needs a NewsDataObject; any other subclass throws ClassCastException. The views
		// change only at the next displayNews.
		this.newsDataObject = (NewsDataObject) dataObject;
	}

}
