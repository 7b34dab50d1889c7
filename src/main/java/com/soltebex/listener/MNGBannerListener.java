package com.soltebex.listener;

import android.view.View;

import com.soltebex.util.MNGFrame;

/**
 * Told about the banner loaded by a {@link com.soltebex.SolteBexFactory}, on the main thread.
 */
public interface MNGBannerListener {

    /**
     * @param banner the view to add to the layout
     * @param height the height the ad asks for in dp, 0 when it keeps the requested one
     */
    void bannerDidLoad(View banner, int height);

    void bannerDidFail(Exception e);

    /**
     * The ad asks for another size than the one requested.
     */
    void bannerResize(MNGFrame frame);
}
