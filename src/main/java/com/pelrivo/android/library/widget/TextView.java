package com.pelrivo.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's text view, declared by name in list layouts.
 */
public class TextView extends android.widget.TextView {

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
