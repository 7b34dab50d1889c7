/*
 * Decides when an ad container counts as seen and then reports a single impression. On attach it
 * starts polling every 500 ms through a posted Runnable. An impression needs two checks in a row
 * that find the view shown, opaque up its parent chain, at least 30×30 px visible and at least 60%
 * visible by area. Detaching cancels the pending check but keeps the state, so a later attach
 * resumes from there. Once fired, the impression goes to the OMID session manager and then to the
 * listener.
 */
package com.soltebex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.sdk.nativead.MNGAdChoiceView;
import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.util.SdkLogger;
import com.soltebex.sdk.viewability.OmidSessionManager;

/**
 * Base class for ad containers that track their impression.
 */
public abstract class MNGBaseAdContainer extends RelativeLayout {

    private ImpressionListener impressionListener;
    private MNGAdResponse adResponse;
    private Context context;

    private int impressionState;

    public MNGBaseAdContainer(Context context, ImpressionListener impressionListener) {
        super(context);
        this.impressionListener = impressionListener;
    }

    public MNGBaseAdContainer(Context context, MNGAdResponse adResponse, ImpressionListener impressionListener) {
        this(context, impressionListener);
        // Only this constructor stores the context and response; with the two-argument one,
        // addAdChoiceView adds nothing because adResponse is null.
        this.context = context;
        this.adResponse = adResponse;
    }

    /**
     * Checks for possible impression if the view is considered visible
     */
    protected void checkImpression() {
        synchronized (this) {

            SdkLogger.debug("MNGBaseAdContainerTAG", "Check for impression");

            Rect globalRect = new Rect();

            // Area test example: for a 300×250 view the threshold is 300*250*6/10 = 45000, so a
            // 300×150 visible rect (45000) passes and a 300×140 one (42000) fails.
            boolean currentlyOnScreen = isShown() && !isObscured(this, 100) && getGlobalVisibleRect(globalRect) && globalRect.width() >= 30
                    && globalRect.height() >= 30 && ((globalRect.width() * globalRect.height()) >= ((getWidth() * getHeight() * 6) / 10));

            // Removing any queued check first keeps at most one check pending, even when
            // onAttachedToWindow and the timer both trigger.
            cancelScheduledImpressionCheck();
            // 0: not seen yet, 1: seen once and waiting for confirmation, 2: impression fired
            switch (impressionState) {
                case 0:
                    if (currentlyOnScreen) {
                        // A first sighting only arms the state; the impression needs a second
                        // on-screen result 500 ms later.
                        impressionState = 1;
                        postDelayed(impressionCheckTask, 500L);
                    } else {
                        impressionState = 0;
                        postDelayed(impressionCheckTask, 500L);
                    }
                    break;
                case 1:
                    if (currentlyOnScreen) {
                        impressionState = 2;
                        fireImpression();
                    } else {
                        // Going off screen before confirmation resets the sequence, so the view
                        // must again be seen twice in a row.
                        impressionState = 0;
                        postDelayed(impressionCheckTask, 500L);
                    }
                    break;
                // In state 2 nothing is rescheduled, so polling stops for good after the
                // impression fires.
                default:
            }
        }
    }

    private void cancelScheduledImpressionCheck() {
        synchronized (this) {
            SdkLogger.debug("MNGBaseAdContainerTAG", "Removing all scheduled tasks");
            removeCallbacks(impressionCheckTask);
        }
    }

    private void fireImpression() {
        OmidSessionManager.getInstance().signalImpression(this);
        if (impressionListener != null)
            impressionListener.onImpression();
    }

    private Runnable impressionCheckTask = new Runnable() {
        @Override
        public void run() {
            SdkLogger.debug("MNGBaseAdContainerTAG", "Scheduling impression");
            checkImpression();
        }
    };

    protected void addAdChoiceView() {
        // An ad choice badge is added only when the response has a non-empty image URL; it is
        // positioned by the response's ad choice position.
        if (adResponse != null && adResponse.getAdChoiceImageUrl() != null && !adResponse.getAdChoiceImageUrl().isEmpty()) {
            addView(new MNGAdChoiceView(context, adResponse.getAdChoiceImageUrl(), adResponse.getAdChoiceUrl()),
                    DeviceUtils.createLayoutParams(adResponse.getAdChoicePosition()));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkImpression();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelScheduledImpressionCheck();
        super.onDetachedFromWindow();
    }

    public void removeSelf() {
        if (this.getParent() != null && this.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.getParent()).removeView(this);
        }
    }

    private boolean isObscured(ViewGroup view, int maxDepth) {
        // Reaching the depth limit counts as obscured, so an ancestor chain deeper than 100 never
        // passes the visibility test.
        if (maxDepth == 0)
            return true;

        try {
            // Each ancestor with alpha at or below 0.6 hides the ad; for example, a parent at 0.5
            // blocks the impression even if the ad itself is fully opaque.
            if (view.getAlpha() <= .6)
                return true;

            if (view.getParent() instanceof ViewGroup)
                return isObscured((ViewGroup) view.getParent(), --maxDepth);

        } catch (Exception e) {
            SdkLogger.debug("MNGBaseAdContainerTAG", "Getting view transparency failed because the view is no longer available: " + e);
            // A failure while reading the hierarchy counts as obscured, so no impression is
            // recorded then.
            return true;
        }

        return false;
    }

    public interface ImpressionListener {
        void onImpression();
    }
}
