/*
 * Full-screen host for an interstitial ad. A subclass supplies the ad view, and onCreate wraps it
 * in a closeable container driven by the ad response taken from saved state or the intent. The
 * close button, a back press after the countdown, and the optional autoclose timer all go through
 * finish. finish sends a single closed broadcast on the listener-id channel before the activity
 * ends.
 */
package com.soltebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.soltebex.sdk.umoove.MAdvertiseFaceDetection;
import com.soltebex.sdk.util.AdEvent;
import com.soltebex.sdk.view.MNGCloseableContainer;

import java.util.Timer;
import java.util.TimerTask;

public abstract class InterstitialActivity extends Activity implements MNGCloseableContainer.CountDownListener {

	public static final String AD_LISTENER_ID = "ad_listener_id";
	public static final String AD_EXTRA = "ad_extra";
	private static final String TAG = InterstitialActivity.class.getSimpleName();

	protected MNGCloseableContainer mCloseableContainer;
	protected MNGAdResponse mAdResponse;
	private Timer mCloseTimer;
	private boolean mCanBack;
	protected String mAdListenerId;

	@Override
	public void finish() {
		// The isFinishing check stops a second closed broadcast when the close button, back press
		// and timer each call finish.
		if (!isFinishing()) {
			notfiyAdClosed();
			super.finish();
		}
	}

	@Override
	public void onCountDownFinish() {
		// Zeroing the delay means a recreated activity, restored from onSaveInstanceState, starts
		// its countdown from 0 instead of waiting through it again.
		mAdResponse.setCloseAppearanceDelay(0);
		// Until this runs, onBackPressed ignores the back key.
		mCanBack = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state is used ahead of the intent, so after recreation the saved response and
		// listener id apply.
		Bundle arguments = savedInstanceState;
		if (arguments == null) {
			arguments = getIntent().getExtras();
		}
		if (arguments == null) {
			finish();
			return;
		}
		mAdResponse = arguments.getParcelable(AD_EXTRA);
		mAdListenerId = arguments.getString(AD_LISTENER_ID);
		// getAdView runs after mAdResponse is read, so subclasses can build their view from it; a
		// null view ends the activity.
		View adView = getAdView();
		if (adView == null) {
			finish();
			return;
		}
		mCloseableContainer = new MNGCloseableContainer(this, mAdResponse.getTrackingUrl(), mAdResponse.getClosePosition());
		mCloseableContainer.setOnCloseListener(new MNGCloseableContainer.CloseListener() {
			@Override
			public void onClose() {
				finish();
			}
		});
		
		mCloseableContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mCloseableContainer.startCountDown(mAdResponse.getCloseAppearanceDelay(), this);
		setContentView(mCloseableContainer);
		// Autoclose is scheduled only when the flag is nonzero. Timer.schedule treats duration as
		// a delay in milliseconds, and the task calls finish on the timer's own thread.
		if (mAdResponse.getAutoclose() != 0) {
			mCloseTimer = new Timer();
			int duration = mAdResponse.getDuration();
			mCloseTimer.schedule(new CloseTimerTask(), duration);
		}

		MAdvertiseFaceDetection.getInstance().subscribe(adView, mAdResponse);
	}

	@Override
	protected void onDestroy() {
		// Cancelling here keeps a pending autoclose from calling finish after the activity is
		// destroyed.
		if (mCloseTimer != null) {
			mCloseTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (mCanBack)
			finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(AD_EXTRA, mAdResponse);
		outState.putString(AD_LISTENER_ID, mAdListenerId);
		super.onSaveInstanceState(outState);
	}

	protected void hideInterstitialCloseButton() {
		mCloseableContainer.setVisibility(false);
	}

	protected void showInterstitialCloseButton() {
		mCloseableContainer.setVisibility(true);
	}

	protected void notfiyAdClicked() {
		// The listener id serves as the broadcast action, so only receivers registered for that id
		// get the event.
		Intent locBrIntent = new Intent(mAdListenerId);
		locBrIntent.putExtra("message", AdEvent.CLICKED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(locBrIntent);
	}

	protected void notfiyAdClosed() {
		Intent locBrIntent = new Intent(mAdListenerId);
		locBrIntent.putExtra("message", AdEvent.ClOSED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(locBrIntent);
	}

	private class CloseTimerTask extends TimerTask {
		@Override
		public void run() {
			finish();
		}
	}

	public abstract View getAdView();
}
