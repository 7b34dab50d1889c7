/*
 * Builds an overlay drawn above a video: a mute toggle in the bottom-right corner, a full-size
 * container for companion ads, a dimming view and a centered replay button, stacked in that order
 * so later views draw on top. Button clicks are turned into string events sent to every registered
 * VideoControlEventListener, and the layer updates its own icons and visibility after notifying.
 * Companion content comes from setVastConfiguration, which creates hidden web views, and from
 * showCompanion, which reveals one of them or a bitmap fallback. setFadeLayout must run before the
 * dim view can animate, and release drops all views and listeners.
 */
package com.soltebex.sdk.video;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soltebex.R;
import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.util.SdkLogger;
import com.soltebex.sdk.vast.MNGVastWebView;
import com.soltebex.sdk.vast.util.MNGCompanionAdConfiguration;
import com.soltebex.sdk.vast.util.MNGVastConfiguration;

import java.util.ArrayList;

public class MNGVideoControlLayer extends RelativeLayout {

	/**
	 * Event strings passed to onVideoControlEvent by the sound and replay buttons.
	 */
	private static final String VIDEO_AUDIO_EVENT_MUTE = "video_audio_event_mute";
	private static final String VIDEO_AUDIO_EVENT_UNMUTE = "video_audio_event_unmute";
	private static final String VIDEO_AUDIO_EVENT_REPLAY = "video_audio_event_replay";

	/**
	 * Companion events report which view showCompanion revealed: the portrait web view, the
	 * landscape web view or the bitmap fallback.
	 */
	private static final String VIDEO_COMPANION_EVENT_PORTRAIT = "video_companion_event_portrait";
	private static final String VIDEO_COMPANION_EVENT_LANDSCAPE = "video_companion_event_landscape";
	private static final String VIDEO_COMPANION_EVENT_FALLBACK = "video_companion_event_fallback";

	public interface VideoControlEventListener {
		 void onVideoControlEvent(String eventType);
	}

	private static final String TAG = "MNGVideoControlLayerTAG";
	/**
	 * Public and mutable; each event goes to the listeners in insertion order, and a listener
	 * added twice receives it once per entry.
	 */
	public ArrayList<VideoControlEventListener> listeners = new ArrayList<>();
	/**
	 * Tracks the icon state; the sound click reads it to choose which event to send, and only
	 * showMuted and showUnmuted change it.
	 */
	private boolean muted = false;
	private ImageView soundButton;
	private ImageView replayButton;
	private RelativeLayout companionContainer;
	private MNGVastWebView portraitWebView;
	private MNGVastWebView landscapeWebView;
	private ImageView companionImage;
	private MNGVastConfiguration vastConfiguration;
	private View fadeView;
	/**
	 * Stays null until setFadeLayout runs, so before then hideReplay and showReplay change the dim
	 * view's visibility without animating it.
	 */
	private FadeAnimation fadeAnimation;

	public MNGVideoControlLayer(Context context) {
		super(context);
		// Child order sets drawing order: the companion container covers the sound button, and the
		// replay button is added last so it draws above the dim view.
		setupSoundButton(context);
		setupCompanion(context);
		setupFadeView(context);
		setupReplayButton(context);
	}

	private void setupCompanion(Context context) {
		companionContainer = new RelativeLayout(context);
		companionContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		companionImage = new ImageView(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		companionImage.setLayoutParams(params);
		// Adjusts the view bounds to keep the bitmap's aspect ratio.
		companionImage.setAdjustViewBounds(true);
		// Hidden until showCompanion falls back to a bitmap; hideReplay hides it again.
		companionImage.setVisibility(GONE);
		companionContainer.addView(companionImage);
		addView(companionContainer);
	}

	private void setupFadeView(Context context) {

		fadeView = new View(context);
		fadeView.setBackgroundColor(Color.BLACK);
		// Starts fully transparent; setFadeLayout sets the real alpha, and FadeAnimation animates
		// between zero and that value.
		fadeView.setAlpha(0);
		addView(fadeView);
	}

	private void setupReplayButton(Context context) {
		replayButton = new ImageView(context);
		replayButton.setVisibility(GONE);
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		replayButton.setLayoutParams(params);
		replayButton.setImageResource(R.drawable.video_replay_normal);
		replayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners are notified before the layer hides the replay button, clears the
				// companion and fades the dim view out.
				for (VideoControlEventListener listener : listeners) {
					listener.onVideoControlEvent(VIDEO_AUDIO_EVENT_REPLAY);
				}

				hideReplay();
			}
		});
		addView(replayButton);
	}

	private void setupSoundButton(Context context) {
		soundButton = new ImageView(context);
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(ALIGN_PARENT_RIGHT);
		soundButton.setLayoutParams(params);
		soundButton.setImageResource(R.drawable.video_unmuted);
		soundButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is public and not final, so it can be reassigned to null; the click
				// then does nothing.
				if (listeners == null) {
					return;
				}
				// Example: while muted is false, a click sends the mute event, then showMuted
				// switches the icon and sets muted to true, so the next click unmutes.
				if (muted) {
					for (VideoControlEventListener listener : listeners) {
						listener.onVideoControlEvent(VIDEO_AUDIO_EVENT_UNMUTE);
					}
					showUnmuted();
				} else {
					for (VideoControlEventListener listener : listeners) {
						listener.onVideoControlEvent(VIDEO_AUDIO_EVENT_MUTE);
					}
					showMuted();
				}
			}
		});
		addView(soundButton);
	}

	public void hideReplay() {
		replayButton.setVisibility(GONE);
		// Hides every child of the companion container, which covers the fallback image and both
		// web views added by createCompanionView.
		for(int i=0;i<companionContainer.getChildCount();i++){
			View child = companionContainer.getChildAt(i);
			child.setVisibility(GONE);
		}
		if (fadeView != null) {
			fadeView.setVisibility(VISIBLE);
		}
		// start is overridden in FadeAnimation to fade the dim view from its target alpha down to
		// zero.
		if(fadeAnimation!=null){
			fadeAnimation.start();
		}
	}

	public void showReplay() {
		replayButton.setVisibility(VISIBLE);
		if(fadeView!=null){
			fadeView.setVisibility(VISIBLE);
		}
		if(fadeAnimation!=null){
			// Fades the dim view from zero up to the alpha given to setFadeLayout.
			fadeAnimation.fadeIn();
		}
	}

	/**
	 * Must be the last call on the layer: most public methods dereference the fields nulled here.
	 */
	public void release() {
		removeAllViews();
		listeners.clear();
		soundButton = null;
		replayButton = null;
		companionContainer = null;
		portraitWebView = null;
		landscapeWebView = null;
		companionImage = null;
		vastConfiguration = null;
		fadeView = null;
	}

	/**
	 * Returns the companion of whichever web view is visible, checking portrait first; returns
	 * null when no configuration is set or when only the bitmap fallback, or nothing, is showing.
	 */
	public MNGCompanionAdConfiguration getCompanionConfig(){
		if(vastConfiguration!=null){
			if(portraitWebView!=null&&portraitWebView.getVisibility()==View.VISIBLE){
				return vastConfiguration.getPortraitCompanion();
			}else if(landscapeWebView!=null&&landscapeWebView.getVisibility()==View.VISIBLE){
				return vastConfiguration.getLandscapeCompanion();
			}
		}
		return null;
	}

	/**
	 * The listener applies only to the fallback bitmap view, not to the companion web views.
	 */
	public void setFallbackClick(OnClickListener onClickListener) {
		companionImage.setOnClickListener(onClickListener);
	}

	/**
	 * Sets the target's alpha by hand in applyTransformation over one second, in the direction
	 * chosen by fadingOut, instead of through the Transformation.
	 */
	private class FadeAnimation extends Animation{
		private View target;
		private float targetAlpha;
		private boolean fadingOut;
		public FadeAnimation(View target,float targetAlpha) {
			super();
			setDuration(1000);
			this.target = target;
			this.targetAlpha = targetAlpha;
		}

		public void fadeIn(){
			fadingOut = false;
			target.startAnimation(this);
		}
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Checks the layer's fadeView rather than target, so once release clears it the
			// animation stops changing alpha. Example with targetAlpha 0.6 at interpolatedTime
			// 0.25: fading in gives 0.15 and fading out gives 0.45.
			if(fadeView!=null){
				if(!fadingOut){
					target.setAlpha(interpolatedTime * targetAlpha);
				}
				else{
					target.setAlpha(targetAlpha - (interpolatedTime * targetAlpha));
				}
			}
		}
		@Override
		public void start() {
			fadingOut = true;
			target.startAnimation(this);
		}
	}

	 public void showMuted() {
		muted = true;
		soundButton.setImageResource(R.drawable.video_muted);
	}

	 public void showUnmuted() {
		muted = false;
		soundButton.setImageResource(R.drawable.video_unmuted);
	}

	/**
	 * A video that does not start by itself is started with the replay button.
	 */
	public void showPlayButton() {
		replayButton.setVisibility(VISIBLE);
	}

	public void hidePlayButton() {
		replayButton.setVisibility(GONE);
	}

	public void addEventListener(VideoControlEventListener videoControlListener) {
		this.listeners.add(videoControlListener);
	}


	/**
	 * Shows one companion in priority order: the ready web view matching the current orientation,
	 * otherwise the bitmap fallback, and sends one companion event naming the choice. Any other
	 * orientation, or a web view that is absent or not ready, falls through to the fallback.
	 */
	public void showCompanion(Bitmap portraitBitmap, Bitmap landscapeBitmap, int backgroundColor){
		int orientation = getContext().getResources().getConfiguration().orientation;
		if(orientation== Configuration.ORIENTATION_PORTRAIT
				&&portraitWebView!=null&&portraitWebView.isReady()){
			portraitWebView.setVisibility(VISIBLE);
			// The dim view is hidden so it does not cover the web companion.
			fadeView.setVisibility(GONE);
			for (VideoControlEventListener listener : listeners) {
				listener.onVideoControlEvent(VIDEO_COMPANION_EVENT_PORTRAIT);
			}
			return;
		}
		if(orientation== Configuration.ORIENTATION_LANDSCAPE
				&&landscapeWebView!=null&&landscapeWebView.isReady()){
			landscapeWebView.setVisibility(VISIBLE);
			fadeView.setVisibility(GONE);
			for (VideoControlEventListener listener : listeners) {
				listener.onVideoControlEvent(VIDEO_COMPANION_EVENT_LANDSCAPE);
			}
			return;
		}
		// The fallback runs even with both bitmaps null, leaving a full-size image view showing
		// only the background color.
		companionImage.setVisibility(VISIBLE);
		companionImage.setBackgroundColor(backgroundColor);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// With both bitmaps the landscape one is shown, and the view takes its exact pixel size
		// only when both share dimensions. Example: 300x250 and 300x250 gives a 300x250 view,
		// while a 480x320 landscape with a 300x250 portrait leaves it matching the parent.
		if(landscapeBitmap!=null&&portraitBitmap!=null){
			if(landscapeBitmap.getHeight()==portraitBitmap.getHeight()&&landscapeBitmap.getWidth()==portraitBitmap.getWidth()){
				params.height = portraitBitmap.getHeight();
				params.width = portraitBitmap.getWidth();
			}
			companionImage.setImageBitmap(landscapeBitmap);
		}else if(portraitBitmap!=null){
			// Sizes use raw bitmap pixels, with no dp conversion.
			params.height = portraitBitmap.getHeight();
			params.width = portraitBitmap.getWidth();
			companionImage.setImageBitmap(portraitBitmap);
		}else if (landscapeBitmap!=null){
			companionImage.setImageBitmap(landscapeBitmap);
		}
		companionImage.setLayoutParams(params);
		// Fires the fallback event whether or not a bitmap was set.
		for (VideoControlEventListener listener : listeners) {
			listener.onVideoControlEvent(VIDEO_COMPANION_EVENT_FALLBACK);
		}
	}

	public void showCompanionAd(Bitmap portraitBitmap, Bitmap landscapeBitmap, int backgroundColor){
		// showReplay runs first, so the replay button appears and the dim fade-in starts before
		// the companion is chosen; a web companion then hides the dim view.
		showReplay();
		showCompanion(portraitBitmap,landscapeBitmap, backgroundColor);
	}

	/**
	 * The FadeAnimation is built only on the first call, so later calls change the layout and
	 * current alpha while the animation keeps the first targetAlpha.
	 */
	public void setFadeLayout(LayoutParams params, float targetAlpha) {
		fadeView.setLayoutParams(params);
		fadeView.setAlpha(targetAlpha);
		if (fadeAnimation == null) {
			fadeAnimation = new FadeAnimation(fadeView,targetAlpha);
		}
	}

	/**
	 * Creates one hidden web view per companion present in the configuration; a missing companion
	 * leaves its field null, which makes showCompanion skip that orientation.
	 */
	public void setVastConfiguration(MNGVastConfiguration vastConfiguration, MNGVastWebView.WebViewListener interactionListener) {
		this.vastConfiguration = vastConfiguration;
		portraitWebView = createCompanionView(vastConfiguration.getPortraitCompanion(),interactionListener);
		landscapeWebView = createCompanionView(vastConfiguration.getLandscapeCompanion(),interactionListener);
	}

	private MNGVastWebView createCompanionView(final MNGCompanionAdConfiguration vastConfiguration, MNGVastWebView.WebViewListener interactionListener){
		// Logs before the null check, so absent companions are logged too.
		SdkLogger.log(TAG, "adding companion ad: "+vastConfiguration);
		if(vastConfiguration == null){
			return null;
		}
		MNGVastWebView webView = new MNGVastWebView(getContext(),vastConfiguration,interactionListener);
		// The companion's width and height are taken as dp and converted to pixels for the web
		// view's fixed size.
		int width = (int) DeviceUtils.dpToPx(vastConfiguration.getWidth(), getContext());
		int height = (int) DeviceUtils.dpToPx(vastConfiguration.getHeight(), getContext());

		LayoutParams params = new LayoutParams(width, height);

		webView.setLayoutParams(params);
		webView.setVisibility(GONE);
		// Added to the companion container so that hideReplay's loop hides it along with the
		// fallback image.
		companionContainer.addView(webView);
		return webView;
	}
}
