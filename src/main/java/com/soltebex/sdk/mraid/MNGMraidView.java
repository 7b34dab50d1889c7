/*
 * Hosts an MRAID ad: a base web view sits inside this frame, and expand or resize moves the ad
 * into a closeable container added to the window's root view, while close moves it back. Each
 * operation first checks the current ViewState, then rearranges the views, pushes the new state to
 * the visible web view's bridge and notifies the MraidListener. Two-part expansion loads a URL
 * into a second web view shown in the container while the base view stays here, invisible.
 * Orientation requests are checked against the Activity's manifest entry, applied on expand or for
 * interstitials, and undone on close. After release the web views are null and close, resize and
 * expand return early.
 */
package com.soltebex.sdk.mraid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.umoove.MAdvertiseFaceDetection;
import com.soltebex.sdk.util.ClickType;
import com.soltebex.sdk.util.AdPosition;
import com.soltebex.sdk.util.AdType;
import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.util.DisplayMode;
import com.soltebex.sdk.util.SdkLogger;
import com.soltebex.sdk.view.MNGCloseableContainer;
import com.soltebex.sdk.viewability.MAdvertiseOMConfigurationListener;

import java.util.Map;

public class MNGMraidView extends FrameLayout implements MNGMraidController {

    /**
     * Lifecycle state read by every operation: HIDDEN at construction, LOADING once setup runs,
     * then DEFAULT, RESIZED or EXPANDED; setViewState is public and also writes it.
     */
    private ViewState viewState;

    /**
     * Web view created in setup that holds the ad; null after release, which the guards in close,
     * resize and expand check.
     */
    private MraidWebView baseWebView;

    /**
     * Created only for two-part expansion with a URL; destroyed and set to null when that
     * expansion closes.
     */
    private MraidWebView expandedWebView;

    private final String logTag = MNGMraidView.class.getSimpleName();

    private DisplayMode placementType;
    private MAdvertiseOMConfigurationListener omConfigListener;
    private MNGCloseableContainer closeableContainer;
    /**
     * Orientation properties from the creative, read by applyExpandOrientation; the defaults allow
     * rotation and force nothing.
     */
    private boolean allowOrientationChange = true;
    private OrientationProperty forceOrientation = OrientationProperty.NONE;
    /**
     * Registered in setup and unregistered in release.
     */
    private ConfigurationReceiver configReceiver = new ConfigurationReceiver();
    private MNGMraidNativeHandler nativeHandler;
    private MNGAdResponse adResponse;
    /**
     * Activity orientation captured by the first lock, so repeated locks still restore the
     * original; null while no lock is in effect.
     */
    private Integer savedOrientation;

    private MraidListener mraidListener;
    private UseCustomCloseListener customCloseListener;

    /**
     * Cached by getAdRootView after the first lookup that finds a FrameLayout.
     */
    private ViewGroup adRootView;

    public interface MraidListener {
        void onFailedToLoad(String reason);

        void onClose();

        void onExpand();

        void onResize();

        void onOpen();

        void onLoaded();
    }

    public interface UseCustomCloseListener {
        void useCustomCloseChanged(boolean enabled);
    }

    /**
     * The listeners are stored before setup runs, because setup loads content and may call
     * onLoaded or onFailedToLoad before the constructor returns.
     */
    public MNGMraidView(Context context, MNGAdResponse response, MAdvertiseOMConfigurationListener config, MraidListener listener, UseCustomCloseListener customCloseListener, DisplayMode placementType) {
        super(context);
        // HIDDEN lasts only until setup switches the state to LOADING.
        viewState = ViewState.HIDDEN;

        this.omConfigListener = config;
        this.mraidListener = listener;
        this.customCloseListener = customCloseListener;
        this.adResponse = response;
        this.placementType = placementType;
        setup();
    }

    /**
     * Each notify helper does nothing when no listener was given.
     */
    private void notifyFailedToLoad(final String reason) {
        if (mraidListener != null) {
            SdkLogger.e(logTag, "notify ad failed "+reason);
            mraidListener.onFailedToLoad(reason);
        }
    }

    private void notifyLoaded() {
        if (mraidListener != null) {
            SdkLogger.d(logTag, "notify load succeeded");
            mraidListener.onLoaded();
        }
    }

    private void notifyClosed() {
        if (mraidListener != null) {
            mraidListener.onClose();
        }
    }

    private void notifyExpanded() {
        if (mraidListener != null) {
            SdkLogger.d(logTag, "notify ad expand");
            mraidListener.onExpand();
        }
    }

    private void notifyResized() {
        if (mraidListener != null) {
            SdkLogger.d(logTag, "notify ad resized");
            mraidListener.onResize();
        }
    }

    private void notifyOpened() {
        if (mraidListener != null) {
            SdkLogger.d(logTag, "notify ad opened");
            mraidListener.onOpen();
        }
    }

    private void setup() {
        // Face detection is subscribed only when the response enables it; otherwise the base web
        // view's watching flag is never changed.
        if(adResponse.isEnabled()) {
            MAdvertiseFaceDetection.getInstance().subscribe(this, getFaceDetectionListener());
        } else {
            SdkLogger.d(logTag, "Subscription abandoned, face detection is not enabled.");
        }
        viewState = ViewState.LOADING;
        configReceiver.register(getContext());
        nativeHandler = new MNGMraidNativeHandler();
        // The container takes the tracking URL and close position from the response.
        closeableContainer = new MNGCloseableContainer(this.getContext(), this.adResponse.getTrackingUrl(),this.adResponse.getClosePosition());
        // The container's own close action goes through close(), so it follows the same state
        // rules as a close requested by the creative.
        closeableContainer.setOnCloseListener(new MNGCloseableContainer.CloseListener() {
            @Override
            public void onClose() {
                MNGMraidView.this.close();
            }
        });

        // The last argument is false for the base view; the expanded view created in expand passes
        // true.
        baseWebView = new MraidWebView(getContext(), this.placementType, this, this.adResponse, this.omConfigListener,false);
        this.addView(baseWebView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

        // Runs last, so the base web view is already added to this frame when loading starts.
        loadContent();

    }

    /**
     * Creates the listener that tells the base web view whether a face is watching.
     */
    private MAdvertiseFaceDetection.MAdvertiseFaceDetectionListener getFaceDetectionListener() {
        return new MAdvertiseFaceDetection.MAdvertiseFaceDetectionListener() {

            @Override
            public void onLost() {
                // release sets baseWebView to null, so each callback checks it first.
                if (baseWebView != null) {
                    baseWebView.setWatching(false);
                }

            }

            @Override
            public void onDetected() {
                if (baseWebView != null) {
                    baseWebView.setWatching(true);
                }

            }
        };
    }

    /**
     * Load Content
     * In order to load creative either html or url
     * load content order
     * 1- load html data when the format is HTML and it is present
     * 2- load url from content
     * 3- loads content
     * If loading throws, an error message with 'reason' will be sent to the listener
     */
    private void loadContent() {
        try {
            // Both URL branches apply only to HTML-format responses with a non-empty value; every
            // other response falls through to the raw content.
            if (adResponse.getFormat() == AdType.HTML && adResponse.getAppStoreUrl() != null && !adResponse.getAppStoreUrl().isEmpty()) {
                this.baseWebView.loadData(adResponse.getAppStoreUrl(), null);
                SdkLogger.d(logTag, "load html data ");
            } else if (adResponse.getFormat() == AdType.HTML && adResponse.getContentUrl() != null && !adResponse.getContentUrl().isEmpty()) {
                this.baseWebView.loadUrl(adResponse.getContentUrl());
                SdkLogger.d(logTag, "load url ");
            } else {
                String content = adResponse.getContent();
                this.baseWebView.loadData(content, null);
                SdkLogger.d(logTag, "load content");
            }
            // onLoaded is sent once the load call returns without throwing; anything thrown,
            // including Errors since Throwable is caught, goes to onFailedToLoad instead.
            notifyLoaded();
        } catch (Throwable e) {
            SdkLogger.e(logTag, "Exception in show content", e);
            notifyFailedToLoad(e.toString());
        }
    }

    @Override
    public void close() {
        if (baseWebView == null) {
            SdkLogger.e(logTag, "Unable to close after the WebView is destroyed");
            return;
        }
        // Closing during LOADING or HIDDEN does nothing.
        if (viewState == ViewState.LOADING || viewState == ViewState.HIDDEN) {
            return;
        } else if (viewState == ViewState.EXPANDED || placementType == DisplayMode.INTERSTITIAL) {
            restoreOrientation();
        }
        if (viewState == ViewState.RESIZED || viewState == ViewState.EXPANDED) {
            //close expanded view
            if (expandedWebView != null && expandedWebView.isAttached()) {
                closeableContainer.removeView(expandedWebView);
                expandedWebView.getMraidBridge().detach();
                expandedWebView.destroy();
                expandedWebView = null;
            } else {
                closeableContainer.removeView(baseWebView);
                this.addView(baseWebView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
            }
            // Undoes the INVISIBLE set by expand or resize, then takes the container off the root
            // view.
            setVisibility(View.VISIBLE);
            getAdRootView().removeView(closeableContainer);
            // A resized or expanded ad steps back to DEFAULT, and the web view is told the new
            // state and orientation.
            setViewState(ViewState.DEFAULT, true);
        } else if (viewState == ViewState.DEFAULT) {
            this.setVisibility(View.INVISIBLE);
            setViewState(ViewState.HIDDEN, true);
            notifyClosed();
        }
    }

    @Override
    public void expand(String webUrl,boolean useCustomClose,boolean lockOrientation) {
        if (baseWebView == null) {
            return;
        }
        if (viewState != ViewState.DEFAULT && viewState != ViewState.RESIZED) {
            return;
        }

        // Macros are replaced before validation, so the check sees the final URL; a null result
        // skips the check and selects one-part expansion.
        webUrl = DeviceUtils.replaceMacros(webUrl, adResponse.getAdId(), adResponse.getUrlClick(), adResponse.getRequestBuilder(), adResponse.getSessionId());
        if (webUrl != null && !URLUtil.isValidUrl(webUrl)) {
            // An invalid URL sends an error to the creative and leaves the views and state
            // unchanged.
            getCurrentMraidWebView().getMraidBridge().notifyError(MraidAction.ActionType.EXPAND.getValue(), "URL passed to expand() was invalid.");
            return;
        }

        // Orientation is applied before any view moves, and close undoes it through
        // restoreOrientation.
        applyExpandOrientation();


        final boolean useTwoPartExpansion = webUrl != null;
        if (useTwoPartExpansion) {
            expandedWebView = new MraidWebView(getContext(), placementType, this, this.adResponse, this.omConfigListener,true);
            expandedWebView.loadUrl(webUrl);

        }
        FrameLayout.LayoutParams contParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


        // From DEFAULT, either the new web view or the base web view taken out of this frame fills
        // the container, which is then added to the root view inset by getNeededMargin.
        if (viewState == ViewState.DEFAULT) {
            if (useTwoPartExpansion) {
                this.closeableContainer.addView(expandedWebView, contParams);
            } else {
                this.removeView(baseWebView);
                this.setVisibility(View.INVISIBLE);
                this.closeableContainer.addView(baseWebView, contParams);
            }
            getAdRootView().addView(this.closeableContainer, applyNeededMargin(new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)));
        } else if (viewState == ViewState.RESIZED) {
            // The resized ad is currently shown in closeableContainer.
            if (useTwoPartExpansion) {
                // Two-part expansion from RESIZED: the base web view returns to this frame,
                // hidden, and the new web view takes its place in the container.
                this.closeableContainer.removeView(baseWebView);
                this.addView(baseWebView, contParams);
                this.setVisibility(View.INVISIBLE);
                this.closeableContainer.addView(expandedWebView, contParams);
            }
            // The container is already on the root view, so only its layout changes, from the
            // resize rectangle to full size with margins.
            this.closeableContainer.setLayoutParams(applyNeededMargin(new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)));
        }
        useCustomClose(useCustomClose);
        // Set directly rather than through setViewState; the bridge is updated below only for
        // one-part expansion, where the base web view is the visible one.
        viewState = ViewState.EXPANDED;
        if (!useTwoPartExpansion) {
            baseWebView.getMraidBridge().setState(viewState);
        }
        notifyExpanded();
    }

    /**
     * gets android device root view
     * Used to add {@link #closeableContainer} for the full ad mode (fullscreen)
     */
    public ViewGroup getAdRootView() {
        if (adRootView != null) {
            return adRootView;
        }
        View content = null;
        // An Activity context gives its window's decor view; any other context falls back to the
        // root of this view's hierarchy.
        if (getContext() instanceof Activity) {
            content = ((Activity) getContext()).getWindow().getDecorView();
        } else {
            content = getRootView();
        }
        // A FrameLayout root is used directly; for any other root, its content frame is looked up.
        // If neither is a FrameLayout the result is null and nothing is cached, so the next call
        // looks again.
        if (content instanceof FrameLayout) {
            adRootView = (FrameLayout) content;
        } else if (content != null) {
            View view = content.findViewById(android.R.id.content);
            if (view instanceof FrameLayout) {
                adRootView = (FrameLayout) view;
            }
        }
        return adRootView;
    }


    /**
     * Returns the second web view while a two-part expansion has it attached, otherwise the base
     * web view, which is null after release; callers that may run after release check for null.
     */
    public MraidWebView getCurrentMraidWebView() {
        if (expandedWebView != null && expandedWebView.isAttached()) {
            return expandedWebView;
        } else {
            return baseWebView;
        }
    }


    /**
     * Returns margins as left, top, right, bottom for placing the container on the root view. If
     * the root view's screen Y is not zero, system insets are taken as already applied and all
     * four stay 0. Otherwise they come from the visible display frame: for a 1080 by 1920 root and
     * a frame of (0, 63, 1080, 1794), the result is {0, 63, 0, 126}.
     */
    public int[] getNeededMargin() {
        int leftMarin = 0;
        int topMargin = 0;
        int rightMargin = 0;
        int bottomMargin = 0;

        // A null root view skips both checks and leaves all four margins at 0.
        ViewGroup contentView = getAdRootView();
        boolean insetsAreInitialized = false;
        if (contentView != null) {
            int[] rootViewLocation = new int[2];
            contentView.getLocationOnScreen(rootViewLocation);
            int rootViewY = rootViewLocation[1];
            insetsAreInitialized = (rootViewY != 0);
        }
        if (!insetsAreInitialized) {
            if (contentView != null) {
                Rect rect = new Rect();
                contentView.getWindowVisibleDisplayFrame(rect);
                topMargin = rect.top;
                leftMarin = rect.left;
                bottomMargin = contentView.getHeight() - rect.bottom;
                rightMargin = contentView.getWidth() - rect.right;
            }
        }
        SdkLogger.d(logTag, " leftMarin : " + leftMarin + " topMargin : " + topMargin + " rightMargin : " + rightMargin + " bottomMargin : " + bottomMargin);
        return new int[]{leftMarin, topMargin, rightMargin, bottomMargin};
    }


    @Override
    public void openUrl(String url) {
        url = DeviceUtils.replaceMacros(url, adResponse.getAdId(), adResponse.getUrlClick(), adResponse.getRequestBuilder(), adResponse.getSessionId());
        DeviceUtils.openUrl(url, ClickType.EXTERNAL, getContext());
        notifyOpened();
    }

    @Override
    public void resize(int reqWidth, int reqHeight,int x, int y, AdPosition reqAnchor, boolean allowOffscreen) {
        if (baseWebView == null) {
            SdkLogger.e(logTag, "Unable to resize after the WebView is destroyed");
            return;
        }
        if (viewState == ViewState.LOADING || viewState == ViewState.HIDDEN) {
            return;
        }
        if (viewState == ViewState.EXPANDED) {
            SdkLogger.e(logTag, "Not allowed to resize from an already expanded ad");
            getCurrentMraidWebView().getMraidBridge().notifyError(MraidAction.ActionType.RESIZE.getValue(), "Not allowed to resize from an already expanded ad");
            return;
        }
        if (placementType == DisplayMode.INTERSTITIAL) {
            SdkLogger.e(logTag, "Not allowed to resize from an interstitial ad");
            getCurrentMraidWebView().getMraidBridge().notifyError(MraidAction.ActionType.RESIZE.getValue(), "Not allowed to resize from an interstitial ad");
            return;
        }

        int widthInPixels = (int) DeviceUtils.dpToPx(reqWidth, getContext());
        int heightInPixels = (int) DeviceUtils.dpToPx(reqHeight, getContext());
        int offsetXInPixels = (int) DeviceUtils.dpToPx(x, getContext());
        int offsetYInPixels = (int) DeviceUtils.dpToPx(y, getContext());

        // The offset is relative to the current web view's position in its parent: with left 0 and
        // top 100, pixel offsets (0, 20) and a 640 by 100 pixel size give Rect(0, 120, 640, 220).
        int left = getCurrentMraidWebView().getLeft();
        int top = getCurrentMraidWebView().getTop();
        int newX = left + offsetXInPixels;
        int newY = top + offsetYInPixels;
        Rect resizedViewRect = new Rect(newX, newY, newX + widthInPixels,newY + heightInPixels);

        if (!allowOffscreen) {
            Rect maxBounds = getCurrentMraidWebView().getScreenMetrics().getBounds();
            // A rectangle wider or taller than the screen bounds cannot be moved inside them, so
            // the resize is dropped with only a log line and the state stays as it was.
            if (resizedViewRect.width() > maxBounds.width()
                    || resizedViewRect.height() > maxBounds.height()) {
                SdkLogger.e(logTag, "resizeProperties specified a size ("
                        + reqWidth + ", " + reqHeight + ") and offset ("
                        + x + ", " + y + ") that doesn't allow the ad to appear within"
                        + " the max allowed size (" + getCurrentMraidWebView().getScreenMetrics().getMaxSize().width() + ", "
                        + getCurrentMraidWebView().getScreenMetrics().getMaxSize().height()
                        + ")");
                return;
            }

            // Otherwise the rectangle is shifted to lie inside the bounds: with bounds 0 to 1080
            // wide and a 300 pixel rectangle at left 900, the left becomes clamp(0, 900, 780) =
            // 780.
            resizedViewRect.offsetTo(
                    clamp(maxBounds.left, resizedViewRect.left, maxBounds.right - resizedViewRect.width()),
                    clamp(maxBounds.top, resizedViewRect.top, maxBounds.bottom - resizedViewRect.height()));
        }

        // The rectangle becomes the container's width and height, plus left and top margins on the
        // root view.
        FrameLayout.LayoutParams contParams = new FrameLayout.LayoutParams(resizedViewRect.width(), resizedViewRect.height());
        contParams.leftMargin = resizedViewRect.left;
        contParams.topMargin = resizedViewRect.top;
        // From DEFAULT the base web view moves into the container, which is added to the root
        // view; from RESIZED the container is already there and only its layout changes.
        if (viewState == ViewState.DEFAULT) {
            this.removeView(baseWebView);
            this.setVisibility(View.INVISIBLE);
            this.closeableContainer.addView(baseWebView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
            getAdRootView().addView(this.closeableContainer, contParams);
        } else if (viewState == ViewState.RESIZED) {
            this.closeableContainer.setLayoutParams(contParams);
        }
        // The close button is placed for the requested anchor, using the final rectangle and the
        // screen bounds.
        this.closeableContainer.updateCloseButtonPosition(reqAnchor, resizedViewRect, getCurrentMraidWebView().getScreenMetrics().getBounds());

        setViewState(ViewState.RESIZED, true);
        notifyResized();
    }

    /**
     * Stores the orientation properties and applies them when the ad is expanded or interstitial.
     */
    @Override
    public void setorientationProperties(boolean allowOrientationChange, OrientationProperty forceOrientation) {
        // An unsupported value is rejected before anything is stored, so the earlier properties
        // stay in force.
        if (!isOrientationSupported(forceOrientation)) {
            SdkLogger.e(logTag, "Unable to force orientation to " + forceOrientation);
            return;
        }
        this.allowOrientationChange = allowOrientationChange;
        this.forceOrientation = forceOrientation;

        // Other states keep the values stored until expand applies them.
        if (viewState == ViewState.EXPANDED || placementType == DisplayMode.INTERSTITIAL) {
            applyExpandOrientation();
        }
    }


    @Override
    public void showUserDownloadImageAlert(String imgUrl) {
        imgUrl = DeviceUtils.replaceMacros(imgUrl, adResponse.getAdId(), adResponse.getUrlClick(), adResponse.getRequestBuilder(), adResponse.getSessionId());
        try {
            nativeHandler.downloadImage(getContext(), imgUrl, new MNGMraidNativeHandler.MraidCommandListener() {
                @Override
                public void onSuccess() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "Image successfully saved.", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                @Override
                public void onFailure(Exception exception) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            MraidWebView view = getCurrentMraidWebView();
                            if (view != null) {
                                view.getMraidBridge().notifyError(MraidAction.ActionType.STORE_PICTURE.getValue(), "Failed to store picture");
                            } else {
                                SdkLogger.e(logTag, "Unable to fire error after the WebView is destroyed");
                            }

                        }
                    });

                }
            });
        } catch (Exception exception) {
            MraidWebView view = getCurrentMraidWebView();
            if (view != null) {
                view.getMraidBridge().notifyError(MraidAction.ActionType.STORE_PICTURE.getValue(), "Failed to store picture");
            } else {
                SdkLogger.e(logTag, "Unable to fire error after the WebView is destroyed");
            }

        }

        notifyOpened();
    }

    @Override
    public void createCalendarEvent(Map<String, String> params) {
        try {
            nativeHandler.createCalendarEvent(getContext(), params);
        } catch (Exception exception) {
            MraidWebView view = getCurrentMraidWebView();
            if (view != null) {
                view.getMraidBridge().notifyError(MraidAction.ActionType.CREATE_CALENDAR_EVENT.getValue(), "Failed to create event");
            } else {
                SdkLogger.e(logTag, "Unable to fire error after the WebView is destroyed");
            }

        }
        notifyOpened();
    }


    @Override
    public void showVideo(String videoUrl) {
        videoUrl = DeviceUtils.replaceMacros(videoUrl, adResponse.getAdId(), adResponse.getUrlClick(), adResponse.getRequestBuilder(), adResponse.getSessionId());
        nativeHandler.openVideoPlayer(getContext(), videoUrl);
        notifyOpened();
    }


    @Override
    public void useCustomClose(boolean customClose) {
        // The container receives the negated flag, so true from the creative is passed on as
        // false, while the listener receives the flag unchanged.
        closeableContainer.setVisibility(!customClose);
        if (customCloseListener != null) {
            customCloseListener.useCustomCloseChanged(customClose);
        }
    }


    /**
     * Checks forceOrientation, not the requested value; when it is NONE the check passes, which is
     * the path applyExpandOrientation takes to lock the current orientation. The Activity cast is
     * reached only with an Activity context: a forced value fails the check for any other context,
     * and the NONE path checks the context first.
     */
    private void lockOrientation(final int requestedOrientation) {
        if (!isOrientationSupported(forceOrientation)) {
            SdkLogger.e(logTag,  "Attempted to lock orientation to unsupported value: " + forceOrientation.name());
            return;
        }

        Activity activity = (Activity) getContext();
        // Only the first lock since the last restore records the Activity's orientation.
        if (savedOrientation == null) {
            savedOrientation = activity.getRequestedOrientation();
        }
        activity.setRequestedOrientation(requestedOrientation);
    }

    /**
     * A forced orientation is locked; with none forced and rotation allowed, any earlier lock is
     * undone; with none forced and rotation disallowed, the current screen orientation is locked.
     */
    private void applyExpandOrientation() {
        if (forceOrientation != OrientationProperty.NONE) {
            lockOrientation(forceOrientation.getValue());
        } else if (allowOrientationChange) {
            restoreOrientation();
        } else {
            if (!(getContext() instanceof Activity)) {
                SdkLogger.e(logTag, "Unable to set MRAID expand orientation to 'none'; expected passed in Activity Context.");
                return;
            }
            int currentScreenOrientation = DeviceUtils.getScreenOrientation((Activity) getContext());
            lockOrientation(currentScreenOrientation);
        }
    }

    private void restoreOrientation() {
        if (savedOrientation != null && getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(savedOrientation);
        }
        // Cleared even without an Activity context, so the next lock captures a fresh original.
        savedOrientation = null;
    }

    /**
     * Determines whether the given orientation is supported by the Activity's manifest attributes.
     * <p/>
     * NONE: always supported
     * Otherwise the declared android:screenOrientation must equal the requested one, or be unspecified
     * while the Activity handles both orientation and screenSize configuration changes.
     *
     * @param orientation
     * @return Whether the supplied orientation is supported with the Activity's attributes.
     */
    @TargetApi(13)
    boolean isOrientationSupported(OrientationProperty orientation) {
        if (orientation == OrientationProperty.NONE) {
            return true;
        }
        if (!(getContext() instanceof Activity)) {
            return false;
        }

        Activity activity = (Activity) getContext();
        ActivityInfo info;
        try {
            PackageManager manager = activity.getPackageManager();
            // Any failure to read the Activity's manifest entry counts as unsupported.
            info = manager.getActivityInfo(new ComponentName(activity, activity.getClass()), 0);
        } catch (Exception e) {
            return false;
        }
        boolean isSupported = false;
        int screenOrientation = info.screenOrientation;
        if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            isSupported = screenOrientation == orientation.getValue();
        } else {
            isSupported = DeviceUtils.hasFlag(info.configChanges, ActivityInfo.CONFIG_ORIENTATION)
                    && DeviceUtils.hasFlag(info.configChanges, ActivityInfo.CONFIG_SCREEN_SIZE);
        }
        return isSupported;
    }

    /**
     * Pushes an orientation update to the visible web view only when the display rotation has
     * changed, so other configuration changes are ignored.
     */
    private class ConfigurationReceiver extends BroadcastReceiver {
        /**
         * -1 matches none of the display rotation values, so the first broadcast always triggers
         * an update.
         */
        private int lastRotation = -1;
        private Context context;

        public void register(Context context) {
            // The context is kept for the WindowManager lookup and for unregister; a null context
            // leaves the receiver unregistered and onReceive inert.
            this.context = context;
            if (context != null) {
                context.registerReceiver(this,
                        new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (this.context == null) {
                return;
            }
            String action = intent.getAction();
            if (!Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                return;
            }
            final WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                SdkLogger.d(logTag,  "Unable to update orientation: System did not provide window manager.");
                return;
            }
            int rotation = wm.getDefaultDisplay().getRotation();
            if (rotation != lastRotation) {
                lastRotation = rotation;
                MraidWebView view = getCurrentMraidWebView();
                if (view != null) {
                    view.updateOrientation(null);
                } else {
                    SdkLogger.e(logTag, "Unable to update orientation after the WebView is destroyed");
                }

            }
        }

        public void unregister() {
            if (context != null) {
                context.unregisterReceiver(this);
                // Clearing the context makes a second unregister call do nothing.
                context = null;
            }
        }
    }

    /**
     * Writes the state, then tells the visible web view's bridge; with updateOrientation true it
     * also refreshes that view's orientation. If the web views are gone, only the field changes.
     */
    public void setViewState(ViewState newState, boolean updateOrientation) {
        viewState = newState;

        MraidWebView visibleWebView = getCurrentMraidWebView();
        if (visibleWebView != null) {
            visibleWebView.getMraidBridge().setState(newState);
            if (updateOrientation) {
                visibleWebView.updateOrientation(null);
            }
        } else {
            SdkLogger.e(logTag, "Unable to update view state after the WebView is destroyed");
        }

    }


    /**
     * Bounds n to the range from min to max; if max is below min, min wins, so clamp(0, 5, -3) is
     * 0.
     */
    private int clamp(int min, int n, int max) {
        return Math.max(min, Math.min(n, max));
    }


    /**
     * Changes the given params in place to getNeededMargin's values and returns the same object.
     */
    private FrameLayout.LayoutParams applyNeededMargin(FrameLayout.LayoutParams params) {
        int[] neededMargin = getNeededMargin();
        params.setMargins(neededMargin[0], neededMargin[1], neededMargin[2], neededMargin[3]);
        return params;
    }

    /**
     * Teardown in order: unregister the receiver, take the container off its parent, clear the
     * native handler's listener, then detach each bridge before destroying its web view, so later
     * bridge calls are ignored.
     */
    public void release() {
        try {
            // Android throws IllegalArgumentException when the receiver is not registered; it is
            // logged and teardown continues.
            configReceiver.unregister();
        } catch (IllegalArgumentException e) {
            SdkLogger.e(logTag,"IllegalArgumentException : " +e.toString());
        }
        if(closeableContainer.getParent()!=null && closeableContainer.getParent() instanceof ViewGroup){
            ((ViewGroup)closeableContainer.getParent()).removeView(closeableContainer);
        }
        if (nativeHandler != null) {
            nativeHandler.clearListener();
            nativeHandler = null;
        }
        if (baseWebView != null) {
            baseWebView.getMraidBridge().detach();
            baseWebView.destroy();
            baseWebView = null;
        }
        if (expandedWebView != null) {
            expandedWebView.getMraidBridge().detach();
            expandedWebView.destroy();
            expandedWebView = null;
        }

        // Last, this frame removes itself from its parent.
        if(getParent()!=null && getParent() instanceof ViewGroup){
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
