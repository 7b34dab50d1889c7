// Stand-in for the IAB Open Measurement SDK's ad session: keeps its state and measures nothing.
package com.iab.omid.library.madvertise.adsession;

import android.view.View;

public abstract class AdSession {

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("Configuration and context are required");
        }
        return new AdSession() {
        };
    }

    private boolean started;
    private boolean finished;

    /**
     * Keeps no reference to the view, unlike the OM SDK, which measures the registered view.
     */
    public void registerAdView(View adView) {
        checkNotFinished();
    }

    public void start() {
        checkNotFinished();
        started = true;
    }

    public void finish() {
        finished = true;
    }

    public void addFriendlyObstruction(View view) {
        checkNotFinished();
    }

    boolean isStarted() {
        return started && !finished;
    }

    private void checkNotFinished() {
        if (finished) {
            throw new IllegalStateException("AdSession is finished");
        }
    }
}
