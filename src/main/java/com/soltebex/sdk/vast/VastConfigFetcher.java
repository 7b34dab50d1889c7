/*
 * Turns a VAST XML response into an MNGVastConfiguration, following wrapper ads through nested
 * fetchers until an inline ad yields a playable media file. The first valid ad that produces a
 * configuration wins. On the way back up, a wrapper's result is enriched with the wrapper's
 * impression trackers, creatives and companions. All fetchers in one chain share a single
 * error-tracker list, so each wrapper level adds its error trackers and any failure fires every
 * one collected so far. Width, height, context and request builder come from the builder given to
 * fetchConfiguration and are reused for nested requests.
 */
package com.soltebex.sdk.vast;

import android.content.Context;
import android.text.TextUtils;

import com.soltebex.sdk.HttpRequestTask;
import com.soltebex.sdk.MNGRequestBuilder;
import com.soltebex.sdk.RequestException;
import com.soltebex.sdk.util.SdkLogger;
import com.soltebex.sdk.vast.util.CompanionEntry;
import com.soltebex.sdk.vast.util.CompanionSet;
import com.soltebex.sdk.vast.util.MNGCompanionAdConfiguration;
import com.soltebex.sdk.vast.util.MNGMediaFile;
import com.soltebex.sdk.vast.util.MNGTracker;
import com.soltebex.sdk.vast.util.MNGVast;
import com.soltebex.sdk.vast.util.MNGVastConfiguration;
import com.soltebex.sdk.vast.util.VastAdEntry;
import com.soltebex.sdk.vast.util.VastCreative;
import com.soltebex.sdk.vast.util.VastErrorCode;
import com.soltebex.sdk.vast.util.VastLinear;
import com.soltebex.sdk.vast.util.VastWrapper;

import java.util.ArrayList;
import java.util.List;

public class VastConfigFetcher extends HttpRequestTask {
    private static final String TAG3 = "a";
    /**
     * Error trackers collected along the wrapper chain. The two-argument constructor replaces this
     * list with the caller's list.
     */
    private List<MNGTracker> trackers = new ArrayList<>();
    /**
     * Number of wrappers above this fetcher, 0 for the top request.
     */
    private int wrapperDepth;
    private int height;
    private int width;
    private Context context;
    private MNGRequestBuilder requestBuilder;

    public VastConfigFetcher() {
        super();
    }

    @Override
    public Object parseCached() throws RequestException {
        return loadDefault();
    }

    @Override
    public Object parseBody(String body, MNGRequestBuilder builder) throws RequestException {
        return fetchConfiguration(body, builder);

    }

    /**
     * Must run before parseVast, since media file and companion selection read the size and
     * context stored here, and followWrapper reuses the builder.
     */
    public MNGVastConfiguration fetchConfiguration(String vastContent, MNGRequestBuilder builder) throws RequestException {
        width = builder.getWidth();
        height = builder.getHeight();
        requestBuilder = builder;
        context = builder.getContext();
        return parseVast(vastContent, trackers);
    }

    private MNGVastConfiguration parseVast(String content, List<MNGTracker> trackers) {
        try {
            MNGVast vast = new MNGVast();
            vast.parse(content);
            // An empty ad list fires the collected error trackers. The code tells an empty
            // response reached through a wrapper (depth above 0) from an empty top-level one.
            if (vast.getAds().isEmpty()) {
                SdkLogger.error(TAG3, "Vast Ad Xml Managers is empty");
                if (trackers != null) {
                    VastErrorCode errorCode = wrapperDepth > 0
                            ? VastErrorCode.VAST_NO_ADS_RESPONSE_ERROR : VastErrorCode.VAST_UNDEFINED_ERROR;
                    TrackingManager.getInstance().sendTracking(trackers, errorCode, null, null);
                }
                return null;
            }

            // Ads are tried in order, and invalid ads are skipped. An inline ad without a usable
            // media file, or a wrapper whose chain yields nothing, falls through to the next ad.
            // Null is returned if none succeeds.
            for (VastAdEntry vastAdEntry : vast.getAds()) {
                if (vastAdEntry.isValid()) {
                    MNGVastConfiguration config = null;
                    if (vastAdEntry.hasInLine()) {
                        SdkLogger.debug(TAG3, "hasInLine");
                        config = buildConfiguration(vastAdEntry.getInLine(), trackers);
                        if (config != null) {
                            return config;
                        }
                    } else if (vastAdEntry.hasWrapper()) {
                        SdkLogger.debug(TAG3, "hasWarper");
                        VastWrapper wrapper = vastAdEntry.getWrapper();
                        // The wrapper's error trackers join the shared list before the wrapper is
                        // followed, so failures deeper in the chain also report to this wrapper.
                        trackers.addAll(vastAdEntry.getWrapper().getErrorTrackers());
                        config = followWrapper(wrapper.getAdTagUrl(), trackers);
                        if (config != null) {
                            config.addImpressionTrackers(wrapper.getImpressionTrackers());
                            config.addWrapperCreatives(wrapper.getCompanionSet().getCreatives());

                            // If the inner ad brought no companions, the wrapper's best portrait
                            // and landscape companions are used. Otherwise, wrapper companion
                            // entries without an available resource only add their click and
                            // creative-view trackers to the inner companions.
                            if (!config.hasCompanionAds()) {
                                CompanionSet wrapperCompanions = wrapper.getCompanionSet();
                                config.setPortraitCompanion(wrapperCompanions.getBestCompanion(height, width, CompanionEntry.Orientation.PORTRAIT, context));
                                MNGCompanionAdConfiguration landscapeCompanion = wrapperCompanions.getBestCompanion(height, width,
                                        CompanionEntry.Orientation.LANDSCAPE, context);

                                config.setLandscapeCompanion(landscapeCompanion);
                                config.setLandscapeCompanion(landscapeCompanion);
                            } else {
                                MNGCompanionAdConfiguration portraitCompanion = config.getPortraitCompanion();
                                MNGCompanionAdConfiguration landscapeCompanion = config.getLandscapeCompanion();

                                // add the trackers of the wrapper's companion entries to the existing companion ads
                                if (portraitCompanion != null || landscapeCompanion != null) {
                                    for (CompanionEntry companionEntry : wrapper.getCompanionSet().getCompanionEntries()) {
                                        if (!companionEntry.getResource().isAvailable()) {
                                            if (portraitCompanion != null) {
                                                portraitCompanion.addClickTrackers(companionEntry.getClickTrackers());
                                                portraitCompanion.addCreativeViewTrackers(companionEntry.getCreativeViewTrackers());
                                            }

                                            if (landscapeCompanion != null) {
                                                landscapeCompanion.addClickTrackers(companionEntry.getClickTrackers());
                                                landscapeCompanion.addCreativeViewTrackers(companionEntry.getCreativeViewTrackers());
                                            }
                                        }
                                    }
                                }
                            }
                            return config;
                        } else {
                            continue;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while parsing or merging sends the parsing error code to all collected
            // error trackers and returns null.
            SdkLogger.error(TAG3, "Error XML parsing " + e);
            TrackingManager.getInstance().sendTracking(trackers, VastErrorCode.VAST_PARSING_ERROR, null, null);
        }
        return null;
    }

    /**
     * Runs the same parse path with no content and the current tracker list. It serves the
     * cached-result case.
     */
    public MNGVastConfiguration loadDefault() throws RequestException {
        return parseVast(null, trackers);
    }

    /**
     * Used for nested wrapper requests. The tracker list is shared by reference, not copied, so
     * additions at any level are seen by every fetcher in the chain.
     */
    public VastConfigFetcher(List<MNGTracker> trackers, int wrapperDepth) {
        super();
        this.trackers = trackers;
        this.wrapperDepth = wrapperDepth;
    }

    private MNGVastConfiguration followWrapper(String url, List<MNGTracker> trackers) {

        // Caps the chain: the top fetcher is depth 0, and a fetcher at depth 4 still follows to
        // depth 5, but depth 5 stops, so at most five wrapper hops are followed. An empty tag URL
        // also yields null.
        if (wrapperDepth < 5 && !TextUtils.isEmpty(url)) {
            try {
                VastConfigFetcher m = new VastConfigFetcher(trackers, wrapperDepth + 1);
                return (MNGVastConfiguration) m.performGet(url, requestBuilder);
            } catch (RequestException e) {
                // A failed wrapper request fires the timeout error code on the collected trackers
                // and yields null.
                TrackingManager.getInstance().sendTracking(trackers, VastErrorCode.VAST_WRAPPER_TIMEOUT_ERROR, null, null);
                SdkLogger.error(TAG3, "Failed on redirect vastAdTagUrl " + url + "exception " + e.toString());
            }
        }
        return null;
    }

    /**
     * Picks the first creative that has a media file fitting the stored size. Its configuration
     * gets the inline impression trackers, duration, click-through URL and best companions, plus
     * the wrapper-chain error trackers followed by the inline ones. Returns null when no creative
     * has a suitable media file.
     */
    private MNGVastConfiguration buildConfiguration(VastLinear linear, List<MNGTracker> trackers) {
        for (VastCreative creative : linear.getCompanionSet().getCreatives()) {
            MNGMediaFile mediaFile = creative.getBestMediaFile(height, width, context);
            if (mediaFile != null) {
                MNGVastConfiguration config = new MNGVastConfiguration();
                config.setCreative(creative);
                config.addImpressionTrackers(linear.getImpressionTrackers());
                config.setDuration(creative.getDuration());
                config.setMediaFile(mediaFile);

                config.setClickThroughUrl(creative.getClickThroughUrl());
                config.addErrorTrackers(trackers);
                config.addErrorTrackers(linear.getErrorTrackers());
                CompanionSet companions = linear.getCompanionSet();
                config.setPortraitCompanion(companions.getBestCompanion(height, width, CompanionEntry.Orientation.PORTRAIT, context));
                config.setLandscapeCompanion(companions.getBestCompanion(height, width, CompanionEntry.Orientation.LANDSCAPE, context));
                return config;
            }
        }
        return null;
    }
}
