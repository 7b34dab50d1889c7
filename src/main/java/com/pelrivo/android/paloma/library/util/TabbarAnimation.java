package com.pelrivo.android.paloma.library.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.pelrivo.android.library.widget.ConfigurableHorizontalScrollView;

/**
 * Scrolls the tab bar by the given distance as the animation runs; its interpolator decides the way
 * there and back.
 */
public class TabbarAnimation extends Animation {

	private ConfigurableHorizontalScrollView view;
	private int distance;

	public TabbarAnimation(ConfigurableHorizontalScrollView view, int distance) {
		this.view = view;
		this.distance = distance;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		view.scrollTo(Math.round(distance * interpolatedTime), 0);
	}
}
