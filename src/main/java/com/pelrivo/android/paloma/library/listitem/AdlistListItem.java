/*
 * Shows an ad banner as one list row. The first getView call builds a centered RelativeLayout,
 * sets up a SolteBexFactory with this item as banner listener, and posts a runnable that polls
 * once a second until the SDK is initialized and the factory is idle, then requests a dynamic
 * banner. The loaded banner arrives in bannerDidLoad and is added to that same layout, which every
 * later getView returns.
 */
package com.pelrivo.android.paloma.library.listitem;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelrivo.android.library.listitem.IListItem;
import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.util.MNGAdSize;
import com.soltebex.util.MNGFrame;

public class AdlistListItem implements IListItem, MNGBannerListener {
    private static final String TAG = AdlistListItem.class.getSimpleName();
    private final Context context;

    /**
     * Built once and kept for the item's life; convertView is never used, so the banner stays in
     * this single layout however the list recycles rows.
     */
    private RelativeLayout view; //Root View
    private RelativeLayout adContainer;
    private SolteBexFactory solteBexBannerAdsFactory;
    private Handler loadBannerHandler;
    private Runnable loadBannerRunnable;
    private MNGFrame mFrame;
    private final String unitID;

    public AdlistListItem(Context context, String unitID) {
        this.context = context;
        this.unitID = unitID;
    }

    /**
     * The banner handles its own clicks; the row opens nothing (the news list casts each row it
     * opens to a news row).
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public View getView(View convertView, int position) {
        // Only the first call sets things up; later calls return the same layout directly, so one
        // item starts at most one load chain.
        if (view==null) {
            view = new RelativeLayout(context);
            view.setGravity(Gravity.CENTER);

            // Create banner ads factory
            solteBexBannerAdsFactory = new SolteBexFactory(this.context);
            solteBexBannerAdsFactory.setTimeOut(3);
            solteBexBannerAdsFactory.setBannerListener(this);

            solteBexBannerAdsFactory.setPlacementId(unitID);
            mFrame = MNGAdSize.MNG_DYNAMIC_BANNER;

            // new Handler() binds to the calling thread's looper, so the polling runnable and
            // loadBanner run on the thread that called getView.
            loadBannerHandler = new Handler();
            loadBannerRunnable = new Runnable() {
                @Override
                public void run() {
                    // Give time to SolteBexFactory to be initialized
                    if(SolteBexFactory.isInitialized() && !solteBexBannerAdsFactory.isBusy()) {
                        solteBexBannerAdsFactory.loadBanner(mFrame);
                    } else {
                        // Not ready yet: the runnable re-posts itself after 1000 ms and keeps
                        // doing so until both checks pass, then loads once.
                        loadBannerHandler.postDelayed(this, 1000);
                    }
                }
            };

            loadBannerHandler.post(loadBannerRunnable);
            solteBexBannerAdsFactory.setClickListener(new MNGClickListener() {
                @Override
                public void onAdClicked() {
                    Log.i(TAG, "OnAdClicked in Playlist");
                }
            });
        }

        return view;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public void bannerDidLoad(View solteBexBanner, int width) {
        this.view.addView(solteBexBanner);
    }

    @Override
    public void bannerDidFail(final Exception e) {
        Log.e(TAG, "banner did fail :" +e.toString());
    }

    @Override
    public void bannerResize(MNGFrame frame) {
        Log.d(TAG, "Banner did resize w dp " + frame.getWidth() + " h dp " + frame.getHeight());
    }

}
