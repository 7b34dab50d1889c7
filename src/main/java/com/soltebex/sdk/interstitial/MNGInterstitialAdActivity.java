/*
 * Fullscreen activity that hosts an InterstitialAdContainer for the response held by its base
 * class. The container is created in getAdView and destroyed in onPause once the activity is
 * finishing. A click, an error or the VPAID close callback finishes the activity. The custom-close
 * signal hides or shows the base class close button. The viewability listener signals the
 * impression and registers the close button as an obstruction.
 */
package com.soltebex.sdk.interstitial;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.soltebex.sdk.InterstitialActivity;
import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.listener.MNGAdListener;
import com.soltebex.sdk.mraid.MNGMraidView;
import com.soltebex.sdk.viewability.MAdvertiseOMConfigurationListener;
import com.soltebex.sdk.viewability.OmidSessionManager;
import com.soltebex.sdk.vpaid.MNGVpaidCloseListener;
import com.soltebex.util.Logger;

public class MNGInterstitialAdActivity extends InterstitialActivity implements MNGAdListener,
        MNGMraidView.UseCustomCloseListener {

    private static final String TAG = "INTERSTITIAL_TAG";
    private InterstitialAdContainer mInterstitialAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onPause() {
        // Only a pause that ends the activity destroys the container; other pauses keep the ad
        // alive.
        if (isFinishing()) {
            Logger.debug(TAG, "destroying interstitial view");
            if (null != mInterstitialAdView) {
                mInterstitialAdView.destroy();
                mInterstitialAdView = null;
            }
            Logger.debug(TAG, "interstitial view destroyed");
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG,"Interstitial destroyed at");
        super.onDestroy();
    }

    @Override
    public View getAdView() {
        // This activity serves as both the ad listener and the custom-close listener.
        mInterstitialAdView = new InterstitialAdContainer(this, mAdResponse, this, this, createObstructionListener(), new MNGVpaidCloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
        return mInterstitialAdView;
    }

    @Override
    public void useCustomCloseChanged(boolean useCustomClose) {
        if (useCustomClose) {
            hideInterstitialCloseButton();
        } else {
            showInterstitialCloseButton();
        }
    }

    @Override
    public void onAdLoaded(MNGAd ad) {
    }

    @Override
    public void onAdClicked(MNGAd ad) {

        // The activity is finished before the click is reported.
        finish();
        notfiyAdClicked();
    }

    @Override
    public void onError(MNGAd ad, Exception exception) {
        //error
        finish();
    }

    private MAdvertiseOMConfigurationListener createObstructionListener() {

        return new MAdvertiseOMConfigurationListener() {
            @Override
            public void notifyImpressionReadyOn(@NonNull View view) {

                // After onPause has destroyed the container, the impression is not signalled.
                if (null != mInterstitialAdView) {
                    OmidSessionManager.getInstance().signalImpression(view);
                }
            }

            @Override
            public void notifyObstructionsOn(@NonNull View view) {
                // The close button is passed as the single obstruction over the given view.
                OmidSessionManager.getInstance().addObstructions(view, new View[]{mCloseableContainer.getCloseButton()});
            }
        };
    }

}
