/*
 * Runs the app's tabbed main screen and connects the shared Player singleton, the cast session,
 * the ad overlays and stream metadata to its views. onCreate sets the locale, inflates the layout
 * and builds the tabs. It then registers the player callbacks and finally handles intent extras,
 * deep links, the feedback and first-start tracking dialogs and the companion banner. ICY stream
 * titles are split into artist and title, a worker thread fetches a cover URL, and mHandler
 * applies the result to the player's data object and notification on the main thread. One
 * in-layout dialog and one WebView detail overlay are reused by several flows, and the back key
 * closes the overlay or popup player before passing to fragments and the base class.
 */
package com.pelrivo.android.paloma.library.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.konsole.caster.Caster;
import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.library.widget.ConfigurableHorizontalScrollView;
import com.pelrivo.android.library.widget.ConfigurableTabHost;
import com.pelrivo.android.library.widget.util.TabsAndDetailsManager;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.data.TabConfigDataObject;
import com.pelrivo.android.paloma.library.fragment.interfaces.BackHandler;
import com.pelrivo.android.paloma.library.interfaces.advertising.KonsoleAdsInterface;
import com.pelrivo.android.paloma.library.interfaces.advertising.KonsoleCompanionListener;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.notification.MediaNotification;
import com.pelrivo.android.paloma.library.mediaplayer.state.StreamType;
import com.pelrivo.android.paloma.library.mediaplayer.view.MiniPlayer;
import com.pelrivo.android.paloma.library.mediaplayer.view.PopupPlayer;
import com.pelrivo.android.paloma.library.util.GetMetaDataChromeCast;
import com.pelrivo.android.paloma.library.util.ImageViewIndicatorFactory;
import com.pelrivo.android.paloma.library.util.LocaleHelper;
import com.pelrivo.android.paloma.library.util.TabbarAnimation;
import com.pelrivo.media.library.service.ExoPlayerService;
import com.soltebex.SolteBexFactory;
import com.soltebex.listener.SolteBexSDKFactoryListener;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab state used here (tabHost, tabManger, tabConfig) is inherited rather than declared in this
 * class. The class also receives the SolteBex factory's initialization callbacks when the factory
 * was not ready at creation.
 */
public class MainActivity extends MainActivityBase implements TabHost.OnTabChangeListener, SolteBexSDKFactoryListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Launch-count thresholds for the feedback dialog; checkForFeedbackDialog compares the counter
     * against the live goal.
     */
    private static final int FEEDBACK_APP_START_COUNTER_GOAL_DEBUG = 3;
    private static final int FEEDBACK_APP_START_COUNTER_GOAL_LIVE = 10;
    /**
     * Settings keys used through SettingsHelper: the stored launch counter and the flag that stops
     * feedback counting once set.
     */
    public static final String PREF_KEY_APP_START = "PREF_KEY_APP_START";
    public static final String PREF_KEY_FEEDBACK_SEND = "PREF_KEY_FEEDBACK_SEND";
    /**
     * Bundle keys read by showKonsoleDialog; a present key sets the matching dialog text, and an
     * absent key leaves that view's text as it was.
     */
    public static final String KONSOLE_DIALOG_TITLE = "title";
    public static final String KONSOLE_DIALOG_TEXT = "text";
    public static final String KONSOLE_DIALOG_MAIN_BUTTON = "button";
    public static final String KONSOLE_DIALOG_LINK = "link";
    /**
     * Only the presence of this key is checked in onCreate, so the first-start tracking dialog
     * appears once however the user answers.
     */
    public static final String SETTINGS_KEY_TRACKING_DIALOG_SHOWN = "tracking_dialog_shown";

    /**
     * Duration in milliseconds of the one-off tab bar scroll hint in animateTabBar.
     */
    private static final int TABBAR_ANIMATION_DURATION = 3000;

    MiniPlayer miniPlayer;

    private LinearLayout konsoleAdsContainer;
    private LinearLayout adOverlayContainer;
    private FrameLayout adOverlayView;

    /**
     * True while an outstream ad has made the overlay visible; onResume restores the overlay from
     * it, and onEnded reads it to decide whether a live stream must restart.
     */
    private boolean adIsPlaying = false;
    /**
     * Stored so onDestroy can remove this exact callback instance from the Player singleton.
     */
    private VideoAdPlayer.VideoAdPlayerCallback videoAdCallback;
    private RelativeLayout detailOverlay;
    PopupPlayer popupPlayer;
    /**
     * Static, so every instance and other classes see the same value; the connect listener in
     * setUpPlayButton sets and clears it, and playThroughCast and stopCast act only while it is
     * true.
     */
    public static boolean isCastConnected = false;
    private Caster caster;

    /**
     * Message codes handled by mHandler: a finished cover lookup, and an ICY update whose title
     * was empty.
     */
    private static final int UPDATE_METADATA_AND_COVER = 1,
                             RECEIVED_EMPTY_METADATA = 2;

    /**
     * Casteroid implementation
     */
    private void setUpMediaRouteButton() {
        // Binds the layout's route button to caster, so caster must already exist; onCreate
        // creates it before calling this.
        MediaRouteButton mMediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
        caster.setupMediaRouteButton(mMediaRouteButton, false);
        Drawable drawable = null;
        // The drawable is resolved through a context themed with the MediaRouter theme and button
        // style, so the indicator uses that theme's external-route drawable. The TypedArray is
        // recycled as soon as that one value has been read.
        TypedArray a = (new ContextThemeWrapper(this.getApplicationContext(), android.support.v7.mediarouter.R.style.Theme_MediaRouter))
                .obtainStyledAttributes(null, android.support.v7.mediarouter.R.styleable.MediaRouteButton, android.support.v7.mediarouter.R.attr.mediaRouteButtonStyle, 0);
        drawable = a.getDrawable(android.support.v7.mediarouter.R.styleable.MediaRouteButton_externalRouteEnabledDrawable);
        a.recycle();
        mMediaRouteButton.setRemoteIndicatorDrawable(drawable);
    }

    /**
     * Playing Button configuration
     */
    private void setUpPlayButton() {
        // When a cast route connects, local playback or a playing ad is stopped so audio does not
        // keep playing on the device; on disconnect only the flag is cleared.
        caster.setOnConnectChangeListener(new Caster.OnConnectChangeListener() {
            @Override
            public void onConnected() {
                isCastConnected = true;
                if (Player.getInstance().isPlaying() || Player.getInstance().builder().isAdPlaying()) {
                    Player.getInstance().stop();
                }
            }

            @Override
            public void onDisconnected() {
                isCastConnected = false;
            }
        });
        // Session state changes are only logged and do not change player state.
        caster.setOnCastSessionStateChanged(new Caster.OnCastSessionStateChanged() {
            @Override
            public void onCastSessionBegan() {
                Log.e("Casteropi", "Began playing video");
            }

            @Override
            public void onCastSessionFinished() {
                Log.e("Casteropi", "Finished playing video");
            }

            @Override
            public void onCastSessionPaused() {
                Log.e("Caster", "Paused video");
            }

            @Override
            public void onCastSessionPlaying() {
                Log.e("Casteropi", "Playing video");
            }
        });
    }

    /**
     * Returns the shared static flag, which reflects the last connect or disconnect event seen by
     * any instance's listener.
     */
    public boolean isCastConnect(){
        return isCastConnected;
    }
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so it handles messages on the main looper even when they are sent from the cover-fetch
     * thread or the player's metadata callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                // Copies the looked-up title, artist and cover into the player's current data
                // object. It then hands the object back through setDataObject and refreshes the
                // notification's title and text.
                case UPDATE_METADATA_AND_COVER:
                    Bundle b = msg.getData();
                    String title = b.getString("title");
                    String subtitle = b.getString("artist");
                    String cover_url = b.getString("cover_url");

                    PlayableDataObject playable = Player.getInstance().dataObject();
                    playable.setTitle(title);
                    playable.setSubTitle(subtitle);
                    playable.setCover(cover_url);
                    Player.getInstance().setDataObject(getApplicationContext(), playable);
                    MediaNotification.getInstance().setContentTitle(playable.getTitle());
                    MediaNotification.getInstance().setContentText(playable.getSubTitle());
                    MediaNotification.getInstance().update();

                    // A null, empty or literal "false" cover falls back to the stream's icon
                    // resource, and any other value is loaded as a URL. For example, when the
                    // lookup failed the bundle holds a null cover_url, so the icon branch runs.
                    if(playable.getCover() == null || playable.getCover().equals("false") || StringUtils.isEmpty(playable.getCover())){
                        Player.notification().setLargeIconID(playable.getPlayerStreamIcon());
                    } else {
                        Player.notification().setLargeIconURL(playable.getCover());
                    }

                    break;

                // An empty stream title asks the Application for an urgent stream update instead
                // of changing the notification.
                case RECEIVED_EMPTY_METADATA:
                    Application.getInstance().needUrgentStreamUpdate();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Counts app starts until the feedback flag is set. The stored count is incremented in memory
     * before the comparison: with 9 stored, this call reaches 10, meets the live goal and shows
     * the dialog, which stores 0. Below the goal, only the incremented value is saved.
     */
    private void checkForFeedbackDialog() {
        if (!SettingsHelper.getBoolean(this, PREF_KEY_FEEDBACK_SEND, false)) {

            int appStartCounter = SettingsHelper.getInteger(this, PREF_KEY_APP_START, 0) + 1;

            if (appStartCounter >= FEEDBACK_APP_START_COUNTER_GOAL_LIVE) {
                showFeedback();
            } else {
                SettingsHelper.set(this, PREF_KEY_APP_START, appStartCounter);
            }
        }
    }

    /**
     * Passes no link listener, so showKonsoleDialog gives the link a listener that only hides the
     * dialog. The counter is reset to 0 when the dialog is shown, not when it is answered, so the
     * dialog returns after another full run of starts.
     */
    private void showFeedback() {
        Bundle data = new Bundle();
        data.putString(KONSOLE_DIALOG_TITLE, getString(R.string.dialog_feedback_title));
        data.putString(KONSOLE_DIALOG_TEXT, getString(R.string.dialog_feedback_text));
        data.putString(KONSOLE_DIALOG_MAIN_BUTTON, getString(R.string.dialog_feedback_main_btn));
        showKonsoleDialog(data, v -> {hideDialogAndOpenSettings(v);}, null, v -> {hideDialogOnDismiss(v);});
        SettingsHelper.set(this, PREF_KEY_APP_START, 0);
    }

    /**
     * Main-button action of the feedback dialog. It hides the dialog, selects the tab tagged
     * "settings" and then asks the base class to show detail 2, in that order.
     */
    private void hideDialogAndOpenSettings(View v) {
        hideKonsoleDialog();
        selectTab("settings");
        showDetails(2, null);
    }

    /**
     * Close action of the feedback dialog; it only hides the dialog.
     */
    private void hideDialogOnDismiss(View v) {
        hideKonsoleDialog();
    }

    /**
     * Marks the dialog as shown and turns tracking off before the user answers, so tracking stays
     * off if the dialog is never answered. The main button turns tracking on, and the close button
     * leaves it off. Both then hide the dialog and push the current setting to the ads SDK through
     * updateConfigParams. The link opens the privacy page in the detail overlay and leaves the
     * dialog open.
     */
    private void showTrackingDialogOnFirstStart() {

        SettingsHelper.set(this, SETTINGS_KEY_TRACKING_DIALOG_SHOWN, true);
        SettingsHelper.set(this, "ENABLE_TRACKING", false);

        Bundle data = new Bundle();
        data.putString(KONSOLE_DIALOG_TITLE, getString(R.string.konsole_dialog_tracking_title));
        data.putString(KONSOLE_DIALOG_TEXT, getString(R.string.konsole_dialog_tracking_text));
        data.putString(KONSOLE_DIALOG_LINK, getString(R.string.konsole_dialog_tracking_link));
        data.putString(KONSOLE_DIALOG_MAIN_BUTTON, getString(R.string.konsole_dialog_tracking_main_btn));
        showKonsoleDialog(data, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsHelper.set(MainActivity.this, "ENABLE_TRACKING", true);
                hideKonsoleDialog();
                Application.getResourceHelper().getAdsSdkImpl().updateConfigParams(getApplicationContext());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the "privacy_url" entry from the "tabconfig" data. The URL is held in the
                // entry's data type field, and a German variant is held in k4.
                TabConfigDataObject url = Application.getDataManager().getSingleData(
                        "tabconfig",
                        "privacy_url",
                        null,
                        TabConfigDataObject.class);

                if(url != null && StringUtils.isNotEmpty(url.getDataType())) {
                    // The k4 URL is used only when the device language is German and k4 is
                    // non-empty and not "false". For example, an English device, or German with k4
                    // "false", opens the data type URL.
                    if(StringUtils.equalsIgnoreCase(Locale.getDefault().getLanguage(), Locale.GERMAN.getLanguage())
                            && StringUtils.isNotEmpty(url.getK4()) && !StringUtils.equalsIgnoreCase("false", url.getK4())) {
                        showDetailOverlay(url.getK4());
                    } else {
                        showDetailOverlay(url.getDataType());
                    }
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKonsoleDialog();
                Application.getResourceHelper().getAdsSdkImpl().updateConfigParams(getApplicationContext());
            }
        });
    }

    /**
     * Konsole Companion Callback
     */
    private final KonsoleCompanionListener konsoleCompanionListener = new KonsoleCompanionListener() {

        // Keeps the ads container and the popup player's companion slot in step with the banner.
        // When the banner hides, both players are refreshed with the current playable; when it
        // fails, the players are not refreshed.
        @Override
        public void willShowCompanionBanner() {

        }

        @Override
        public void onCompanionBannerShowing() {
            if (konsoleAdsContainer != null) {
                konsoleAdsContainer.setVisibility(View.VISIBLE);
            }
            //TODO prüfen ob das überhaupt funktioniert
            popupPlayer.showCompanionBanner();
        }

        @Override
        public void onCompanionBannerHiding() {
            if (konsoleAdsContainer != null) {
                konsoleAdsContainer.setVisibility(View.GONE);
            }

            //TODO prüfen ob das überhaupt funktioniert
            popupPlayer.hideCompanionBanner();

            miniPlayer.updatePlayingDetails(Player.getInstance().dataObject());
            popupPlayer.updatePlayingDetails(Player.getInstance().dataObject());
        }

        @Override
        public void onCompanionBannerFailed() {
            if (konsoleAdsContainer != null) {
                konsoleAdsContainer.setVisibility(View.GONE);
            }

            //TODO prüfen ob das überhaupt funktioniert
            popupPlayer.hideCompanionBanner();
        }

        @Override
        public void spotDurationLeft(String timeLeft) {
            // show the remaining spot time in both players
            if (miniPlayer != null) {
                // The remaining time is prefixed with the spot_ends_in_text string and a space, so
                // "0:12" is shown after that label in each player that exists.
                miniPlayer.setSpotTimeLeftText(MainActivity.this.getString(R.string.spot_ends_in_text) + " " +
                        timeLeft);
            }
            if (popupPlayer != null) {
                popupPlayer.setSpotTimeLeftText(MainActivity.this.getString(R.string.spot_ends_in_text) + " " +
                        timeLeft);
            }
        }
    };

    /**
     * Runs on a new thread because the HTTP request blocks. A failed request, a non-JSON body or a
     * missing "cover" key still posts UPDATE_METADATA_AND_COVER, with a null cover, so the
     * notification text is updated and the stream icon is used.
     */
    private void fetchCoverUrlFromTitleAndArtist(final String title, final String artist) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Custom RestAPI Service
                String BASE_URI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getString(R.string.fetch_cover_base_url_secure) : getString(R.string.fetch_cover_base_url);

                // Title and artist are appended as encoded query parameters whose names come from
                // string resources; API 21 and above take the secure base URL resource, and older
                // versions take the other one.
                Uri.Builder uriBuilder = Uri.parse(BASE_URI).buildUpon();
                uriBuilder.appendQueryParameter(getString(R.string.title_query_param_name), title);
                uriBuilder.appendQueryParameter(getString(R.string.artist_query_param_name), artist);

                String fetchCoverUri = uriBuilder.build().toString();
                Log.d(TAG, "URI for Cover :: " + fetchCoverUri);

                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet(fetchCoverUri);
                String strResponse = null;
                String strCoverUrl = null;

                // A thrown exception only prints its stack trace and leaves strResponse null,
                // which skips JSON parsing.
                try {
                    HttpEntity entity = client.execute(request).getEntity();
                    strResponse = null;
                    if (entity != null) {
                        strResponse = EntityUtils.toString(entity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Shutting down the connection manager in finally releases the client's
                    // connections whether or not execute threw.
                    client.getConnectionManager().shutdown();
                }

                if(strResponse != null){
                    try {
                        JSONObject json = new JSONObject(strResponse);
                        // Only the "cover" field is read; a body without it leaves the cover null.
                        if(json.has("cover")){
                            strCoverUrl = json.getString("cover");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The service's literal "false" means no cover and is turned into null, which the
                // handler treats like a missing cover.
                if(strCoverUrl != null && strCoverUrl.equals("false")){
                    strCoverUrl = null;
                }

                // The result goes through mHandler so the data object, the notification and the
                // views are touched on the main thread, not on this worker thread.
                Message msg = Message.obtain(mHandler, UPDATE_METADATA_AND_COVER);
                Bundle b = new Bundle();
                b.putString("title", title);
                b.putString("artist", artist);
                b.putString("cover_url", strCoverUrl);
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * Setup order matters here. The locale is set before the layout is inflated, caster exists
     * before the cast buttons are set up, and the tabs are built before intent extras, deep links
     * and dialogs that select tabs are handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // getApplicationInfo only serves as a lookup that can throw. If it throws, isGermanPhone
        // stays false and English is applied. Otherwise German is chosen only when the default
        // locale's display language contains "Deutsch".
        Context context = getBaseContext();
        boolean isGermanPhone = false;
        try {
            PackageManager pm = context.getPackageManager();
            pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(Locale.getDefault().getDisplayLanguage().contains("Deutsch")){
                isGermanPhone = true;
            } else {
                isGermanPhone = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // if we can't find it in the manifest, just leave the value as is
            e.printStackTrace();
        }
            if(isGermanPhone){
                LocaleHelper.setLangToGerman(context);
            }
            else {
                LocaleHelper.setLangToEnglish(context);
            }


        // Hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_main);

        // Must run before setUpPlayButton and setUpMediaRouteButton below, which use caster
        // without a null check.
        caster = Caster.create(this);

        tabHost = (ConfigurableTabHost) findViewById(android.R.id.tabhost);

        ImageViewIndicatorFactory tabIndicatorFactory = new ImageViewIndicatorFactory(this);

        // A TabHost found by id has to be set up before tabs are added to it, and the tab manager
        // below adds tabs to it.
        tabHost.setup();

        tabManger = new TabsAndDetailsManager(this, tabHost,
                R.id.realtabcontent, tabIndicatorFactory, false);

        // The tab widget's height is forced to the indicator factory's tab height, overriding the
        // layout value.
        tabHost.getTabWidget().getLayoutParams().height = tabIndicatorFactory.getTabHeight();

        miniPlayer = (MiniPlayer) findViewById(R.id.mini_player);
        popupPlayer = (PopupPlayer) findViewById(R.id.popup_player);
        konsoleAdsContainer = (LinearLayout) findViewById(R.id.konsoleAdsContainer);

      /*
      check if SolteBexFactory is already initialized.
      if not register for callbacks from MNG about init phase and wait for back the initialization complete
      */
        if (SolteBexFactory.isInitialized()) {
            Log.i(TAG, "SolteBexFactory is initialized");
        } else {
            SolteBexFactory.setSolteBexSDKFactoryListener(this);
            Log.i(TAG, "SolteBexFactory is not initialized");
        }

        setUpPlayButton();
        setUpMediaRouteButton();
        // The tabs are built before checkExtras and checkIntent, which may select one.
        createOrUpdateTabs();

        // overlay ad container for OutStream ads
        adOverlayContainer = (LinearLayout) findViewById(R.id.overlay_rmsi_ad_container);
        // The overlay container and the view inside it are looked up before the ad callbacks that
        // toggle the container are registered.
        adOverlayView = (FrameLayout) findViewById(R.id.overlay_rmsi_ad_view);

        // Pass an instance of FrameLayout to the ImaSdkFactory to track
        // overlays for accurate viewability measurement.
        Player.getInstance().setCompanionAdViewGroup(adOverlayView);

        // OutStream
        Player.getInstance().addVideoAdCallback(videoAdCallback = new VideoAdPlayer.VideoAdPlayerCallback() {

            // Every callback that changes the overlay container also updates adIsPlaying, and both
            // change only while the container reference is non-null.
            @Override
            public void onPlay() {
                if (adOverlayContainer != null) {
                    adOverlayContainer.setVisibility(View.VISIBLE);
                    adIsPlaying = true;
                }
            }

            @Override
            public void onLoaded() {
            }

            @Override
            public void onPause() {
                if (adOverlayContainer != null) {
                    adOverlayContainer.setVisibility(View.GONE);
                    adIsPlaying = false;
                }
            }

            @Override
            public void onResume() {
                if (adOverlayContainer != null) {
                    adOverlayContainer.setVisibility(View.VISIBLE);
                    adIsPlaying = true;
                }
            }

            @Override
            public void onEnded() {
                // When a playing ad ends on a live stream, the player is muted, stopped and
                // restarted, with its data object marked ad-completed. This check runs before the
                // overlay block below, because that block clears adIsPlaying.
                if (adIsPlaying && Player.getInstance().dataObject().type() == StreamType.LIVE) {
                    Player.getInstance().getService().setVolume(0);
                    Player.getInstance().stop();
                    ((StreamDataObject) Player.getInstance().dataObject()).setAdCompleted(true);
                    Player.getInstance().play();
                }
                if (adOverlayContainer != null) {
                    adOverlayContainer.setVisibility(View.GONE);
                    adIsPlaying = false;
                }
            }

            @Override
            public void onError() {
                if (adOverlayContainer != null) {
                    adOverlayContainer.setVisibility(View.GONE);
                    adIsPlaying = false;
                }
            }

            @Override
            public void onBuffering() {
            }

            @Override
            public void onVolumeChanged(int i) {
            }
        });

        /**
         * ICY Meta Data Handling
         */
        Player.getInstance().addIcyMetaDataCallback(new ExoPlayerService.IcyMetaDataListener() {
            // Header data is only logged; metadata updates drive the ads SDK and the cover lookup.
            @Override
            public void onIcyHeadersReceived(int bitrate, String streamTitle, String radioName, String radioURL, boolean isPublic) {
                Log.d(TAG, "Stream Bitrate : " + bitrate + " ==> Radio Name : " + radioName + " ==> URL : " + radioURL);
            }

            @Override
            public void onIcyMetaDataReceived(String streamTitle, String streamURL, HashMap<String, String> metadata) {
                Log.d(TAG, "Stream Title : " + streamTitle + " ==> Stream URL : " + streamURL + " ==> MetaData : " + metadata.toString());

                // Every metadata entry is passed to the ads SDK before the title checks, so the
                // SDK also receives entries whose title is empty or belongs to it.
                for (final String key : metadata.keySet()) {
                    Application.getResourceHelper().getAdsSdkImpl().onMetadata(key, metadata.get(key));
                }

                //Kontrolle ob kein leerer String oder null kommt
                if(streamTitle == null || (streamTitle != null && streamTitle.length() <= 0) || streamTitle.isEmpty()) {

                    // A null or empty title never reaches the cover lookup; the handler instead
                    // requests an urgent stream update.
                    Log.e(TAG, "Received Empty Stream Title from Metadata");
                    mHandler.sendEmptyMessage(RECEIVED_EMPTY_METADATA);
                    return;
                }

                //Kontrolle ob Adwizz im Metadata enthalten ist, matched nicht in jedem Fall!
                int index_of_adws = StringUtils.indexOf(streamTitle, "adwData");
                // A title that starts with the "adwData" marker is ignored, and a marker later in
                // the title cuts the title off there. For example, "Artist - SongadwData..."
                // becomes "Artist - Song".
                if(index_of_adws == 0){
                    Log.w(TAG, "This ICY Metadata is for OblenoSDK, not for our App");
                    return;
                } else {
                    streamTitle = (index_of_adws > 0) ? StringUtils.substring(streamTitle, 0, index_of_adws) : streamTitle;
                }

                // A limit of 2 keeps later hyphens in the title: "A - B - C" gives artist "A" and
                // title "B - C" after trimming. A title with no hyphen stops here with no cover
                // lookup.
                String[] metadata_array = streamTitle.split("-", 2);
                // no "artist - title" separator to split on
                if (metadata_array.length < 2) {
                    return;
                }
                String artist = metadata_array[0].trim();
                String title = metadata_array[1].trim();

                //Get Cover URL from REST API and Show in Notification
                fetchCoverUrlFromTitleAndArtist(title, artist );
            }
        });

        // Launch-intent extras are checked only after the player callbacks above are registered.
        checkExtras(getIntent());

        animateTabBar();

        // Feedback counting happens only when Application reports one of these two app variants.
        if (Application.getInstance().isDiggaFM() || Application.getInstance().isPaloma()) {
            checkForFeedbackDialog();
        }

        /**
         * Detail Overlay
         */
        detailOverlay = (RelativeLayout) findViewById(R.id.detail_overlay);
        ((WebView) findViewById(R.id.detail_webview)).setWebViewClient(new WebViewClient());
        ((WebView) findViewById(R.id.detail_webview)).getSettings().setJavaScriptEnabled(true);
        ((WebView) findViewById(R.id.detail_webview)).getSettings().setDomStorageEnabled(true);

        ((WebView) findViewById(R.id.detail_webview)).setWebChromeClient(new WebChromeClient() {
            // Scripts and DOM storage are enabled for the detail WebView, and a plain
            // WebViewClient keeps page navigation inside it.
            @Override
            public void onProgressChanged(WebView view, int progress) {

                // The spinner is hidden once loading passes 15 percent. History is cleared only on
                // that first pass, while the spinner is still visible, so goBack does not return
                // to the page shown before.
                if (progress > 15) {
                    if (findViewById(R.id.detail_progress).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.detail_progress).setVisibility(View.GONE);
                        view.clearHistory();
                    }
                }
            }
        });

        // A click listener makes the overlay consume taps so they do not reach the views beneath
        // it.
        detailOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // eat events...
            }
        });

        // Back, forward and backward buttons respectively close the overlay and move through the
        // WebView's own history.
        findViewById(R.id.detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDetailOverlay();
            }
        });
        findViewById(R.id.detail_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WebView) findViewById(R.id.detail_webview)).goForward();
            }
        });
        findViewById(R.id.detail_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WebView) findViewById(R.id.detail_webview)).goBack();
            }
        });

        /**
         * Deep in News App
         */

        checkIntent();

        /**
         * Tracking Dialog when first Startup
         */
        if(!SettingsHelper.contains(this, SETTINGS_KEY_TRACKING_DIALOG_SHOWN)) {
            // Checked after deep-link handling, so on first start the tracking dialog can appear
            // over a tab opened by a link.
            showTrackingDialogOnFirstStart();
        }

        /**
         * Add Companion to Layout
         */
        KonsoleAdsInterface api = Application.getResourceHelper().getAdsSdkImpl();
        // The companion view and listener are registered only when the ads service reports itself
        // enabled; otherwise the container keeps its layout visibility.
        if (api.isServiceEnabled()) {
            api.addCompanionViewToLayout(konsoleAdsContainer, konsoleCompanionListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy, before the player callback is removed and the service
        // unbound.
        konsoleAdsContainer = null;
        // Clearing the container makes late companion callbacks skip it. The activity's ad
        // callback is removed from the player, and the player service is unbound using the
        // application context.
        Player.getInstance().removeVideoAdCallback(videoAdCallback);
        Player.unbind(getApplicationContext());

    }

    /**
     * Handles deep links whose host is "open". The first path segment is matched against the tab
     * config tags, so .../open/news selects the tab tagged "news". An unknown tag, a link with no
     * path segment or an intent with no action selects nothing.
     */
    public void checkIntent() {

        Intent intent = getIntent();

        // An activity relaunched from recents still carries its old intent, so its deep link is
        // skipped rather than replayed.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            Log.v(TAG, "DeepLink : App was launched from history");
        } else if (!StringUtils.isEmpty(intent.getAction())) {

            Uri data = intent.getData();

            if (data != null) {
                Log.v(TAG, "DeepLink : Intent received with URI:" + data.toString());
                if (data.getHost().equals("open")) {
                    List<String> segments = data.getPathSegments();
                    if (segments.size() > 0) {
                        String tab = segments.get(0);
                        // The loop continues after a match; duplicate tags would call selectTab
                        // once per matching entry.
                        for (TabConfigDataObject obj : tabConfig) {
                            if (obj.getTag().equals(tab)) {
                                Log.v(TAG, "DeepLink : Opening tab for tag: " + tab);
                                selectTab(tab);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A new intent is handled as the first one in onCreate: it becomes the activity's intent, its
     * extras are checked and checkIntent opens its deep link.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because checkIntent reads getIntent rather than the
        // parameter.
        setIntent(intent);

        checkExtras(intent);
        checkIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        //here you need to re-verify player state
        if (Player.getInstance().dataObject() != null) {
            // Both players are refreshed from the singleton, which may have changed while the
            // activity was paused. The ad overlay is shown or hidden from adIsPlaying, but only
            // when a data object exists.
            miniPlayer.updatePlayingDetails(Player.getInstance().dataObject());
            popupPlayer.updatePlayingDetails(Player.getInstance().dataObject());

            if (adIsPlaying) {
                adOverlayContainer.setVisibility(View.VISIBLE);
            } else {
                adOverlayContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        super.onTabChanged(tabId);

    }

    @Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// Back is consumed by the first layer that applies: the visible detail overlay, a shown
		// popup player, a current fragment implementing BackHandler, then onKeyDownCommon. Only
		// when none of them handles it does the default behaviour run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (detailOverlay.getVisibility() == View.VISIBLE) {
				hideDetailOverlay();
				return true;
			} else if (popupPlayer != null && popupPlayer.isShown()) {
                popupPlayer.hide();
			    return true;
			} else if (tabManger.getCurrentFragment() instanceof BackHandler) {
				((BackHandler) tabManger.getCurrentFragment()).onBackPressed();
				return true;
			} else if (onKeyDownCommon(keyCode, event)) {
				return true;
			}
		}

        return super.onKeyDown(keyCode, event);
	}

    /**
     * Lets code outside this class switch tabs by tag through the same selectTab path used for
     * deep links.
     */
    @Override
    public void openTab(String tag) {
        selectTab(tag);
    }

    public PopupPlayer getPopupPlayer() {
        return this.popupPlayer;
    }

    public void hideDetailOverlay() {

        // Below API 18 the page is blanked with clearView; newer versions load about:blank
        // instead. Either way the overlay hides afterwards, and the next page starts from a blank
        // view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ((WebView) findViewById(R.id.detail_webview)).clearView();
        } else {
            ((WebView) findViewById(R.id.detail_webview)).loadUrl("about:blank");
        }
        detailOverlay.setVisibility(View.GONE);
    }

    public void showDetailOverlay(String postURL) {

        // A null or empty URL is ignored and the overlay stays as it was. Otherwise the spinner is
        // shown again for the chrome client to hide once loading passes 15 percent.
        if (StringUtils.isNotEmpty(postURL)) {
            Log.v(TAG, "showDetailOverlay - postURL :" + postURL);
            detailOverlay.setVisibility(View.VISIBLE);
            findViewById(R.id.detail_progress).setVisibility(View.VISIBLE);
            ((WebView) findViewById(R.id.detail_webview)).loadUrl(postURL);
            ((WebView) findViewById(R.id.detail_webview)).clearHistory();
        }
    }

    /**
     * SolteBexFactory failed to initialize
     *
     * @param e Exception
     */
    @Override
    public void onSolteBexSDKFactoryDidFailInitialization(Exception e) {

    }

    /**
     * SolteBexFactory did finish initializing
     */
    @Override
    public void onSolteBexSDKFactoryDidFinishInitializing() {
        Log.d(TAG, "SolteBex SDK Factory Did Finish Initializing");
    }

    /**
     * SolteBexFactory did reset config
     */
    @Override
    public void onSolteBexSDKFactoryDidResetConfig() {

    }

    /**
     * Reuses one dialog in the layout. A key missing from data keeps the text left by the previous
     * call, so callers pass every field they need. Each call sets a listener on every button, and
     * a null listener is replaced by one that only hides the dialog.
     */
    public void showKonsoleDialog(Bundle data, View.OnClickListener onMainButtonClickListener, View.OnClickListener onLinkClickListener, View.OnClickListener onCloseClickListener) {
        findViewById(R.id.konsole_dialog).setVisibility(View.VISIBLE);
        if (data.containsKey(KONSOLE_DIALOG_TITLE)) {
            ((TextView) findViewById(R.id.konsole_dialog_title)).setText(data.getString(KONSOLE_DIALOG_TITLE));
        }
        if (data.containsKey(KONSOLE_DIALOG_TEXT)) {
            ((TextView) findViewById(R.id.konsole_dialog_text)).setText(data.getString(KONSOLE_DIALOG_TEXT));
        }
        // The link is underlined by adding UNDERLINE_TEXT_FLAG to its existing paint flags.
        if (data.containsKey(KONSOLE_DIALOG_LINK)) {
            ((TextView) findViewById(R.id.konsole_dialog_link)).setPaintFlags(((TextView) findViewById(R.id.konsole_dialog_link)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            ((TextView) findViewById(R.id.konsole_dialog_link)).setText(data.getString(KONSOLE_DIALOG_LINK));
        }
        if (data.containsKey(KONSOLE_DIALOG_MAIN_BUTTON)) {
            ((TextView) findViewById(R.id.konsole_dialog_main_btn)).setText(data.getString(KONSOLE_DIALOG_MAIN_BUTTON));
        }
        if (onMainButtonClickListener != null) {
            findViewById(R.id.konsole_dialog_main_btn).setOnClickListener(onMainButtonClickListener);
        } else {
            findViewById(R.id.konsole_dialog_main_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKonsoleDialog();
                }
            });
        }
        if (onLinkClickListener != null) {
            findViewById(R.id.konsole_dialog_link).setOnClickListener(onLinkClickListener);
        } else {
            findViewById(R.id.konsole_dialog_link).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKonsoleDialog();
                }
            });
        }
        if (onCloseClickListener != null) {
            findViewById(R.id.konsole_dialog_close_btn).setOnClickListener(onCloseClickListener);
        } else {
            findViewById(R.id.konsole_dialog_close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKonsoleDialog();
                }
            });
        }
    }

    /**
     * Only hides the dialog view; its texts and listeners stay set until the next
     * showKonsoleDialog call.
     */
    public void hideKonsoleDialog() {
        findViewById(R.id.konsole_dialog).setVisibility(View.GONE);
    }


    @Override
    protected void animateTabBar() {

        // Runs only when the SCROLL_TABS setting is on. dist is how far the tab strip extends past
        // the screen: for example, 6 tabs of 200 px on a 1080 px screen give 120 px.
        if(SettingsHelper.getBoolean(getApplicationContext(), "SCROLL_TABS")) {

            final ConfigurableHorizontalScrollView tabScroll = (ConfigurableHorizontalScrollView) findViewById(R.id.activity_main_tabs_scrollview);
            final int dist = tabHost.getTabWidget().getTabCount() * tabManger.getIndicatorFactory().getTabWidth() - getResources().getDisplayMetrics().widthPixels;
            final Animation a = new TabbarAnimation(tabScroll, dist);

            // CycleInterpolator(0.5) traces half a sine wave, so the interpolated value rises from
            // 0 to 1 and back to 0 over 3000 ms. The left arrow is hidden because the strip starts
            // at the left edge.
            a.setInterpolator(new CycleInterpolator(0.5f));
            a.setDuration(TABBAR_ANIMATION_DURATION);
            tabScroll.startAnimation(a);
            findViewById(R.id.tabbar_arrow_left).setVisibility(View.INVISIBLE);

            tabScroll.setConfigurableHorizontalScrollViewListener(new ConfigurableHorizontalScrollView.ConfigurableHorizontalScrollViewListener() {
                @Override
                public void onScrollStopped(int x, int y, int oldy) {

                    // At x 0 only the right arrow shows. When the content's right edge equals the
                    // view width plus x, the strip is at its end and only the left arrow shows.
                    // Anywhere between, both arrows show.
                    if (x == 0) {
                        findViewById(R.id.tabbar_arrow_left).setVisibility(View.INVISIBLE);
                        findViewById(R.id.tabbar_arrow_right).setVisibility(View.VISIBLE);
                    } else if (tabScroll.getChildAt(0).getRight() == (tabScroll.getWidth() + x)) {
                        findViewById(R.id.tabbar_arrow_right).setVisibility(View.INVISIBLE);
                        findViewById(R.id.tabbar_arrow_left).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.tabbar_arrow_left).setVisibility(View.VISIBLE);
                        findViewById(R.id.tabbar_arrow_right).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onScrollChanged(ConfigurableHorizontalScrollView view, int x, int y, int oldx, int oldy) {
                }
            });
        }
    }

    /**
     * Casteroid
     */
    public void playThroughCast(PlayableDataObject dataObject, boolean oblenoPlayerAdIsPlaying, boolean playNow) {
        // Does nothing unless a cast route is connected. oblenoPlayerAdIsPlaying chooses the
        // podcast media data builder over the regular one, and playNow is passed straight to the
        // cast player.
        if (isCastConnected) {
            // Play video on the cast device now
            if(oblenoPlayerAdIsPlaying){
                caster.getPlayer().loadMediaAndPlay(GetMetaDataChromeCast.createSampleMediaDataPodCast(dataObject), playNow);
            } else {
                caster.getPlayer().loadMediaAndPlay(GetMetaDataChromeCast.createSampleMediaData(dataObject), playNow);
            }
        }
    }

    public void stopCast() {
        // Pauses rather than stops the cast player, and only when it is connected and playing.
        if (isCastConnected) {
            if (caster.getPlayer().isPlaying()) {
                caster.getPlayer().pause();
            }
        }
    }

    public void setMediaButtonPopUpPlayer(MediaRouteButton popup_media_route_button) {

        // Applies the same route-button setup and themed indicator as setUpMediaRouteButton to a
        // button the popup player supplies. The setup is skipped while caster has not yet been
        // created in onCreate.
        if(caster != null){

            caster.setupMediaRouteButton(popup_media_route_button, false);
            Drawable drawable = null;
            TypedArray a = (new ContextThemeWrapper(this.getApplicationContext(), android.support.v7.mediarouter.R.style.Theme_MediaRouter))
                    .obtainStyledAttributes(null, android.support.v7.mediarouter.R.styleable.MediaRouteButton, android.support.v7.mediarouter.R.attr.mediaRouteButtonStyle, 0);
            drawable = a.getDrawable(android.support.v7.mediarouter.R.styleable.MediaRouteButton_externalRouteEnabledDrawable);
            a.recycle();
            popup_media_route_button.setRemoteIndicatorDrawable(drawable);

        }
    }
}
