package com.soltebex.sdk.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltebex.R;
import com.soltebex.sdk.AdWebView;
import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.util.AdPosition;
import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.util.DisplayMode;
import com.soltebex.sdk.util.SdkLogger;
import com.soltebex.sdk.viewability.MAdvertiseOMConfigurationListener;
import com.soltebex.sdk.viewability.OmidSessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Web view of an MRAID creative. The bridge script goes into the page ahead of the creative's own
 * scripts and defines window.mraid; the creative's calls come back as "mraid://command?params"
 * navigations, which run the matching command on the controller. Native state goes to the page
 * through the {@link MraidBridge}. Pages at http(s) URLs are fetched first so that the script can
 * be put into them.
 */
@SuppressLint("ViewConstructor")
public class MraidWebView extends AdWebView {

    private static final String TAG = MraidWebView.class.getSimpleName();
    private static final String SCHEME = "mraid";
    private static String bridgeScript;

    private final DisplayMode placementType;
    private final MNGMraidController controller;
    private final MNGAdResponse adResponse;
    private final MAdvertiseOMConfigurationListener omConfigListener;
    private final boolean isExpandedView;
    private final MraidBridge mraidBridge;
    private MNGMraidLoadTask loadTask;
    private Rect defaultPosition;
    private boolean pageReady;

    public MraidWebView(Context context, DisplayMode placementType, MNGMraidController controller, MNGAdResponse adResponse,
                        MAdvertiseOMConfigurationListener omConfigListener, boolean isExpandedView) {
        super(context);
        this.placementType = placementType;
        this.controller = controller;
        this.adResponse = adResponse;
        this.omConfigListener = omConfigListener;
        this.isExpandedView = isExpandedView;
        this.mraidBridge = new MraidBridge(this);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new MraidWebViewClient());
    }

    public MNGMraidController getController() {
        return controller;
    }

    public MraidBridge getMraidBridge() {
        return mraidBridge;
    }

    /**
     * Loads the creative's HTML with the bridge script (and the viewability script, if any) put
     * in; relative URLs resolve against the base URL.
     */
    public void loadData(String html, String baseUrl) {
        String page = injectBridge(html == null ? "" : html);
        page = OmidSessionManager.getInstance().injectHtmlScript(this, page, adResponse.getLandingPageUrl(), adResponse.getViewabilityScript());
        loadDataWithBaseURL(baseUrl, page, "text/html", "UTF-8", null);
    }

    /**
     * An http(s) page is fetched and then loaded with {@link #loadData(String, String)}; any other
     * URL, such as the bridge's javascript: calls, loads as usual.
     */
    @Override
    public void loadUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            super.loadUrl(url);
            return;
        }
        if (loadTask != null) {
            loadTask.cancel();
        }
        loadTask = new MNGMraidLoadTask(url);
        loadTask.setListener(new MNGMraidLoadTask.TaskListener() {
            @Override
            public void onTaskFailed(Exception error) {
                SdkLogger.error(TAG, "MRAID page failed to load: " + error);
            }

            @Override
            public void onTaskSucceed(final String content, final String baseUrl) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        loadData(content, baseUrl);
                    }
                });
            }
        });
        loadTask.start();
    }

    private String injectBridge(String html) {
        String tag = "<script type=\"text/javascript\">" + getBridgeScript() + "</script>";
        String lower = html.toLowerCase();
        for (String opening : new String[]{"<head", "<html"}) {
            int start = lower.indexOf(opening);
            int end = start < 0 ? -1 : html.indexOf('>', start);
            if (end >= 0) {
                return html.substring(0, end + 1) + tag + html.substring(end + 1);
            }
        }
        return tag + html;
    }

    private String getBridgeScript() {
        if (bridgeScript == null) {
            try {
                InputStream in = getResources().openRawResource(R.raw.soltebex_mraid_bridge);
                bridgeScript = DeviceUtils.readStreamToString(in);
            } catch (IOException e) {
                SdkLogger.error(TAG, "MRAID bridge script unreadable: " + e);
                return "";
            }
        }
        return bridgeScript;
    }

    public boolean isAttached() {
        return getParent() != null;
    }

    /**
     * Where the web view is now; its position in the default state stays the default position.
     */
    public ScreenMetrics getScreenMetrics() {
        return new ScreenMetrics(this, defaultPosition);
    }

    /**
     * Sends the page the metrics given, or measured now when null, e.g. after a rotation.
     */
    public void updateOrientation(ScreenMetrics metrics) {
        mraidBridge.setScreenMetrics(metrics != null ? metrics : getScreenMetrics());
    }

    /**
     * Tells the creative whether a face is watching the screen.
     */
    public void setWatching(boolean watching) {
        mraidBridge.notifyEyesTracking(watching);
    }

    @Override
    public void destroy() {
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        OmidSessionManager.getInstance().stopSession(this);
        super.destroy();
    }

    /**
     * Runs a command of the creative. A command that needs the user's tap in this placement runs
     * only after one; the page always hears that the call is done.
     */
    private void runCommand(String name, Map<String, String> params) {
        MraidCommand command = createCommand(MraidAction.ActionType.fromValue(name), params);
        if (command == null) {
            mraidBridge.notifyError(name, "Unknown command");
        } else if (command.isPlacementSupported(placementType) && !wasClicked()) {
            mraidBridge.notifyError(name, "The command needs a tap of the user");
        } else {
            try {
                command.execute();
            } catch (RuntimeException e) {
                SdkLogger.error(TAG, "MRAID command " + name + " failed: " + e);
                mraidBridge.notifyError(name, e.getMessage());
            }
            if (command.isPlacementSupported(placementType)) {
                onResetUserClick();
            }
        }
        mraidBridge.notifyNativeCallComplete(name);
    }

    private MraidCommand createCommand(MraidAction.ActionType action, Map<String, String> params) {
        if (action == null) {
            return null;
        }
        switch (action) {
            case CLOSE:
                return new CloseCommand(params, this);
            case CREATE_CALENDAR_EVENT:
                return new CreateCalendarCommand(params, this);
            case EXPAND:
                return new ExpandCommand(params, this);
            case RESIZE:
                return new ResizeCommand(params, this);
            case OPEN:
                return new UrlCommand(params, this, action);
            case PLAY_VIDEO:
                return new UrlCommand(params, this, action);
            case STORE_PICTURE:
                return new UrlCommand(params, this, action);
            case SET_ORIENTATION_PROPERTIES:
                return new OrientationCommand(params, this);
            case USE_CUSTOM_CLOSE:
                return new UseCustomCloseCommand(params, this);
            default:
                return null;
        }
    }

    private class MraidWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (pageReady) {
                return;
            }
            pageReady = true;
            OmidSessionManager.getInstance().createSession(MraidWebView.this);
            if (omConfigListener != null) {
                omConfigListener.notifyObstructionsOn(MraidWebView.this);
            }
            OmidSessionManager.getInstance().startSession(MraidWebView.this);
            if (omConfigListener != null) {
                omConfigListener.notifyImpressionReadyOn(MraidWebView.this);
            }
            Context context = getContext();
            mraidBridge.setPlacementType(placementType);
            mraidBridge.setSupports(DeviceUtils.canSendSms(context), DeviceUtils.canDial(context),
                    DeviceUtils.canInsertCalendarEvent(context), DeviceUtils.isExternalStorageWritable(context),
                    DeviceUtils.canLaunchVideoPlayer(context, MraidWebView.this));
            ScreenMetrics metrics = getScreenMetrics();
            if (!isExpandedView) {
                defaultPosition = metrics.getCurrentPosition();
            }
            mraidBridge.setScreenMetrics(metrics);
            mraidBridge.setViewable(isShown());
            if (isExpandedView) {
                mraidBridge.setState(ViewState.EXPANDED);
            } else {
                controller.setViewState(ViewState.DEFAULT, false);
            }
            mraidBridge.notifyReady();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (SCHEME.equals(uri.getScheme())) {
                runCommand(uri.getHost(), DeviceUtils.parseQueryParams(uri));
                return true;
            }
            // A link the user taps opens outside the ad.
            if (wasClicked()) {
                onResetUserClick();
                controller.openUrl(url);
                return true;
            }
            return false;
        }
    }

    /**
     * expand(url): "url" is absent for the ad itself; needs a tap in an inline ad.
     */
    private static class ExpandCommand extends MraidCommand {
        ExpandCommand(Map<String, String> params, MraidWebView view) {
            super(params, view);
        }

        @Override
        void execute() {
            webView.getController().expand(getString("url"), getBoolean("useCustomClose"), getBoolean("lockOrientation"));
        }

        @Override
        protected boolean isPlacementSupported(DisplayMode placementType) {
            return placementType == DisplayMode.INLINE;
        }
    }

    /**
     * resize() with the resize properties: width, height, offsetX, offsetY (dp),
     * customClosePosition and allowOffscreen.
     */
    private static class ResizeCommand extends MraidCommand {
        ResizeCommand(Map<String, String> params, MraidWebView view) {
            super(params, view);
        }

        @Override
        void execute() {
            webView.getController().resize(getInt("width"), getInt("height"), getInt("offsetX"), getInt("offsetY"),
                    AdPosition.fromString(getString("customClosePosition")), !"false".equals(getString("allowOffscreen")));
        }

        @Override
        protected boolean isPlacementSupported(DisplayMode placementType) {
            return true;
        }
    }

    /**
     * open, playVideo and storePicture, each with its "url"; all need a tap, but a video in an
     * interstitial.
     */
    private static class UrlCommand extends MraidCommand {
        private final MraidAction.ActionType action;

        UrlCommand(Map<String, String> params, MraidWebView view, MraidAction.ActionType action) {
            super(params, view);
            this.action = action;
        }

        @Override
        void execute() {
            String url = getString("url");
            if (url == null) {
                throw new IllegalArgumentException("No url");
            }
            if (action == MraidAction.ActionType.OPEN) {
                webView.getController().openUrl(url);
            } else if (action == MraidAction.ActionType.PLAY_VIDEO) {
                webView.getController().showVideo(url);
            } else {
                webView.getController().showUserDownloadImageAlert(url);
            }
        }

        @Override
        protected boolean isPlacementSupported(DisplayMode placementType) {
            return action != MraidAction.ActionType.PLAY_VIDEO || placementType == DisplayMode.INLINE;
        }
    }

    /**
     * setOrientationProperties: allowOrientationChange and forceOrientation.
     */
    private static class OrientationCommand extends MraidCommand {
        OrientationCommand(Map<String, String> params, MraidWebView view) {
            super(params, view);
        }

        @Override
        void execute() {
            webView.getController().setorientationProperties(!"false".equals(getString("allowOrientationChange")),
                    OrientationProperty.fromString(getString("forceOrientation")));
        }
    }

    private static class UseCustomCloseCommand extends MraidCommand {
        UseCustomCloseCommand(Map<String, String> params, MraidWebView view) {
            super(params, view);
        }

        @Override
        void execute() {
            webView.getController().useCustomClose(getBoolean("useCustomClose"));
        }
    }
}
