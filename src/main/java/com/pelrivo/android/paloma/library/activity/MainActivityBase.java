/*
 * Abstract base for the app's tab-based main activity. Tab configuration comes from the data
 * manager under "tabconfig", and createOrUpdateTabs rebuilds the tab host from it. Icons that are
 * not yet available are fetched on background ImageLoader threads, whose callbacks count down
 * until one more rebuild runs on the UI thread. The shared player is bound in onCreate and set up
 * once with the default live stream, either at once or when stream data arrives. Data, network and
 * push listeners are attached in onResume and detached in onPause, and push payloads and intent
 * extras go through handleExtras to show dialogs and open tabs.
 */
package com.pelrivo.android.paloma.library.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.RemoteMessage;
import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.library.listener.OnBackListener;
import com.pelrivo.android.library.play_services.fcm.KonsoleFirebaseMessagingService;
import com.pelrivo.android.library.util.DialogHelper;
import com.pelrivo.android.library.util.ImageLoader;
import com.pelrivo.android.library.util.NetworkConnectionHelper;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.library.widget.ConfigurableTabHost;
import com.pelrivo.android.library.widget.util.TabsAndDetailsManager;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.data.TabConfigDataObject;
import com.pelrivo.android.paloma.library.fcm.FCMRegistrationIdSender;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces.OnStreamError;
import com.pelrivo.android.paloma.library.mediaplayer.state.StreamType;
import com.pelrivo.android.paloma.library.protocal.OnActivityResultListener;
import com.pelrivo.android.paloma.library.widget.util.DynamicTabHelper;
import com.pelrivo.media.library.service.ExoPlayerService;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * The main activity
 * handles the activity lifecycle and proxy the activity results
 */
public abstract class MainActivityBase extends AppCompatActivity implements DataManager.IDataListener<TabConfigDataObject>, TabHost.OnTabChangeListener, NetworkConnectionHelper.NetworkStateReceiverListener, ImageLoader.OnImageLoadedListener, KonsoleFirebaseMessagingService.KonsoleFirebaseMessagingListener {

    public static final String SETTINGS_KEY_LAST_PLAYED_STREAM = "LAST_PLAYED_STREAM";

    /**
     * String class tag
     */
    private static final String TAG = MainActivityBase.class.getSimpleName();
    /**
     * Configurable tab host
     */
    protected ConfigurableTabHost tabHost = null;
    /**
     * Reference to the TabsAndDetailsManager
     */
    protected TabsAndDetailsManager tabManger = null;
    /**
     * Current tab configuration
     */
    protected List<TabConfigDataObject> tabConfig = null;
    /**
     * Number of tab icons still loading
     */
    private int numberOfTabIconsToLoad = 0;

    /**
     * True from loadTabIcons until the last icon callback brings the counter to zero; while set,
     * createOrUpdateTabs returns at once so the tab host is not rebuilt mid-load.
     */
    private boolean currentylLoadsTabIcons = false;

    /**
     * True during the rebuild after the tab icon loads, so an icon that failed is not loaded
     * again on that pass.
     */
    private boolean tabIconsLoadsReported = false;
    
    /**
     * These stay null unless assigned elsewhere, and updateHeader and hideHeader do nothing while
     * header is null.
     */
    public FrameLayout header = null;
    public TextView headerText = null;
    public View headerDivider = null;

    /**
     * Created in onCreate and registered for "stream" data in onResume, so initialPlayerSetup can
     * run again when new stream data arrives.
     */
    private StreamDataListener streamDL = null;

    /**
     * Stays true until initialPlayerSetup has found the service bound and a default live object,
     * so the player is set up only once per activity.
     */
    private boolean activityStart = true;

    /**
     * Set by the first unconsumed back press and cleared by the delayed runnable; a second press
     * while it is set closes the app.
     */
    private boolean closeAppTimedCheck = false;
    /**
     * Milliseconds, so the second back press must come within five seconds.
     */
    private static final long APP_CLOSE_RESET_TIMER = 5000;

    /**
     * Bound to the main looper, so the reset runnable clears the flag on the main thread.
     */
    private Handler resetAppCloseCountdownHandler = new Handler(Looper.getMainLooper());

    /**
     * Shuts down in order: wakelocks, then player and its binding, the player service and every
     * notification. Only then does it finish the task. finishAndRemoveTask, available from
     * Lollipop, also removes the task from recents. System.exit then ends the whole process.
     */
    private void CloseApp(){

        Application.getInstance().releaseAllWakelocks();

        Player.getInstance().stop();
        Player.unbind(getApplicationContext());

        stopService(new Intent(getApplicationContext(), ExoPlayerService.class));

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();

        supportFinishAfterTransition();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }

        System.exit(0);

    }

    private class StreamDataListener implements DataManager.IDataListener<StreamDataObject>{

        @Override
        public void onDataRefresh(String dataName, DataContainer<StreamDataObject> dataObjects) {
            // Only a NEW data state triggers setup, so other refresh states leave the player
            // alone.
            if(DataContainer.DataState.NEW.equals(dataObjects.getDataState())) {
                StreamDataObject sdo = Application.getInstance().getDefaultLiveDataObject();

                initialPlayerSetup();
            }
        }
    }


    /**
     * A interface to allow custom info in the static header field
     */
    public interface HeaderInfoProvider {
        /**
         * @return text for the dynamic header text view
         */
        public String getHeaderText();
    }

    /**
     * Builds a JSON object string from the map, for example a map with Title "News" gives
     * {"Title":"News"}.
     */
    private String StringMapToJSON(Map<String, String> map){
        JSONObject obj = new JSONObject(map);
        return obj.toString();
    }


    /**
     * Called once per icon, for success or error, so every started load counts down. It is
     * synchronized because the decrement may come from several loader threads. With three icons,
     * the counter goes 3, 2, 1, 0, and only the zero step posts tabIconsLoadFinished to the UI
     * thread.
     */
    private synchronized void checkNumberOfTabIcons(){
        numberOfTabIconsToLoad--;
        if(numberOfTabIconsToLoad==0){
            currentylLoadsTabIcons = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tabIconsLoadFinished();
                }
            });
        }
    }
    
    /**
     * Handle given extras
     */
    private String handleExtras(final Bundle extras) {
        // check extras for dialog messages and links
        final String msg = extras.getString("message");
        // A dialog needs both message and title; with either empty, only the tablink is returned.
        final String title = extras.getString("title");
        // In the foreground with a tablink, a decision dialog asks first, and only the positive
        // button opens the tab. Otherwise an info dialog is shown unless the message text equals
        // the one stored last time, so a repeated push text is not shown twice.
        if (!StringUtils.isEmpty(msg) && !StringUtils.isEmpty(title)) {
            // app in foreground and a tablink given: ask before opening the tab
            if (Application.isAppInForeground() && StringUtils.isNotEmpty(extras.getString("tablink"))) { 
                DialogHelper.showDecisionDialog(this, R.style.AlertDialogCustom, title, msg, getString(R.string.alert_button_ok), getString(R.string.alert_button_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    openTab(extras.getString("tablink"));
                                }
                            });
                            break;
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                // check if this push was already shown before
                if (!SettingsHelper.contains(this, getString(R.string.push_last_message)) || !SettingsHelper.getString(this, getString(R.string.push_last_message)).equals(msg)) {
                    DialogHelper.showInfoDialog(this, R.style.AlertDialogCustom, title, msg, null);
                    // remember the last push received
                    SettingsHelper.set(this, getString(R.string.push_last_message), msg);
                }
            }
        }
        // The tablink is returned whether or not a dialog was shown, and is null when the extra is
        // absent.
        return extras.getString("tablink");
    }


    /**
     * Initial player setup
     */
    private void initialPlayerSetup(){
        Log.d(TAG, "initialPlayerSetup: activityStart="+activityStart);
        // If the service is not bound yet or no default live object exists, activityStart stays
        // true, and a later NEW stream refresh tries again.
        if((activityStart && Player.servicebound) && (Application.getInstance().getDefaultLiveDataObject() != null)){
            // Setup is skipped only when the player is playing and an ad is playing at the same
            // time.
            if(!Player.getInstance().isPlaying() || !Player.getInstance().builder().isAdPlaying()) {
                final boolean autoStartStream = SettingsHelper.getBoolean(this, "AUTO_START_STREAM", Boolean.FALSE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The stream is attached on the UI thread. A failed start marks a pending
                        // play on the player, and it is played at once only when the
                        // AUTO_START_STREAM setting is true, which defaults to false.
                        Player.getInstance().setDataObject(MainActivityBase.this, Application.getInstance().getDefaultLiveDataObject());
                        Player.getInstance().registerForStreamError(new OnStreamError() {
                            @Override
                            public void onStreamError(PlayableDataObject dataObject, String errorMessage, Throwable error) {
                                return;
                            }

                            @Override
                            public void onStreamStartFailed(PlayableDataObject dataObject) {
                                Player.getInstance().setPendingPlay();
                            }
                        }, Application.getInstance().getDefaultLiveDataObject());
                        if(autoStartStream) {
                            Player.getInstance().dataObject().play(MainActivityBase.this);
                        }
                    }
                });
            }

            // Cleared once the preconditions held, even if setup was skipped because an ad was
            // playing.
            activityStart = false;
        }
    }

    /**
     * Open a new tablink
     *
     * @param tablink Tab to open
     */
    public abstract void openTab(String tablink);

    /**
     * Animate the tabs on activity start
     * <p/>
     * Nothing will be done by default override this function to activate the animation
     */
    protected void animateTabBar() {
        Log.d(TAG, "animateTabBar: nothing to do");
    }

    /**
     * Check given intent for extras and open
     *
     * @param i Intent to check
     * @return tablink
     */
    protected String checkExtras(Intent i) {
        // Intents relaunched from recents carry their old extras, so they are only logged and no
        // dialog or tab jump repeats.
        if ((i.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            Log.i(TAG, "caught intent from history " + i);
        } else if (i != null && i.getExtras() != null) {
            // handleExtras may already show a dialog; any non-empty tablink is opened here as
            // well.
            String link = handleExtras(i.getExtras());
            if (StringUtils.isEmpty(link)) {
                Log.d(TAG, "no tablink found in extras");
            } else {
                Log.d(TAG, "jump to tab: " + link);
                openTab(link);
            }
        } else {
            Log.d(TAG, "no extras found " + i);
        }
        return null;
    }

    /**
     * DetailsTabFragment close the details view
     */
    public void closeDetails() {
        this.tabManger.closeDetails();
        updateHeader();
    }

    /**
     * Create or update the tabs
     */
    public void createOrUpdateTabs() {

        // Returns while icons are loading; tabIconsLoadFinished performs the rebuild once all
        // callbacks have arrived.
        if(currentylLoadsTabIcons) return;

        // get data
        boolean hadEmptyTabs = (this.tabConfig != null && this.tabConfig.isEmpty());

        // hadEmptyTabs is captured before the config is replaced, so it is true only when an
        // earlier config existed and was empty.
        this.tabConfig = Application.getDataManager().getData("tabconfig", "tabconfig", null, TabConfigDataObject.class);

        // Returns the names of tabs whose icons are not available yet. The rebuilt tab host starts
        // at its first tab, so the tab shown before is selected again.
        String currentTab = tabHost.getCurrentTabTag();
        // The current tab tag is read before rearangeTabs so it can be restored afterwards; a null
        // tag means no tab was shown and nothing is restored.
        List<String> missingImages = DynamicTabHelper.rearangeTabs(this, tabManger, tabHost, tabConfig);
        if (currentTab != null) {
            tabHost.setCurrentTabByTag(currentTab);
        }

        // Missing icons start loading unless this is already the rebuild after loading, which
        // avoids an endless reload of failed icons. Animation runs only when no load starts and
        // the previous config was empty.
        if(!missingImages.isEmpty() && !tabIconsLoadsReported){
            //animate is called after creating all tabs and adding their images so start now the image loading by dispatching
            loadTabIcons(missingImages);
        }else if(hadEmptyTabs){
            animateTabBar();
        }
    }

    /**
     * Forward the result to the current fragment
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // make sure that the current fragment is available
        if (tabManger.getCurrentFragment() instanceof OnActivityResultListener) {
            // The fragment is forwarded only when it implements OnActivityResultListener;
            // otherwise the result ends with the activity.
            tabManger.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        streamDL = new StreamDataListener();
        // Binds again when an earlier activity's onDestroy has unbound the player.
        Player.bind(getApplicationContext());

        // The player is set up right away when the live object is already known; otherwise
        // StreamDataListener retries when stream data arrives.
        StreamDataObject sdo = Application.getInstance().getDefaultLiveDataObject();

        initialPlayerSetup();
    }

    @Override
    public void onDataRefresh(String dataName, final DataContainer<TabConfigDataObject> dataC) {
        // Data callbacks may arrive off the UI thread, so the tab rebuild is posted to it, and
        // only NEW data causes a rebuild.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (DataContainer.DataState.NEW.equals(dataC.getDataState())) {
                    createOrUpdateTabs();
                }
            }
        });
    }

    @Override
    public void onImageLoadError(String name) {
        checkNumberOfTabIcons();
    }

    @Override
    public void onImageLoaded(String name) {
        checkNumberOfTabIcons();
    }

    /**
     * Use this for handling back click in a activity subclass
     *
     * @param keyCode Pressed key code
     * @param event   Key event
     * @return Whether action was consumed
     */
    protected boolean onKeyDownCommon(int keyCode, KeyEvent event) {
        // Back presses are handled in stages. The fragment may consume the press, an open detail
        // view is closed, and otherwise the first press shows a hint and arms the timer. Only a
        // press while the timer is armed reaches CloseApp. Any other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //back button pressed
            boolean consumed = false;

            if (tabManger.getCurrentFragment() instanceof OnBackListener) {
                //allow fragment to consume the event by itself
                consumed = ((OnBackListener) tabManger.getCurrentFragment()).onBackClick();
            }
            if (consumed) {
                return true;
            }

            if (tabManger.inDetailView()) {
                // go from detail to tab fragment
                tabManger.closeDetails();
                consumed = true;
            }

            //first back click only shows a hint, the next one within the timer closes the app
            if(!consumed && !closeAppTimedCheck){
                Toast.makeText(this, "Drücken Sie erneut zurück, um die App zu verlassen", Toast.LENGTH_SHORT).show();
                closeAppTimedCheck = true;

                resetAppCloseCountdownHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeAppTimedCheck = false;
                    }
                }, APP_CLOSE_RESET_TIMER);
                // Marking the hint press consumed keeps CloseApp from running on that same press.
                consumed = true;
            }


            if (!consumed) {
                CloseApp();
            }
            // Returns false only on the closing press, after CloseApp has already run.
            return consumed;
        }
        return false;
    }

    @Override
    public boolean onMessageReceived(RemoteMessage remoteMessage) {
        // Each data entry is copied into a Bundle with the same key, so push payloads use the same
        // message, title and tablink keys as intent extras.
        Log.d(TAG, "onMessageReceived: " + remoteMessage.getData());

        Bundle bundle = new Bundle();
        if (remoteMessage != null && remoteMessage.getData() != null) {
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }

        // The returned tablink is not opened here; a push opens a tab only through the dialog in
        // handleExtras.
        handleExtras(bundle);

        // Always reports the message as handled.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each registration made in onResume is undone here, so receivers and data listeners exist
        // only while the activity is in the foreground. unregisterReceiver throws if the receiver
        // was not registered, so this relies on onResume having run first.
        unregisterReceiver(Application.getConnectionHelper());
        NetworkConnectionHelper.removeListener(this);
        KonsoleFirebaseMessagingService.removeListener(this);

        Application.getInstance().onActivityInBackground();

        Application.getDataManager().unregisterForData(this, "tabconfig");
        Application.getDataManager().unregisterForData(streamDL, "stream");
    }


    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(Application.getConnectionHelper(), Application.getConnectionIntentFilter());
        NetworkConnectionHelper.addListener(this);
        KonsoleFirebaseMessagingService.addListener(this);

        Application.getInstance().onActivityInForeground();

        Application.getDataManager().registerForData(this, "tabconfig", true);
        // Both data listeners are registered after the foreground state is reported, with the same
        // data names that onPause unregisters.
        Application.getDataManager().registerForData(streamDL, "stream", true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onTabChanged(String tabId) {

        TabConfigDataObject config = null;
        // Finds the config whose tag matches the selected tab; an unknown tag leaves config null,
        // and then only the header is updated.
        for(TabConfigDataObject tco : tabConfig){
            if(tco.getTag().equals(tabId)){
                config = tco;
                break;
            }
        }

        if(config != null){
            if (tabManger.getCurrentFragment() instanceof DynamicTabHelper.IDynamicFragmentConfig) {

                String setFragmentConfig = config.getDataType();

                // For a German locale, a non-empty K4 other than "false" replaces the data type;
                // the string "false" counts as unset here and below.
                if (StringUtils.equalsIgnoreCase(Locale.getDefault().getLanguage(), Locale.GERMAN.getLanguage()) && StringUtils.isNotEmpty(config.getK4()) && !StringUtils.equalsIgnoreCase(config.getK4(), "false")) {
                    setFragmentConfig = config.getK4();
                }

                // Webview tabs get a JSON config. Title is the first usable value in this order:
                // Header2 (German only), Header, TitleDE (German only) and Title. For example,
                // with a non-German locale, an empty Header and a Title of "News", Title is "News"
                // and URL is the data type.
                if(StringUtils.equalsIgnoreCase(config.getViewType(), "webview")){
                    Map<String, String> config_webview = new HashMap<>();
                    if(StringUtils.equalsIgnoreCase(Locale.getDefault().getLanguage(), Locale.GERMAN.getLanguage()) && (StringUtils.isNotEmpty(config.getHeader2()) && !StringUtils.equalsIgnoreCase(config.getHeader2(), "false"))){
                        config_webview.put("Title", config.getHeader2());
                    }else if((StringUtils.isNotEmpty(config.getHeader()) && !StringUtils.equalsIgnoreCase(config.getHeader(), "false"))){
                        config_webview.put("Title", config.getHeader());
                    }else if(StringUtils.equalsIgnoreCase(Locale.getDefault().getLanguage(), Locale.GERMAN.getLanguage()) && (StringUtils.isNotEmpty(config.getTitleDE()) && !StringUtils.equalsIgnoreCase(config.getTitleDE(), "false"))){
                        config_webview.put("Title", config.getTitleDE());
                    }else if((StringUtils.isNotEmpty(config.getTitle()) && !StringUtils.equalsIgnoreCase(config.getTitle(), "false"))){
                        config_webview.put("Title", config.getTitle());
                    }

                    // ReloadEveryView and HideNavigation are added only when the config reports
                    // having them, so absent keys are left out of the JSON.
                    if(config.hasReloadEveryView()){
                        config_webview.put("ReloadEveryView", config.getReloadEveryView());
                    }

                    if(config.hasHideNavigation()){
                        config_webview.put("HideNavigation", config.getHideNavigation());
                    }

                    if (StringUtils.equalsIgnoreCase(Locale.getDefault().getLanguage(), Locale.GERMAN.getLanguage()) && StringUtils.isNotEmpty(config.getK4()) && !StringUtils.equalsIgnoreCase(config.getK4(), "false")) {
                        config_webview.put("URL", config.getK4());
                    } else {
                        config_webview.put("URL", config.getDataType());
                    }

                    setFragmentConfig = StringMapToJSON(config_webview);
                }else if(StringUtils.isNotBlank(config.getTitle())){
                    setFragmentConfig = config.getTitle();
                }


                ((DynamicTabHelper.IDynamicFragmentConfig) tabManger.getCurrentFragment()).setFragmentConfig(setFragmentConfig);

            }

            // Tracking uses the tab tag and happens for every known tab, whether or not the
            // fragment takes a config.
            Application.getTrackingHelper().track(this, config.getTag());
        }

        updateHeader();

    }

    /**
     * Update push settings
     */
    public void pushNotification() {
        // Sends the stored PUSH_ENABLED setting, read from the application context, as the current
        // push status.
        FCMRegistrationIdSender.setPushNotificationStatus(this, SettingsHelper.getBoolean(getApplicationContext(), "PUSH_ENABLED"));
    }

    /**
     * Set the tab to display
     *
     * @param label Name of the tab to display
     */
    public void selectTab(String label) {
        Log.d(TAG, "select tab: " + label);
        // Switching tabs goes through the manager, which is expected to reach onTabChanged through
        // the tab host listener.
        this.tabManger.changeTab(label);
    }

    /**
     * Launch the details part of TabsAndDetailsManager
     *
     * @param position Position of the entry to show
     * @param data     Data passed to the details fragment
     */
    public void showDetails(int position, BaseDataObject data) {
        // The header is refreshed after the manager has changed the current fragment, since its
        // text comes from that fragment.
        this.tabManger.showDetails(position, data);
        updateHeader();
    }

    /**
     * Start loading the given tab icons
     */
    protected void loadTabIcons(final List<String> tabNames){
        //load configured images
        numberOfTabIconsToLoad = tabNames.size();
        // Counter and flag are set before any thread starts, so an early callback cannot see a
        // stale count.
        currentylLoadsTabIcons = true;
        for (String dataType : tabNames) {
            // Each icon gets its own thread; ImageLoader reports back to this activity through
            // onImageLoaded or onImageLoadError.
            new Thread(new ImageLoader(this, dataType, false, this)).start();
        }
    }

    /**
     * Called when all tab icons are loaded
     */
    protected void tabIconsLoadFinished(){
        // On this pass the loaded icons are available; a tab whose icon failed keeps the fallback
        // icon of rearangeTabs, and the next tabconfig update tries again.
        tabIconsLoadsReported = true;
        // A tab whose icon failed keeps the fallback icon from rearangeTabs, and the flag is
        // cleared so the next tabconfig update tries again.
        createOrUpdateTabs(); // now all images are availible and this function can show all tabs correctly with the images
        tabIconsLoadsReported = false;
    }
    
    /**
     * Update the header
     */
    public void updateHeader() {
        if (this.header != null) {
            // The header is shown only when the current fragment implements HeaderInfoProvider and
            // a text view exists; otherwise it is hidden.
            if (this.headerText != null && tabManger.getCurrentFragment() instanceof HeaderInfoProvider) {
                headerText.setText(((HeaderInfoProvider) tabManger.getCurrentFragment()).getHeaderText());
                this.header.setVisibility(View.VISIBLE);
            } else {
               this.header.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hide header
     *
     * @param hide hide true or false
     */
    public void hideHeader(boolean hide) {
        if (this.header != null) {
            if (hide) {
                this.header.setVisibility(View.GONE);
            } else {
                this.header.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void networkAvailable() {
        Log.i(TAG, "networkAvailable");

        // Only a playing or preparing live stream is checked; other playback continues on the URL
        // it has.
        if(Player.getInstance().isPlaying()||Player.getInstance().isPreparing()) {
            if(Player.getInstance().dataObject().type()== StreamType.LIVE){
                String url = Application.getInstance().getStreamURLDependingOnConnectivity((StreamDataObject) Player.getInstance().dataObject());
                String currentURL = Player.getInstance().getService().getCurrentMediaInfos().getUrl();

                // restart the stream when the connectivity dependent URL changed
                if(!StringUtils.equalsIgnoreCase(url.split("\\?")[0], currentURL.split("\\?")[0])){
                    Player.getInstance().stop();
                    Player.getInstance().play();
                }
            }
        }

        Log.d(TAG, "ConnectionState: "+NetworkConnectionHelper.checkState(this.getApplicationContext()));
    }

    @Override
    public void networkUnavailable() {
        // inform the user that the connection is lost
        DialogHelper.showInfoDialog(MainActivityBase.this, R.style.AlertDialogCustom, getString(R.string.alert_title_no_connection), getString(R.string.alert_message_no_connection), null);
    }
}
