/*
 * A RelativeLayout that plays one video URL through a MediaPlayer onto a TextureView, scaled to
 * fit inside the view with its aspect ratio kept. Behind the video, an ImageView shows a
 * RenderScript-blurred copy of each new frame as a backdrop, or a solid color when blur is off.
 * Callers construct the view, call setMediaData, and then drive it with play, pause, stop and
 * seekTo, calling destroy at the end. The flags paused, played and playing, plus the volume
 * fields, are shared by the public commands, the surface and player callbacks, the control-layer
 * events and the audio-focus listener. Progress goes to the listener every 50 ms through a
 * main-looper Handler.
 */
package com.soltebex.sdk.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.soltebex.R;
import com.soltebex.sdk.util.SdkLogger;
import com.soltebex.sdk.vast.MNGVastView;
import com.soltebex.sdk.vast.util.MNGCompanionAdConfiguration;
import com.soltebex.sdk.vast.util.MNGVastConfiguration;

import java.io.IOException;

/**
 * The only constructor takes settings and a color, so the view cannot be inflated from XML; the
 * lint suppression covers that.
 */
@SuppressLint("ViewConstructor")
public class MNGBlurVideoView extends RelativeLayout {

    private final static String MNG_BLUR_VIDEO_VIEW_LOG_TAG = "MNGBlurVideoViewTAG";

    /**
     * Supplies the audio mode, autoplay flag, blur switch, blur radius and background alpha read
     * throughout the view.
     */
    private final MNGVideoSettings settings;
    /**
     * Painted on backgroundView when blur is not used, and handed to the companion ad when
     * playback completes.
     */
    private int backgroundColor = Color.BLACK;
    private VideoViewListener videoListener;
    private VideoInfoListener videoInfoListener;

    private FrameLayout clickMask;
    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    private Surface videoSurface;
    private View backgroundView;
    private ImageView blurImageView;

    private ProgressBar progressBar;
    private MNGVideoControlLayer controlLayer;

    /**
     * Holds each captured frame and then, after the blur pass, the blurred result; it is the
     * bitmap blurImageView displays. Both bitmaps are sized to the video, not to the view.
     */
    private Bitmap frameBitmap;
    private Bitmap blurredBitmap;
    private RenderScript renderScript;
    /**
     * Created once and bound to frameBitmap and blurredBitmap, so those two bitmaps must not be
     * replaced while the allocations live.
     */
    private Allocation inputAllocation, outputAllocation;
    private ScriptIntrinsicBlur blurScript;

    /**
     * Set by pause and cleared by play; play uses it to choose between reporting a resume and
     * reporting a play.
     */
    private boolean paused;
    /**
     * False until the first play; passed to videoPlay as the replay flag.
     */
    private boolean played;
    /**
     * Whether playback should be running. The surface callbacks read it to decide whether to swap
     * surfaces or restart playback.
     */
    private boolean playing;

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * currentVolume is only ever 0 or 1 here; savedVolume keeps the volume from before an
     * audio-focus loss so a later gain can restore it.
     */
    private float savedVolume;
    private float currentVolume;

    /**
     * Keeps listenForLayout from registering a second global layout listener while one is still
     * waiting.
     */
    boolean layoutPending = false;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 50 ms until stopProgressUpdates removes it. It keeps ticking while the
     * player is not playing, but only reports a position while it is.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoListener != null && mediaPlayer != null && mediaPlayer.isPlaying()) {
                videoListener.videoProgress(mediaPlayer.getCurrentPosition());
            }
            handler.postDelayed(this, 50);
        }
    };
    private Bitmap coverBitmap;
    /**
     * Pairs one videoBufferStart from play with one videoBufferEnd from the buffering callback;
     * bufferingStarted blocks repeat starts until the end is seen.
     */
    private boolean bufferingStarted = false;
    private boolean bufferingEnded = false;

    public MNGBlurVideoView(Context context, MNGVideoSettings settings, int backgroundColor) {
        super(context);
        // Holds the screen on for as long as this view is shown.
        this.setKeepScreenOn(true);
        this.settings = settings;
        this.backgroundColor = backgroundColor;
        initViews(context);
    }

    /**
     * Transient and permanent focus loss are handled the same way: mute the player, show muted,
     * and stash the volume. Example: at volume 1, a loss reports 0 and sets savedVolume=1,
     * currentVolume=0; the next gain sets the player back to 1 and reports 1. A second loss before
     * any gain stores 0, so that gain stays muted.
     */
    private void setupAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Focus changes before setMediaData or after destroy are ignored.
                if (mediaPlayer == null) return;
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        SdkLogger.debug(MNG_BLUR_VIDEO_VIEW_LOG_TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                        mediaPlayer.setVolume(0f, 0f);
                        // volumeChange fires only when the audible level actually changes, so a
                        // loss while already muted reports nothing.
                        if (videoInfoListener != null && currentVolume != 0f) {
                            videoInfoListener.volumeChange(0f);
                        }
                        if (controlLayer != null) {
                            controlLayer.showMuted();
                        }
                        // savedVolume must be taken before currentVolume is zeroed, or the restore
                        // value would always be 0.
                        savedVolume = currentVolume;
                        currentVolume = 0f;
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        SdkLogger.debug(MNG_BLUR_VIDEO_VIEW_LOG_TAG, "AUDIOFOCUS_LOSS");
                        mediaPlayer.setVolume(0f, 0f);
                        if (videoInfoListener != null && currentVolume != 0f) {
                            videoInfoListener.volumeChange(0f);
                        }
                        if (controlLayer != null) {
                            controlLayer.showMuted();
                        }
                        savedVolume = currentVolume;
                        currentVolume = 0f;
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        SdkLogger.debug(MNG_BLUR_VIDEO_VIEW_LOG_TAG, "AUDIOFOCUS_GAIN");
                        mediaPlayer.setVolume(savedVolume, savedVolume);
                        if (videoInfoListener != null && savedVolume != currentVolume) {
                            videoInfoListener.volumeChange(savedVolume);
                        }
                        if (controlLayer != null) {
                            // The mute icon follows the restored value, so a view that was muted
                            // before the loss stays shown as muted.
                            if (savedVolume == 0) {
                                controlLayer.showMuted();
                            } else {
                                controlLayer.showUnmuted();
                            }
                        }
                        currentVolume = savedVolume;
                        break;
                }
            }
        };
    }

    /**
     * The control layer fills the view. Its events only act once a player exists: mute drops to 0
     * and gives up focus, unmute goes to 1 and requests focus, and replay calls play. Event codes
     * are matched as exact strings; any other code is ignored.
     */
    private void setupControlLayer(Context context) {
        controlLayer = new MNGVideoControlLayer(context);
        LayoutParams controlLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        controlLayer.setLayoutParams(controlLayoutParams);
        controlLayer.addEventListener(new MNGVideoControlLayer.VideoControlEventListener() {
            @Override
            public void onVideoControlEvent(String eventCode) {
                if (mediaPlayer != null) {
                    switch (eventCode) {
                        case "video_audio_event_mute":
                            currentVolume = 0f;
                            mediaPlayer.setVolume(currentVolume, currentVolume);
                            abandonAudioFocus();
                            if (videoInfoListener != null) {
                                videoInfoListener.volumeChange(currentVolume);
                            }
                            break;
                        case "video_audio_event_unmute":
                            currentVolume = 1f;
                            mediaPlayer.setVolume(currentVolume, currentVolume);
                            requestAudioFocus();
                            if (videoInfoListener != null) {
                                videoInfoListener.volumeChange(currentVolume);
                            }
                            break;
                        case "video_audio_event_replay":
                            play();
                            break;
                        default:
                            break;

                    }
                }
            }
        });
        // Clicks the control layer does not consume are reported the same way as clicks on the
        // click mask.
        controlLayer.setFallbackClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoListener != null) {
                    videoListener.videoClicked();
                }
            }
        });
    }

    /**
     * The texture view and the click mask are given the same LayoutParams instance, so the size
     * adjustVideoSize writes into the texture's params is also the mask's size.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupTextureView(Context context) {
        textureView = new TextureView(context);
        LayoutParams mediaLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mediaLayoutParams.addRule(CENTER_IN_PARENT);
        textureView.setLayoutParams(mediaLayoutParams);
        textureView.setId(R.id.blurClickMaskId);

        clickMask = new FrameLayout(context);
        clickMask.setLayoutParams(mediaLayoutParams);
        clickMask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkLogger.debug(MNG_BLUR_VIDEO_VIEW_LOG_TAG, "Video clicked.");
                if (videoListener != null) {
                    videoListener.videoClicked();
                }
            }
        });
    }

    /**
     * Delegates to the control layer.
     */
    public MNGCompanionAdConfiguration getCompanionConfig() {
        return controlLayer.getCompanionConfig();
    }

    /**
     * Returns -1 without a player, otherwise the player's duration in milliseconds.
     */
    public int getMediaDuration() {
        if (mediaPlayer == null) return -1;
        return mediaPlayer.getDuration();
    }

    /**
     * Returns 0 without a player, otherwise the current position in milliseconds.
     */
    public int getMediaProgress() {
        if (mediaPlayer == null) return 0;
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Returns the tracked value, 0 or 1, rather than reading it from the player.
     */
    public float getMediaVolume() {
        return currentVolume;
    }


    /**
     * The new orientation's size is only known after the next layout pass, so the video is
     * refitted from that pass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        listenForLayout();
    }

    /**
     * Used on completion as the companion ad's cover, but only if it has not been recycled by
     * then.
     */
    public void setCoverPlaceholder(Bitmap bitmap) {
        this.coverBitmap = bitmap;
    }

    /**
     * Must run once, after construction and before play. It creates the player, applies the audio
     * mode, registers every callback and starts asynchronous preparation. setDataSource may throw
     * IOException. An unrecognised audio mode leaves the player volume and the control layer
     * untouched, and currentVolume keeps its previous value.
     */
    public void setMediaData(String mediaUrl) throws IOException {
        SdkLogger.debug(MNG_BLUR_VIDEO_VIEW_LOG_TAG, "setting media url: " + mediaUrl);
        // The spinner stays visible until onPrepared hides it.
        progressBar.setVisibility(View.VISIBLE);
        mediaPlayer = new MediaPlayer();

        switch (settings.getAudioMode()) {
            case "auto":
                // Start muted when the ringer volume is off
                if (audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
                    controlLayer.showMuted();
                    currentVolume = 0f;
                    mediaPlayer.setVolume(currentVolume, currentVolume);
                } else {
                    controlLayer.showUnmuted();
                    currentVolume = 1f;
                    mediaPlayer.setVolume(1f, 1f);
                }
                break;
            case "muted":
                controlLayer.showMuted();
                currentVolume = 0f;
                mediaPlayer.setVolume(currentVolume, currentVolume);
                break;
            case "on":
                controlLayer.showUnmuted();
                currentVolume = 1f;
                mediaPlayer.setVolume(currentVolume, currentVolume);
                break;
        }

        mediaPlayer.setDataSource(mediaUrl);

        // The video dimensions are known from this point, so the view is sized here. Autoplay only
        // hides the play button; playback itself starts when someone calls play, for example from
        // videoPrepared.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                adjustVideoSize();
                progressBar.setVisibility(View.GONE);
                if (settings.isAutoPlay()) {
                    controlLayer.hidePlayButton();
                } else {
                    controlLayer.showPlayButton();
                }
                if (videoListener != null) {
                    videoListener.videoPrepared();
                }
            }
        });
        // The switch only chooses a log message for known extra codes. Returning false makes
        // MediaPlayer go on to call the completion listener, which then shows the companion ad.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int errorCode, int extra) {
                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        SdkLogger.error(MNG_BLUR_VIDEO_VIEW_LOG_TAG, "MEDIA_ERROR_UNSUPPORTED");
                        break;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        SdkLogger.error(MNG_BLUR_VIDEO_VIEW_LOG_TAG, "MEDIA_ERROR_TIMED_OUT");
                        break;
                    case MediaPlayer.MEDIA_ERROR_IO:
                        SdkLogger.error(MNG_BLUR_VIDEO_VIEW_LOG_TAG, "MEDIA_ERROR_IO");
                        break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        SdkLogger.error(MNG_BLUR_VIDEO_VIEW_LOG_TAG, "MEDIA_ERROR_MALFORMED");
                        break;
                }
                SdkLogger.error(MNG_BLUR_VIDEO_VIEW_LOG_TAG, "Error code: " + errorCode + ", code extra: " + extra);
                if (videoListener != null) {
                    videoListener.videoError();
                }
                return false;
            }
        });
        // Takes a snapshot of the last frame from the texture view before handing it, the cover
        // and the color to the companion ad. Clearing playing stops the surface callbacks from
        // restarting playback.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (controlLayer != null) {
                    Bitmap videoSnapshot = null;
                    if (textureView != null)
                        videoSnapshot = textureView.getBitmap();
                    controlLayer.showCompanionAd(videoSnapshot, coverBitmap != null && !coverBitmap.isRecycled() ? coverBitmap : null, backgroundColor);
                }
                playing = false;
                if (videoListener != null) {
                    videoListener.videoCompleted();
                }
                abandonAudioFocus();
            }
        });
        // Reports the end of buffering once, the first time 100 percent is reached; the flags
        // change only when an info listener is set.
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                if (!bufferingEnded) {
                    if (percent == 100) {
                        if (videoInfoListener != null) {
                            videoInfoListener.videoBufferEnd();
                            bufferingEnded = true;
                            bufferingStarted = false;
                        }
                    }
                }
            }
        });


        // Registered after the player exists, because every callback below uses mediaPlayer.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                SdkLogger.debug(MNG_BLUR_VIDEO_VIEW_LOG_TAG, "providing surface when available");
                // The player is detached first so it never holds a surface that has already been
                // released.
                mediaPlayer.setSurface(null);
                if (videoSurface != null) videoSurface.release();
                videoSurface = new Surface(surface);
                mediaPlayer.setSurface(videoSurface);

                // Resumes playback that was interrupted when the previous surface was destroyed.
                if (playing) {
                    play();
                }

                // With blur active, the background view becomes a translucent veil over the blur
                // image. Otherwise it is an opaque solid color that hides the empty image view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && settings.isBlurEnabled()) {
                    backgroundView.setAlpha(settings.getBackgroundAlpha());
                } else {
                    backgroundView.setBackgroundColor(backgroundColor);
                    backgroundView.setAlpha(1f);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // The surface is only swapped while playback should be running.
                if (mediaPlayer != null && playing) {
                    SdkLogger.debug(MNG_BLUR_VIDEO_VIEW_LOG_TAG, "providing surface when changed");
                    mediaPlayer.setSurface(null);
                    if (videoSurface != null) videoSurface.release();
                    videoSurface = new Surface(surface);
                    mediaPlayer.setSurface(videoSurface);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Only pause() runs here, and `playing` is set back to true, so
                // onSurfaceTextureAvailable knows to restart playback when a new surface arrives.
                if (playing) {
                    pause();
                    playing = true;
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // Each rendered video frame triggers one blur pass.
                updateBlurFrame();
            }
        });

        // Returns at once; onPrepared or onError follows later.
        mediaPlayer.prepareAsync();
    }

    public void setVideoInfoListener(VideoInfoListener videoInfoListener) {
        this.videoInfoListener = videoInfoListener;
    }

    public void setVideoListener(VideoViewListener listener) {
        this.videoListener = listener;
    }

    /**
     * The listener removes itself after its first layout callback. A retry requested from inside
     * that callback is dropped, because layoutPending is still true at that moment.
     */
    private void listenForLayout() {
        if (layoutPending) {
            return;
        }
        layoutPending = true;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustVideoSize();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutPending = false;
            }
        });
    }

    /**
     * Fits the video inside the view by taking the smaller of the two scale factors. Example: a
     * 1080x1920 view and a 1280x720 video give min(0.84375, 2.667) = 0.84375, so 1280x720 becomes
     * 1080x607 after truncation.
     */
    private void adjustVideoSize() {
        float vidHeight = 0;
        float vidWidth = 0;
        if (mediaPlayer != null) {
            vidWidth = mediaPlayer.getVideoWidth();
            vidHeight = mediaPlayer.getVideoHeight();
        }

        // Any zero dimension means either the layout or the video size is not ready yet, so sizing
        // waits for the next layout pass.
        if (getHeight() == 0 || getWidth() == 0 || vidHeight == 0 || vidWidth == 0) {
            listenForLayout();
            return;
        }

        float scaleValue = Math.min(((float) this.getWidth()) / vidWidth, ((float) this.getHeight()) / vidHeight);
        if (scaleValue == 0) return;

        LayoutParams lParams = (LayoutParams) textureView.getLayoutParams();
        lParams.width = (int) (vidWidth * scaleValue);
        lParams.height = (int) (vidHeight * scaleValue);

        SdkLogger.debug(MNG_BLUR_VIDEO_VIEW_LOG_TAG, "Changing video width: " + lParams.width + " , height: " + lParams.height);
        textureView.setLayoutParams(lParams);
        // The control layer receives the same params so its fade area matches the video rectangle.
        controlLayer.setFadeLayout(lParams, settings.getBackgroundAlpha());
    }

    /**
     * Creates the bitmaps at video size on the first frame, and RenderScript with the blur script
     * on the first frame that gets that far. Each frame is then copied in, synced to the input
     * allocation, blurred into the output allocation and copied back into frameBitmap, which the
     * image view shows. Any RenderScript failure just skips that frame.
     */
    private void updateBlurFrame() {
        synchronized (this) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && settings.isBlurEnabled()) {
                synchronized (this) {

                    if (frameBitmap == null) {
                        int mWidth = mediaPlayer.getVideoWidth();
                        int mHeight = mediaPlayer.getVideoHeight();

                        try {
                            // Zero video dimensions make createBitmap throw; returning leaves
                            // frameBitmap null, so allocation is tried again on the next frame.
                            frameBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                        } catch (IllegalArgumentException e) {
                            return;
                        }

                        blurredBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                        blurImageView.setImageBitmap(frameBitmap);
                    }

                    // getBitmap(Bitmap) draws the current frame scaled to the bitmap's size.
                    if (frameBitmap != null && !frameBitmap.isRecycled())
                        textureView.getBitmap(frameBitmap);

                    try {
                        if (renderScript == null) {
                            renderScript = RenderScript.create(getContext());
                            inputAllocation = Allocation.createFromBitmap(renderScript, frameBitmap);
                            outputAllocation = Allocation.createFromBitmap(renderScript, blurredBitmap);

                            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                            blurScript.setRadius(settings.getBlurRadius());
                            blurScript.setInput(inputAllocation);
                        }

                        // Pushes the newly written bitmap pixels into the input allocation before
                        // the script reads them.
                        inputAllocation.syncAll(Allocation.USAGE_SCRIPT);
                        blurScript.forEach(outputAllocation);
                        // The result goes back into frameBitmap rather than blurredBitmap, because
                        // frameBitmap is the one attached to the image view.
                        outputAllocation.copyTo(frameBitmap);
                    } catch (Exception e) {
                        return;
                    }
                }

                // Needed because the image view's bitmap was changed in place, which does not
                // trigger a redraw by itself.
                blurImageView.invalidate();
            }
        }
    }

    /**
     * Requests transient focus on the music stream; the result of the request is not checked.
     */
    private void requestAudioFocus() {
        if (audioManager != null) {
            audioManager.requestAudioFocus(
                    audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * The control layer is released and the player stopped before the player is released, since
     * stop needs a live player. The bitmaps are recycled only if still live, and the listeners and
     * audio manager are cleared so later callbacks stop at their null checks.
     */
    public void destroy() {
        controlLayer.release();
        stop();
        // After stop has removed the pending tick, nulling these turns later start and stop
        // progress calls into no-ops.
        progressRunnable = null;
        handler = null;
        if (mediaPlayer != null) mediaPlayer.release();
        if (videoSurface != null) videoSurface.release();
        videoSurface = null;
        mediaPlayer = null;
        videoListener = null;
        removeAllViews();
        textureView = null;
        progressBar = null;
        blurImageView = null;
        if (frameBitmap != null && !frameBitmap.isRecycled())
            frameBitmap.recycle();
        frameBitmap = null;
        if (blurredBitmap != null && !blurredBitmap.isRecycled())
            blurredBitmap.recycle();
        blurredBitmap = null;
        if (renderScript != null) renderScript.destroy();
        renderScript = null;
        if (inputAllocation != null) {
            inputAllocation.destroy();
        }
        inputAllocation = null;
        if (outputAllocation != null) {
            outputAllocation.destroy();
        }
        outputAllocation = null;
        if (blurScript != null) {
            blurScript.destroy();
        }
        blurScript = null;
        progressBar = null;
        backgroundView = null;
        clickMask = null;
        audioManager = null;
        SdkLogger.debug(MNG_BLUR_VIDEO_VIEW_LOG_TAG, "destroyed blurred video view.");
    }

    /**
     * Sets playing before starting, so the surface callbacks know to resume. Focus is requested
     * only when audible. Example: the first call reports videoPlay(false); pause then play reports
     * videoResumed; a replay after completion reports videoPlay(true), because paused is still
     * false.
     */
    public void play() {
        SdkLogger.debug(MNG_BLUR_VIDEO_VIEW_LOG_TAG, "Execute media start command");
        if (currentVolume > 0) {
            requestAudioFocus();
        }
        controlLayer.hidePlayButton();
        adjustVideoSize();
        playing = true;
        if (mediaPlayer != null) {
            mediaPlayer.start();
            startProgressUpdates();
            // Buffer start is reported once per buffering cycle; bufferingEnded is reset so the
            // next 100 percent update can report an end.
            if (!bufferingStarted && videoInfoListener != null) {
                videoInfoListener.videoBufferStart();
                bufferingStarted = true;
                bufferingEnded = false;
            }
        }
        if (paused) {
            if (videoListener != null) {
                videoListener.videoResumed();
            }
        } else {
            if (videoListener != null) {
                videoListener.videoPlay(played);
            }
        }
        paused = false;
        played = true;
    }

    /**
     * Leaves paused, played and playing unchanged; it only stops the player, the progress ticks
     * and audio focus.
     */
    public void stop() {
        if (mediaPlayer != null) {
            SdkLogger.debug(MNG_BLUR_VIDEO_VIEW_LOG_TAG, "Execute media stop command");
            mediaPlayer.stop();
        }
        stopProgressUpdates();
        abandonAudioFocus();
    }

    /**
     * Audio focus is kept, unlike in stop, so an unmuted resume does not have to win focus back.
     */
    public void pause() {
        paused = true;
        playing = false;
        if (mediaPlayer != null) {
            SdkLogger.debug(MNG_BLUR_VIDEO_VIEW_LOG_TAG, "Execute media pause command");
            mediaPlayer.pause();
        }
        if (videoListener != null) {
            videoListener.videoPaused();
        }
        stopProgressUpdates();
    }


    /**
     * Returns null only when the view was built with null settings.
     */
    public Boolean isAutoPlay() {
        if (settings != null) {
            return settings.isAutoPlay();
        }
        return null;
    }

    /**
     * The audio manager must exist before setMediaData reads the ringer volume. The order of the
     * addView calls sets stacking from bottom to top: blur image, tint, video, click mask,
     * spinner, then the controls.
     */
    private void initViews(Context context) {
        setupAudioManager(context);
        setupTextureView(context);
        setupControlLayer(context);
        backgroundView = new View(context);
        backgroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts black; onSurfaceTextureAvailable later sets its real color or alpha.
        backgroundView.setBackgroundColor(Color.BLACK);
        blurImageView = new ImageView(context);
        blurImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        blurImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressParams);
        progressBar.setVisibility(View.GONE);

        addView(blurImageView);
        addView(backgroundView);
        addView(textureView);
        addView(clickMask);
        addView(progressBar);
        addView(controlLayer);
    }

    /**
     * Removes any pending tick, so no progress is reported until startProgressUpdates runs again.
     */
    public void stopProgressUpdates() {
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * Removes before posting so that at most one tick chain is running.
     */
    public void startProgressUpdates() {
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
        }
    }

    /**
     * Position in milliseconds; ignored before setMediaData and after destroy.
     */
    public void seekTo(int seekPoint) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(seekPoint);
        }
    }

    /**
     * Passes the VAST configuration and view straight to the control layer.
     */
    public void setVastConfiguration(MNGVastConfiguration vastConfig, MNGVastView vastView) {
        controlLayer.setVastConfiguration(vastConfig, vastView);
    }

    /**
     * Registers the listener on the control layer, next to the internal one added in
     * setupControlLayer.
     */
    public void addEventListener(MNGVideoControlLayer.VideoControlEventListener listener) {
        controlLayer.addEventListener(listener);
    }

    /**
     * volumeChange receives 0 or the restored volume; buffer start comes from play and buffer end
     * from the first buffering update that reaches 100 percent.
     */
    public interface VideoInfoListener {
        void volumeChange(float volume);

        void videoBufferStart();

        void videoBufferEnd();
    }

    /**
     * videoProgress receives the position in milliseconds every 50 ms while playing; videoPlay's
     * flag is true for every play after the first.
     */
    public interface VideoViewListener {
        void videoPaused();

        void videoResumed();

        void videoCompleted();

        void videoPrepared();

        void videoClicked();

        void videoError();

        void videoPlay(boolean replay);

        void videoProgress(int progress);
    }

}
