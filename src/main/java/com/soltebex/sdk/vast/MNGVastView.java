/*
 * Hosts a VAST linear ad: it builds one MNGBlurVideoView that fills this layout, feeds it the
 * media file chosen in the response's VAST configuration, and receives the player's playback,
 * buffering, click and volume callbacks. Those callbacks forward the matching viewability signals
 * to OmidSessionManager, send the matching VAST tracker lists through the TrackingManager
 * singleton, and report clicks, completion and errors to the VastListener. The shared
 * MNGVastConfiguration holds the current playback position. videoProgress keeps it updated, and
 * several callbacks pass it as the content play head. The viewability session is registered and
 * started in the constructor and stopped in release(), which also fires the close trackers and
 * detaches this view.
 */
package com.soltebex.sdk.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.util.ClickType;
import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.util.SdkLogger;
import com.soltebex.sdk.viewability.OmidSessionManager;
import com.soltebex.sdk.vast.util.MNGMediaFile;
import com.soltebex.sdk.vast.util.MNGVastConfiguration;
import com.soltebex.sdk.vast.util.VastErrorCode;
import com.soltebex.sdk.video.MNGBlurVideoView;
import com.soltebex.sdk.video.MNGVideoControlLayer;
import com.soltebex.sdk.video.MNGVideoSettings;

import java.io.IOException;

/**
 * a cute box that include a video player and some HTML elements, mostly the companionView
 */
@SuppressLint({"ViewConstructor"})
public class MNGVastView extends RelativeLayout implements MNGVastWebView.WebViewListener,
        MNGBlurVideoView.VideoInfoListener, MNGBlurVideoView.VideoViewListener {
    private MNGVideoSettings videoSettings;
    private TrackingManager tracker;
    private VastListener listener;
    private MNGVastConfiguration config;
    private ClickType clickType;

    private MNGMediaFile mediaFile;
    private MNGBlurVideoView videoView;
    // Marker for the last quartile signal sent from videoProgress, where 10, 20 and 30 stand for
    // first quartile, midpoint and third quartile. The starting -10 matches none of them, so the
    // first tick inside each range fires.
    private int lastQuartile = -10;
    // Cleared in onDetachedFromWindow. The delayed impression task in videoPrepared checks it, so
    // impressions are not sent for a view already gone from the window.
    private boolean attached = true;

    public MNGVastView(final Context context, final MNGAdResponse response, VastListener listener) {
        super(context);

        // register the view for viewability measurement
        OmidSessionManager.getInstance().registerSession(
                this, true,
                response.getLandingPageUrl(),
                response.getViewabilityScript(),
                response.getImpressionUrl(),
                response.getDeepLinkUrl()
        );

        // The session is created and started before the video view is built, ahead of any playback
        // callback that signals into it.
        OmidSessionManager.getInstance().createSession(this);
        OmidSessionManager.getInstance().startSession(this);

        tracker = TrackingManager.getInstance();
        videoSettings = response.getVideoSettings();
        this.listener = listener;
        // config must be assigned before createVideoView runs, because that method hands the
        // config field to the video view and its control listener reads trackers from it.
        config = response.getVastConfiguration();
        clickType = response.getClickType();

        mediaFile = config.getMediaFile();

        // create videoView
        videoView = createVideoView(videoSettings, response.getBackground());
        // A media URL that cannot be set is reported to the listener as a generic error.
        // Construction still completes and nothing else is undone.
        try {
            videoView.setMediaData(mediaFile.getUrl());
        } catch (IOException e) {
            if (this.listener != null) {
                this.listener.onAdError(new Exception("videoError"));
            }
        }
    }

    // Companion web view click: opens the URL with the response's click type, then fires the click
    // trackers of the companion the video view currently shows, stamped with the media progress.
    @Override
    public void onClick(String url) {
        DeviceUtils.openUrl(url, clickType, getContext());
        tracker.sendTracking(videoView.getCompanionConfig().getClickTrackers(), null, videoView.getMediaProgress(), mediaFile.getUrl());
        if (listener != null) {
            SdkLogger.debug("MNGVastViewTAG", "Companion Ad clicked " + url);
            listener.onAdCompanionClicked();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        SdkLogger.debug("MNGVastViewTAG", "Detached From Window");
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void videoBufferEnd() {
        OmidSessionManager.getInstance().signalBufferEnd(this);
    }

    @Override
    public void videoBufferStart() {
        OmidSessionManager.getInstance().signalBufferStart(this);
    }

    // A click on the video surface opens the VAST click-through URL, not a companion URL, and
    // fires the linear click trackers.
    @Override
    public void videoClicked() {
        SdkLogger.debug("MNGVastViewTAG", "video Clicked");
        DeviceUtils.openUrl(config.getClickThroughUrl(), clickType, getContext());
        tracker.sendTracking(config.getClickTrackers(), null, videoView.getMediaProgress(), mediaFile.getUrl());
        if (listener != null) {
            SdkLogger.debug("MNGVastViewTAG", "video clicked, media progress: " + videoView.getMediaProgress());
            listener.onAdClicked();
        }
    }

    // Complete trackers carry the position stored in config, which is the last value written by
    // videoProgress.
    @Override
    public void videoCompleted() {
        SdkLogger.debug("MNGVastViewTAG", "Video Completed");
        OmidSessionManager.getInstance().signalComplete(this);
        tracker.sendTracking(config.getCompleteTrackers(), null, config.getCurrentPosition(), mediaFile.getUrl());
        if (listener != null) {
            listener.onAdCompleted();
        }
    }

    // Error trackers get the linear-ad error code. The video view is destroyed and removed from
    // this layout before the listener hears of the failure, so it is already gone when the
    // listener runs.
    @Override
    public void videoError() {
        SdkLogger.debug("MNGVastViewTAG", "videoError");
        tracker.sendTracking(config.getErrorTrackers(), VastErrorCode.VAST_LINEAR_AD_ERROR, config.getCurrentPosition(), mediaFile.getUrl());
        videoView.destroy();
        removeView(videoView);
        if (listener != null) {
            listener.onAdError(new Exception("videoError"));
        }
    }

    @Override
    public void videoPaused() {
        SdkLogger.debug("MNGVastViewTAG", "Video Paused");
        OmidSessionManager.getInstance().signalPause(this);
        tracker.sendTracking(config.getPauseTrackers(), null, videoView.getMediaProgress(), mediaFile.getUrl());
    }

    // replaying selects the rewind trackers instead of the start trackers. The viewability start
    // signal is sent in both cases.
    @Override
    public void videoPlay(boolean replaying) {
        SdkLogger.debug("MNGVastViewTAG", "Video " + (replaying ? "Restarted" : "Started"));
        OmidSessionManager.getInstance().signalVideoStart(this, videoView.getMediaDuration(), videoView.getMediaVolume());
        if (replaying) {
            tracker.sendTracking(config.getRewindTrackers(), null, config.getCurrentPosition(), config.getMediaFile().getUrl());
        } else {
            tracker.sendTracking(config.getStartTrackers(), null, config.getCurrentPosition(), config.getMediaFile().getUrl());
        }
    }

    // Runs once the media is ready. If the XML gave no duration, it is filled from the player,
    // unless the player reports -1. Playback then moves to the position the config already holds
    // and starts only when the video settings ask for autoplay.
    @Override
    public void videoPrepared() {
        SdkLogger.debug("MNGVastViewTAG", "Video prepared");
        OmidSessionManager.getInstance().signalVideoLoaded(this, videoView.isAutoPlay());
        int mediaDuration = videoView.getMediaDuration();

        if (config.getDuration() == null && mediaDuration != -1) {
            config.setDuration(mediaDuration);
        }
        videoView.seekTo(config.getCurrentPosition());

        if (videoSettings.isAutoPlay()) {
            videoView.play();
        }

        // px_imp is 0.6 sec delayed
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Impression trackers fire 600 ms after preparation, and only if the view is still
                // attached then. A detach in between drops them for this prepare.
                if (attached) {
                    tracker.sendTracking(config.getImpressionTrackers(), null, config.getCurrentPosition(), mediaFile.getUrl());
                }
            }
        }, 600);
    }

    // Receives the position in ms, which the config stores and uses to update its progress
    // trackers. Example: duration 20000 ms and position 6000 ms give 0.3, so the first quartile
    // fires and lastQuartile becomes 10, and later ticks up to 10000 ms are skipped by that
    // marker. Ratios of exactly 0.25, 0.5 or 0.75 match no branch.
    @Override
    public void videoProgress(int currentPosition) {
        config.setCurrentPosition(currentPosition);
        config.updateProgressTracking();
        if (videoView != null && currentPosition != 0) {
            float progress = currentPosition / (float) videoView.getMediaDuration();
            if (progress > 0.25 && progress < 0.5 && lastQuartile != 10) {
                OmidSessionManager.getInstance().signalFirstQuartile(this);
                lastQuartile = 10;
            }
            if (progress > 0.5 && progress < 0.75 && lastQuartile != 20) {
                OmidSessionManager.getInstance().signalMidpoint(this);
                lastQuartile = 20;
            }
            if (progress > 0.75 && lastQuartile != 30) {
                OmidSessionManager.getInstance().signalThirdQuartile(this);
                lastQuartile = 30;
            }
        }
    }

    @Override
    public void videoResumed() {
        SdkLogger.debug("MNGVastViewTAG", "Video Resumed");
        OmidSessionManager.getInstance().signalResume(this);
        tracker.sendTracking(config.getResumeTrackers(), null, config.getCurrentPosition(), mediaFile.getUrl());
    }

    @Override
    public void volumeChange(float i) {
        OmidSessionManager.getInstance().signalVolumeChange(this, i);
    }

    // Builds the full-size centred video view and wires this class as both its video listener and
    // its info listener. Control-layer events map to the mute, unmute and companion creative-view
    // trackers, and other event names are ignored. The view is added to this layout before it is
    // returned.
    private MNGBlurVideoView createVideoView(MNGVideoSettings videoSettings, int customBackgroundColor) {
        MNGBlurVideoView videoView = new MNGBlurVideoView(getContext(), videoSettings, customBackgroundColor);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        videoView.setLayoutParams(params);
        videoView.setVideoListener(this);
        videoView.setVideoInfoListener(this);
        videoView.setVastConfiguration(config, this);
        videoView.addEventListener(new MNGVideoControlLayer.VideoControlEventListener() {
            @Override
            public void onVideoControlEvent(String eventName) {
                switch (eventName) {
                    case "video_audio_event_mute":
                        tracker.sendTracking(config.getMuteTrackers(), null, videoView.getMediaProgress(), mediaFile.getUrl());
                        break;
                    case "video_audio_event_unmute":
                        tracker.sendTracking(config.getUnmuteTrackers(), null, videoView.getMediaProgress(), mediaFile.getUrl());
                        break;
                    case "video_companion_event_portrait":
                        tracker.sendTracking(config.getPortraitCompanion().getCreativeViewTrackers(), null, videoView.getMediaProgress(), mediaFile.getUrl());
                        break;
                    case "video_companion_event_landscape":
                        tracker.sendTracking(config.getLandscapeCompanion().getCreativeViewTrackers(), null, videoView.getMediaProgress(), mediaFile.getUrl());
                        break;
                }
            }
        });
        addView(videoView);
        return videoView;

    }

    // Tear-down: stops the viewability session, fires the close trackers with the last stored
    // position, destroys the player and removes this view from its parent if it has one.
    public void release() {
        OmidSessionManager.getInstance().stopSession(this);
        tracker.sendTracking(config.getCloseTrackers(), null, config.getCurrentPosition(), mediaFile.getUrl());
        videoView.destroy();
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    // Owner-side callbacks. onAdError is reached both from a failed media URL in the constructor
    // and from videoError.
    public interface VastListener {
        void onAdClicked();

        void onAdCompleted();

        void onAdError(Exception e);

        void onAdCompanionClicked();
    }

}
