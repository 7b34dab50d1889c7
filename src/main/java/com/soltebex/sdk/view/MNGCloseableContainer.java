/*
 * Wraps ad content in a layout that absorbs the touches reaching it and keeps a close button above
 * that content. A full-size touch blocker is added first at index 0 and the close button after it,
 * and the addView overrides insert each new child at index 1, between the two, so the close button
 * keeps drawing on top. The button starts hidden and is shown by setVisibility(true),
 * startCountDown or updateCloseButtonPosition; its clicks go to the CloseListener.
 */
package com.soltebex.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.sdk.util.AdPosition;
import com.soltebex.sdk.util.DeviceUtils;

public class MNGCloseableContainer extends RelativeLayout {
    private MNGCloseButton closeButton;
    private CloseListener closeListener;

    private AdPosition placement;

    public interface CloseListener {
        void onClose();
    }

    public interface CountDownListener {
        void onCountDownFinish();
    }

    public MNGCloseableContainer(Context context, String closeUrl, AdPosition placement) {
        super(context);
        // The touch blocker must be added before the close button so that it lands at index 0.
        addTouchBlocker();
        this.placement = placement;
        closeButton = createCloseButton(placement, closeUrl);
    }

    @Override
    public void addView(View child) {
        // Index 1 puts content above the touch blocker but below the close button, which moves up
        // one index with each insert.
        super.addView(child, 1);
    }

    public MNGCloseButton getCloseButton() {
        return closeButton;
    }

    public void setOnCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Overloads View.setVisibility to affect only the close button; showing it reapplies the
     * placement's layout params and drops any margins set by updateCloseButtonPosition.
     */
    public void setVisibility(boolean visible) {
        if (visible) {
            closeButton.setLayoutParams(DeviceUtils.createLayoutParams(placement));
            closeButton.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(GONE);
        }
    }

    private MNGCloseButton createCloseButton(AdPosition placement, String closeUrl) {
        MNGCloseButton closeButton = new MNGCloseButton(getContext(),closeUrl);
        closeButton.setVisibility(GONE);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        super.addView(closeButton, DeviceUtils.createLayoutParams(placement));
        return closeButton;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addTouchBlocker() {
        // to prevent click through
        View touchBlocker = new View(getContext());
        touchBlocker.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        super.addView(touchBlocker, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, 1, params);
    }

    /**
     * Adapts the container's listener to the button's package-private interface; the listener may
     * be null.
     */
    public void startCountDown(final int duration, final CountDownListener countDownListener) {
        closeButton.setVisibility(VISIBLE);
        closeButton.startCountDown(duration, new MNGCloseButton.CountDownListener() {
            @Override
            public void onCountDownFinish() {
                if (countDownListener != null) {
                    countDownListener.onCountDownFinish();
                }
            }
        });
    }

    public void hideCloseButton() {
        // Posted to the view's queue, so it runs after work already queued; INVISIBLE keeps the
        // button's layout space.
        post(new Runnable() {
            @Override
            public void run() {
                if (closeButton != null) {
                    closeButton.setVisibility(INVISIBLE);
                }
            }
        });
    }

    public void updateCloseButtonPosition(AdPosition placement, Rect oldRect, Rect rootViewRect) {
        Rect windowRect = new Rect(oldRect);
        // intersect changes the caller's oldRect in place; if the rects do not overlap it stays
        // unchanged and every margin is zero. Each margin is how far that edge was clipped: a
        // window left edge at -20 against a root left of 0 gives a left margin of 20.
        oldRect.intersect(rootViewRect);

        int margin_left = Math.abs(windowRect.left - oldRect.left);
        int margin_top = Math.abs(windowRect.top - oldRect.top);
        int margin_right = Math.abs(windowRect.right - oldRect.right);
        int margin_bottom = Math.abs(windowRect.bottom - oldRect.bottom);

        LayoutParams newParams = DeviceUtils.createLayoutParams(placement);
        newParams.setMargins(margin_left,
                margin_top,
                margin_right,
                margin_bottom);
        closeButton.setLayoutParams(newParams);
        closeButton.setVisibility(VISIBLE);
    }
}
