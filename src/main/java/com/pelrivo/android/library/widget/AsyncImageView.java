package com.pelrivo.android.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * An image view that loads its image from a URL in the background and shows a dummy until then.
 */
public class AsyncImageView extends ImageView {

	private Drawable dummy = null;

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param dummy shown while the image loads or when it can't be loaded
	 */
	public void setDummy(Drawable dummy) {
		this.dummy = dummy;
	}

	public void setImageURL(String url) {
		RequestCreator request = Picasso.with(getContext()).load(url);
		if (dummy != null) {
			request.placeholder(dummy).error(dummy);
		}
		request.into(this);
	}
}
