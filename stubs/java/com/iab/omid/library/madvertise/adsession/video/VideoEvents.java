// Stand-in for the IAB Open Measurement SDK's video events: checks its arguments and reports nothing.
package com.iab.omid.library.madvertise.adsession.video;

import com.iab.omid.library.madvertise.adsession.AdSession;

/**
 * Checks only its arguments; the OM SDK also checks the session's state and sends each event to
 * the verification scripts.
 */
public final class VideoEvents {

    private VideoEvents() {
    }

    public static VideoEvents createVideoEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        return new VideoEvents();
    }

    public void loaded(VastProperties vastProperties) {
        if (vastProperties == null) {
            throw new IllegalArgumentException("VastProperties is null");
        }
    }

    public void start(float duration, float videoPlayerVolume) {
        if (duration <= 0) {
            throw new IllegalArgumentException("Invalid Media duration");
        }
        checkVolume(videoPlayerVolume);
    }

    public void volumeChange(float videoPlayerVolume) {
        checkVolume(videoPlayerVolume);
    }

    private static void checkVolume(float volume) {
        if (volume < 0 || volume > 1) {
            throw new IllegalArgumentException("Invalid Video volume");
        }
    }

    public void firstQuartile() {
    }

    public void midpoint() {
    }

    public void thirdQuartile() {
    }

    public void complete() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void bufferStart() {
    }

    public void bufferFinish() {
    }
}
