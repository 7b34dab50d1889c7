/*
 * Plays a video ad and mirrors its playback to the viewability session. The constructor builds a
 * blurred video view from the response settings, registers it with OmidSessionManager and starts
 * loading the content URL. The video view then calls back into this class. Buffer, pause, volume,
 * start, completion and quartile events go to the session, while load, click and failure go to the
 * optional AdListener. release stops the session and destroys the video view.
 */
package com.soltebex.sdk;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.util.SdkLogger;
import com.soltebex.sdk.video.MNGBlurVideoView;
import com.soltebex.sdk.viewability.OmidSessionManager;

import java.io.IOException;

public class VideoAdView extends RelativeLayout implements MNGBlurVideoView.VideoInfoListener , MNGBlurVideoView.VideoViewListener{

    private MNGBlurVideoView videoView;
    /**
     * Holds the last quartile reported: -10 for none yet, 10 for the first, 20 for the midpoint,
     * 30 for the third.
     */
    private int lastQuarter = -10;
    private MNGAdView.AdListener listener;
    private MNGAdResponse adResponse;

    public VideoAdView(Context context, MNGAdResponse response, MNGAdView.AdListener listener) {
        super(context);
        if(listener!=null) {
            this.listener = listener;
        }
        adResponse = response;
        setupVideo();
    }

    /**
     * Divides the played time by the media duration and signals a quartile when progress falls in
     * its band and that band was not the last one reported. For example, 12000 of 40000 gives 0.3,
     * which signals the first quartile once and sets lastQuarter to 10; 25000 later gives 0.625
     * and signals the midpoint.
     */
    private void trackProgress(int currentTime) {
        float progress = (float) currentTime / videoView.getMediaDuration();

        if (progress > 0.25f && progress < 0.5f && lastQuarter != 10) {
            // 10 is when it is 1/4th
            OmidSessionManager.getInstance().signalFirstQuartile(videoView);
            lastQuarter = 10;
        }
        if (progress > 0.5f && progress < 0.75f && lastQuarter != 20) {
            // 20 is when it is half
            OmidSessionManager.getInstance().signalMidpoint(videoView);
            lastQuarter = 20;
        }
        if (progress > 0.75f && lastQuarter != 30) {
            // 30 is when it is 3/4th
            OmidSessionManager.getInstance().signalThirdQuartile(videoView);
            lastQuarter = 30;
        }
    }

    private void setupVideo() {
        videoView = new MNGBlurVideoView(getContext(), adResponse.getVideoSettings(),
                adResponse.getBackground());
        // The session is registered before the listeners are attached and the media is set, so it
        // already exists when playback callbacks arrive.
        OmidSessionManager.getInstance()
                .registerSession(videoView,true, adResponse.getLandingPageUrl() , adResponse.getViewabilityScript() ,
                        adResponse.getImpressionUrl(), adResponse.getDeepLinkUrl());
        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        vlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(vlp);
        videoView.setVideoListener(this);
        videoView.setVideoInfoListener(this);
        this.addView(videoView);
        try {
            // A failure to set the media source is reported through onFailedToLoad rather than
            // thrown from the constructor.
            videoView.setMediaData(adResponse.getContentUrl());
        } catch (IOException e) {
            notifyFailed("Media played error: " +e);
        }
    }


    private void notifyClicked() {
        if (listener != null) {
            SdkLogger.debug("MNGVideoAdViewTAG", "notify ad clicked");
            listener.onAdClicked();
        }
    }

    private void notifyLoaded() {
        if (listener != null) {
            SdkLogger.debug("MNGVideoAdViewTAG", "notify load succeeded");
            listener.onLoaded();
        }
    }

    @Override
    public void videoBufferEnd() {
        OmidSessionManager.getInstance().signalBufferEnd(videoView);
    }

    @Override
    public void videoBufferStart() {
        OmidSessionManager.getInstance().signalBufferStart(videoView);
    }

    @Override
    public void videoClicked() {
        // The click URL is opened only when present, but the listener is told of the click either
        // way.
        if (adResponse.getUrlClick() != null) {
            DeviceUtils.openUrl(adResponse.getUrlClick(), adResponse.getClickType(), getContext());
        }
        notifyClicked();
    }

    @Override
    public void videoCompleted() {
        OmidSessionManager.getInstance().signalComplete(videoView);
    }

    @Override
    public void videoError() {
        notifyFailed("Video failed to load");
    }

    @Override
    public void videoPaused() {
        OmidSessionManager.getInstance().signalPause(videoView);
    }

    @Override
    public void videoPlay(boolean start) {
        int duration = videoView.getMediaDuration();
        float volume = videoView.getMediaVolume();
        OmidSessionManager.getInstance().signalVideoStart(videoView, duration, volume);
    }

    @Override
    public void videoPrepared() {
        // Playback starts here only when the settings ask for autoplay, and the loaded signal
        // passes the video view's own autoplay flag.
        if(adResponse.getVideoSettings().isAutoPlay())
            videoView.play();
        OmidSessionManager.getInstance()
                .signalVideoLoaded(videoView, this.videoView.isAutoPlay());

        notifyLoaded();
    }

    @Override
    public void videoProgress(int progress) {
        trackProgress(progress);
    }

    @Override
    public void videoResumed() {

    }

    @Override
    public void volumeChange(float volume) {
        OmidSessionManager.getInstance().signalVolumeChange(videoView, volume);
    }

    private void notifyFailed(String msg) {
        if (listener != null) {
            SdkLogger.debug("MNGVideoAdViewTAG", "notify ad Failed");
            listener.onFailedToLoad(msg);
        }
    }

    /**
     * The session is stopped before the view is destroyed, and videoView is set to null, so a
     * second call only clears the child views.
     */
    public void release() {
        if (videoView != null) {
            OmidSessionManager.getInstance().stopSession(videoView);
            videoView.destroy();
            videoView = null;
        }
        removeAllViews();
    }

}
