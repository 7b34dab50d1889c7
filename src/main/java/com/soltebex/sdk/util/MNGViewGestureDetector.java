package com.soltebex.sdk.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a real tap on an ad view from a scroll or fling over it: a single tap marks a user click,
 * a scroll takes the mark back.
 */
public class MNGViewGestureDetector extends GestureDetector {

    private final UserClickListener userClickListener;
    private View adView;

    public MNGViewGestureDetector(Context context, final UserClickListener userClickListener) {
        super(context, new SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                userClickListener.onUserClick();
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                userClickListener.onResetUserClick();
                return false;
            }
        });
        this.userClickListener = userClickListener;
        setIsLongpressEnabled(false);
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    /**
     * Touches count only while the ad view is shown.
     */
    public void sendTouchEvent(MotionEvent event) {
        if (adView == null || adView.isShown()) {
            onTouchEvent(event);
        }
    }

    public interface UserClickListener {
        void onUserClick();

        void onResetUserClick();

        boolean wasClicked();
    }
}
