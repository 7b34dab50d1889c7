/*
 * Sets up and holds the app's process-wide services: onCreate builds the data manager, resource,
 * tracking and connection helpers and the DAB player, stores them in static fields, and static
 * getters return them later. Live-stream metadata is polled in a loop where
 * updateStreamInfoHandler starts an UpdateStreamsInfoTask, whose listener updates the player and
 * media notification and queues the next poll. Activities report foreground and background so
 * config updates start and stop, and new config data can trigger push registration. Wake locks,
 * kept per tag, and one Wi-Fi lock are tracked here, and subclasses supply the Firebase, push,
 * resource and module-name hooks.
 */
package com.pelrivo.android.paloma.library;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.multidex.MultiDexApplication;

import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.library.util.DataHelper;
import com.pelrivo.android.library.util.DefaultSettingsHelper;
import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.library.util.NetworkConnectionHelper;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.library.util.Util;
import com.pelrivo.android.paloma.library.data.task.UpdateStreamsInfoTask;
import com.pelrivo.android.paloma.library.mediaplayer.DAB.DABPlayer;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.notification.MediaNotification;
import com.pelrivo.android.paloma.library.mediaplayer.state.StreamType;
import com.pelrivo.android.paloma.library.podcast.ZPreferences;
import com.pelrivo.android.paloma.library.util.Internet;
import com.pelrivo.android.paloma.library.util.ResourceHelper;
import com.pelrivo.android.paloma.library.util.TrackingHelper;
import com.pelrivo.media.library.service.ExoPlayerService;
import com.soltebex.SolteBexFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.apache.commons.lang.StringUtils;

/**
 * Receives config refreshes as an IDataListener, but only between onActivityInForeground and
 * onActivityInBackground, which register and unregister it.
 */
public abstract class Application extends MultiDexApplication implements DataManager.IDataListener<ConfigDataObject> {

	/**
	 * Also used as the tag of the Wi-Fi lock created in acquireWifilock.
	 */
	private static final String TAG = Application.class.getSimpleName();
	
	/**
	 * Matched case-insensitively against getModuleName() by isPaloma, isDefjay and isDiggaFM.
	 */
	public static final String APP_MODULE_PALOMA = "paloma";
	public static final String APP_MODULE_DEFJAY = "defjay";
	public static final String APP_MODULE_DIGGAFM = "diggafm";

	/**
	 * Settings key under which getRMSIListenerId persists the generated listener id.
	 */
	private static final String RMSI_AD_LISTENER_ID = "RMSI_LISTENER_ID";

	/**
	 * All of these statics are null until onCreate assigns them, and the getters below return them
	 * unchanged.
	 */
	private static Application theInstance = null;
	private static DataManager dataManager = null;
	private static ResourceHelper resourceHelper = null;
	private static TrackingHelper trackingHelper = null;
	private static NetworkConnectionHelper connectionHelper;
	private static IntentFilter connectionIntentFilter;
	private static String currentBaseDataUrl = null;
	/**
	 * Read by the stream-info poll: while true, the playlist is fetched whether or not anything is
	 * playing.
	 */
	private static boolean appIsInForeground = false;
	/**
	 * Lets one playlist result update metadata even while the player is playing; the listener
	 * clears it after that pass.
	 */
	private static boolean urgentStreamInfoUpdateRequired = false;
	public static DABPlayer dabplayer;

	/**
	 * Id of the low-importance stream channel registered in createNotificationChannel.
	 */
	public static final String PUSH_STREAM_CHANNEL_ID = "10001";

	private PowerManager pm;
	private KeyguardManager.KeyguardLock keyguardLock;
	private WifiManager.WifiLock mWifiLock = null;
	/**
	 * Mode passed when the single Wi-Fi lock is first created.
	 */
	private int wifiLockMode = WifiManager.WIFI_MODE_FULL;
	private WifiManager wm;
	/**
	 * At most one wake lock per tag; acquireWakelock replaces any earlier lock stored under the
	 * same tag.
	 */
	private HashMap<String,PowerManager.WakeLock> mapWakelock = new HashMap<String,PowerManager.WakeLock>();


	/**
	 * this value is only needed on application level! It will NOT be stored to preferences!
	 */
	private String RMSISessionId = "";
	
	/**
	 * Cache filled by getDefaultLiveDataObject from the first non-null lookup.
	 */
	private static StreamDataObject defaultStreamDataObject;

	@Override
	public void onCreate() {
		Log.v(TAG, "onCreate");
		super.onCreate();
		Log.logOnOff = false;

		// Set early because code later in onCreate, such as createNotificationChannel, calls
		// getInstance().
		theInstance = this;

		try {
			// On NameNotFoundException only the message is logged and Util gets no version.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			Util.setAppVersion(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			android.util.Log.e(TAG, e.getMessage());
		}

		// Built before updateDataConfig and the config_pushurl lookup below, which both need it.
		dataManager = new DataManager(getApplicationContext(), LibConstants.DATA_CONFIG_FILE);
		resourceHelper = getResourceHelperInternal();

		SolteBexFactory.initialize(this, getString(R.string.soltebex_app_id));

		// Listens for connectivity-change broadcasts; handed out by getConnectionIntentFilter.
		connectionIntentFilter = new IntentFilter();
		connectionIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		connectionHelper = new NetworkConnectionHelper();
		trackingHelper = new TrackingHelper(this);
		// Must be assigned before loadDABInfo, which does nothing while dabplayer is null.
		dabplayer = new DABPlayer(this);
		loadDABInfo();

		initFirebase();
		setNameSpaceForUploadService();
		
		// Default settings are checked before the APP_VERSION setting is read a few lines below.
		DefaultSettingsHelper.checkDefaultSettings(getApplicationContext(), LibConstants.SETTINGS_CONFIG_FILE);
		createNotificationChannel(getApplicationContext());
		// Sets the data URL before dataManager.getData is called for the push config.
		updateDataConfig();

		// If the stored APP_VERSION is below 28, the saved REGISTRATION_ID is cleared, once.
		if(SettingsHelper.getInteger(this, "APP_VERSION")<28){
			SettingsHelper.set(this, "REGISTRATION_ID", "");
			SettingsHelper.set(this, "APP_VERSION", 28);
		}

		// Push registration depends on entry k2 of config_pushurl; onDataRefresh repeats this
		// lookup whenever new config arrives.
		DataContainer<ConfigDataObject> dataContainer = dataManager.getData("config", "config_pushurl", null, ConfigDataObject.class);
		String pushConfig = DataHelper.getSingleData(
				dataContainer, "k2", null);

		if (!StringUtils.isEmpty(pushConfig)) { // only register for push if there is push config data
			checkFCMRegistration();
		}

		// Binds the player last, once data, DAB and notification channels are ready.
		Player.bind(getApplicationContext());
	}

	@Override
	public void onTerminate() {
		// Teardown runs in reverse dependency order: data connections closed, playback stopped and
		// unbound, ExoPlayerService stopped, and getInstance() returns null afterwards.
		super.onTerminate();
		dataManager.closeConnections();
		Player.getInstance().stop();
		Player.unbind(getApplicationContext());
		stopService(new Intent(this,ExoPlayerService.class));
		theInstance = null;
	}

	@Override
	public void onDataRefresh(String name, DataContainer<ConfigDataObject> result) {
		if ("config".equals(name)) {
			if (DataContainer.DataState.NEW.equals(result.getDataState())) {
				DataContainer<ConfigDataObject> dataContainer = dataManager.getData("config", "config_pushurl", null, ConfigDataObject.class);
				String pushConfig = DataHelper.getSingleData(
						dataContainer, "k2", null);
				if (StringUtils.isNotEmpty(pushConfig)) {
					// Registration is posted to sendRegistrationIdHandler rather than called here,
					// so it runs on that handler's looper thread.
					sendRegistrationIdHandler.sendEmptyMessage(0);
				}
				Log.d(TAG, "loaded new config data");
			}

		}
	}

	/**
	 * Any message triggers checkFCMRegistration; the message content is ignored.
	 */
	private Handler sendRegistrationIdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "send registration");
			checkFCMRegistration();
		}
	};

	/**
	 * Message 1 drives the poll: it fetches the playlist if the app is in the foreground, or if
	 * audio or an ad plays on a LIVE stream; otherwise it just re-posts message 1 after
	 * STREAM_INFO_REFRESH (15000 ms).
	 */
	private Handler updateStreamInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(appIsInForeground || ((Player.getInstance().isPlaying() || Player.getInstance().builder().isAdPlaying())
					&& Player.getInstance().dataObject().type() == StreamType.LIVE)){
				android.util.Log.d(TAG, "load playlist");
				UpdateStreamsInfoTask updateStreamsInfoTask = new UpdateStreamsInfoTask(getString(R.string.playlistUrl), onStreamInfoUpdatedListener);
				updateStreamsInfoTask.execute();
			} else {
				updateStreamInfoHandler.sendEmptyMessageDelayed(1, LibConstants.STREAM_INFO_REFRESH);
			}
		};
	};

	/**
	 * Ends every call by queuing the next poll, so the loop continues after each fetch this
	 * listener receives.
	 */
	UpdateStreamsInfoTask.OnStreamInfoUpdatedListener onStreamInfoUpdatedListener = new UpdateStreamsInfoTask.OnStreamInfoUpdatedListener(){

		@Override
		public void onPlaylistLoaded(Map<String, UpdateStreamsInfoTask.PlaylistEntry> map) {
			PlayableDataObject playableDataObject = Player.getInstance().dataObject();

			// Metadata is applied only when nothing is playing or an urgent update was requested.
			if(!Player.getInstance().isPlaying() || urgentStreamInfoUpdateRequired){
				if (playableDataObject != null && playableDataObject.type() == StreamType.LIVE && map != null) {

					if(map.containsKey(playableDataObject.getKey())) {
						UpdateStreamsInfoTask.PlaylistEntry playlistEntry = map.get(playableDataObject.getKey());

						// Title, artist or cover differing is enough to copy all three from the
						// playlist entry.
						if (playlistEntry != null && (!playlistEntry.title.equals(playableDataObject.getTitle())
								|| !playlistEntry.artist.equals(playableDataObject.getSubTitle()) || !playlistEntry.coverURL.equals(playableDataObject.getCover()))) {
							playableDataObject.setTitle(playlistEntry.title);
							playableDataObject.setSubTitle(playlistEntry.artist);
							playableDataObject.setCover(playlistEntry.coverURL);

							Player.getInstance().setDataObject(getApplicationContext(), playableDataObject);
							MediaNotification.getInstance().setContentTitle(playableDataObject.getTitle());
							MediaNotification.getInstance().setContentText(playableDataObject.getSubTitle());
							MediaNotification.getInstance().update();
							// A cover of "null" in any case counts as missing, so the stream icon
							// resource is used instead of a URL.
							if (!StringUtils.isEmpty(playableDataObject.getCover()) && !StringUtils.equalsIgnoreCase("null", playableDataObject.getCover())) {
								Player.notification().setLargeIconURL(playableDataObject.getCover());
							} else {
								Player.notification().setLargeIconID(playableDataObject.getPlayerStreamIcon());
							}
						}
					}
				}
				if(urgentStreamInfoUpdateRequired) {
					urgentStreamInfoUpdateRequired = false;
				}
			}
			updateStreamInfoHandler.sendEmptyMessageDelayed(1, LibConstants.STREAM_INFO_REFRESH);

		}
	};

	/**
	 * Called once from onCreate, before settings defaults and notification channels.
	 */
	protected abstract void initFirebase();

	/**
	 * Called from onCreate when push config exists and again from sendRegistrationIdHandler after
	 * new config.
	 */
	protected abstract void checkFCMRegistration();

	/**
	 * Called once from onCreate, right after initFirebase.
	 */
	protected abstract void setNameSpaceForUploadService();

    /**
     * A null module name matches none of the three modules.
     */
    public boolean isPaloma() {
        return StringUtils.equalsIgnoreCase(APP_MODULE_PALOMA, getModuleName());
    }

    public boolean isDiggaFM() {
        return StringUtils.equalsIgnoreCase(APP_MODULE_DIGGAFM, getModuleName());
    }

    public boolean isDefjay() {
        return StringUtils.equalsIgnoreCase(APP_MODULE_DEFJAY, getModuleName());
    }
    
	/**
	 * Starts updates before registering, so the registration with true can receive fresh config.
	 */
	public void onActivityInForeground() {
		appIsInForeground = true;
		getDataManager().startUpdates();
		getDataManager().registerForData(this, "config", true);
	}

	/**
	 * Reverses onActivityInForeground: unregisters first, then stops updates.
	 */
	public void onActivityInBackground() {
		appIsInForeground = false;
		getDataManager().unregisterForData(this, "config");
		getDataManager().stopUpdates();
	}

	public static IntentFilter getConnectionIntentFilter() {
		return connectionIntentFilter;
	}

	public static NetworkConnectionHelper getConnectionHelper() {
		return connectionHelper;
	}

	public static Application getInstance() {
		return theInstance;
	}

	public static DataManager getDataManager() {
		Log.v(TAG, "getDataManager(" + dataManager + ")");
		return dataManager;
	}

	public static ResourceHelper getResourceHelper() {
		Log.v(TAG, "getResourceHelper(" + resourceHelper + ")");
		return resourceHelper;
	}

	public static TrackingHelper getTrackingHelper() {
		Log.v(TAG, "getTrackingHelper(" + trackingHelper + ")");
		return trackingHelper;
	}

	/**
	 * Null until updateDataConfig runs in onCreate.
	 */
	public static String getCurrentBaseUrl(){
		Log.v(TAG, "getCurrentBaseUrl(" + currentBaseDataUrl + ")");
		return currentBaseDataUrl;
	}

	/**
	 * True on Wi-Fi; otherwise only when downloadAudioOnlyOnWLan is false. The setting defaults to
	 * true, so on mobile data with the key unset, downloads are refused.
	 */
	public static boolean canDownload() {
		return Internet.isConnectedViaWiFi(getInstance())
				|| !new ZPreferences(Application.getInstance()).getBoolean(
				getInstance().getResources().getString(
						R.string.setting_key_downloadAudioOnlyOnWLan),
				true);
	}

	/**
	 * Registers two channels: the stream channel "10001" with low importance, no badge and public
	 * lock-screen visibility, and the push channel from resources with default importance and a
	 * badge. getInstance() must already be set.
	 */
	public static void createNotificationChannel(Context context){
	// Create the NotificationChannel, but only on API 26+ because
	// the NotificationChannel class is new and not in the support library

	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
		NotificationChannel channel = new NotificationChannel(PUSH_STREAM_CHANNEL_ID, context.getString(R.string.stream_channel_name), NotificationManager.IMPORTANCE_LOW);

		channel.setShowBadge(false);
		channel.setBypassDnd(false);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		channel.setDescription(context.getString(R.string.stream_channel_description));

		// Create the notification channel
		NotificationChannel channel2 = new NotificationChannel(getInstance().getString(R.string.default_notification_push_channel_id), context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
		channel2.setShowBadge(true);
		channel2.setDescription(context.getString(R.string.push_channel_description));
		// Get a reference to the NotificationManager to create the channel
		// and also register (create) the channel with the NotificationManager
		if (notificationManager != null) {
			notificationManager.createNotificationChannel(channel);
			notificationManager.createNotificationChannel(channel2);
		}
	}
}

	/**
	 * Hex of a random long without padding, so 1 to 16 characters: 255 gives "ff", and any
	 * negative value gives 16 digits.
	 */
	private String generateRMSISessionID() {
		long n = new Random().nextLong();
		return Long.toHexString(n);
	}

	/**
	 * This class assigns currentBaseDataUrl nowhere else, so the data URL becomes
	 * fallback_data_url.
	 */
	private void updateDataConfig() {
		if (StringUtils.isBlank(currentBaseDataUrl)) {
			currentBaseDataUrl = getString(R.string.fallback_data_url);
		}
		dataManager.setDataUrl(currentBaseDataUrl);
	}

	public static boolean isAppInForeground() {
		return appIsInForeground;
	}

	/**
	 * Sets the flag before posting the poll so the resulting playlist overrides the playing item;
	 * if the poll's conditions fail, the flag stays set until a later fetch.
	 */
	public void needUrgentStreamUpdate() {
			urgentStreamInfoUpdateRequired = true;
			updateStreamInfoNow();
	}
	
	@SuppressWarnings({ "rawtypes", "unused" })
	private void serviceCheck() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(100)) {
			if (service.service.getPackageName().equals(getPackageName())) {
				Log.i(TAG, "Running Service :: " + service.service.getClassName() +"[" + service.service.getPackageName() +"]");
				if(service.foreground){
					Log.w(TAG, "Running as Foreground Service :: " + service.service.getClassName());
				}
			}
		}
	}

	/**
	 * Fetched from the system on first use and cached.
	 */
	private PowerManager getPowerManager() {
		if (pm == null)
			pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		return pm;
	}

	private WifiManager getWifiManager() {
		if (wm == null)
			wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		return wm;
	}

	protected abstract ResourceHelper getResourceHelperInternal();

	/**
	 * The new lock is acquired before any older lock under the same tag is released. The CPU stays
	 * held throughout, and afterwards exactly one lock is stored for the tag.
	 */
	public void acquireWakelock(final String wakelockTag) {
		PowerManager.WakeLock wakeLock = getPowerManager().newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakelockTag);
		wakeLock.acquire();
		releaseWakelock(wakelockTag);
		mapWakelock.put(wakelockTag,wakeLock);
	}

	/**
	 * Releases only a held lock, but removes the entry either way; an unknown tag does nothing.
	 */
	public void releaseWakelock(final String wakelockTag) {

		if(hasWakelock(wakelockTag)){
			if(wakelockActive(wakelockTag)){
				PowerManager.WakeLock wakeLock = mapWakelock.get(wakelockTag);
				if(wakeLock!=null)
					wakeLock.release();
			}
			mapWakelock.remove(wakelockTag);
		}
	}

	public boolean hasWakelock(final String wakelockTag) {
		return mapWakelock.containsKey(wakelockTag);
		
	}
	
	/**
	 * False for tags that were never stored or were already removed.
	 */
	public boolean wakelockActive(final String wakelockTag) {
		if(hasWakelock(wakelockTag)){
			return mapWakelock.get(wakelockTag).isHeld();
		} else {
			return false;
		}
	}

	/**
	 * Only held locks are released and removed; entries whose lock is not held stay in the map.
	 * The Wi-Fi lock is released as well.
	 */
	public void releaseAllWakelocks() {
		// remove through the iterator so held locks can be dropped while iterating
		Iterator<Map.Entry<String, PowerManager.WakeLock>> iterator = mapWakelock.entrySet().iterator();
		while(iterator.hasNext()){
			PowerManager.WakeLock wakeLock = iterator.next().getValue();
			if(wakeLock.isHeld()){
				wakeLock.release();
				iterator.remove();
			}
		}
		releaseWifilock();
	}

	/**
	 * One Wi-Fi lock, created lazily; the isHeld check keeps repeated calls from acquiring it more
	 * than once.
	 */
	public void acquireWifilock(String tag) {
		if (mWifiLock == null)
			mWifiLock = getWifiManager().createWifiLock(wifiLockMode, TAG);
		if (!mWifiLock.isHeld())
			mWifiLock.acquire();
	}

	/**
	 * Does nothing if the lock was never created or is not held.
	 */
	public void releaseWifilock() {
		if (mWifiLock != null && mWifiLock.isHeld())
			mWifiLock.release();
	}
	
	/**
	 * Drops any pending poll first so the immediate one does not run alongside a queued one.
	 */
	public void updateStreamInfoNow() {
		updateStreamInfoHandler.removeMessages(1);
		updateStreamInfoHandler.sendEmptyMessage(1);
	}

	/**
	 * Creates a throwaway EGL display, 64x64 pbuffer and GLES 1 context only to read
	 * GL_MAX_TEXTURE_SIZE. The context must be current before glGetIntegerv. The result is a
	 * one-element array.
	 */
	public static int[] getMaxTextureSize() {
		// Get EGL Display
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		// Initialise
		int[] version = new int[2];
		egl.eglInitialize(display, version);

		// Create a dummy config list (used to create PbufferSurface)
		int configAttributes[] = { EGL10.EGL_COLOR_BUFFER_TYPE,
				EGL10.EGL_RGB_BUFFER, EGL10.EGL_LEVEL, 0,
				EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE };
		EGLConfig[] configurations = new EGLConfig[1];
		int[] configurationsNumber = new int[1];
		egl.eglChooseConfig(display, configAttributes, configurations, 1,
				configurationsNumber);

		// Create surface definition
		EGLSurface eglSurface = egl.eglCreatePbufferSurface(display,
				configurations[0], new int[] { EGL10.EGL_WIDTH, 64,
						EGL10.EGL_HEIGHT, 64, EGL10.EGL_NONE });

		// Create GLES 1 context
		int[] attr_list = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE };
		EGLContext context2 = egl.eglCreateContext(display, configurations[0],
				EGL10.EGL_NO_CONTEXT, attr_list);

		// Attach the resource
		egl.eglMakeCurrent(display, eglSurface, eglSurface, context2);

		// Query the maximum texture size
		int[] maxTextureSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

		// Reset EGL
		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroySurface(display, eglSurface);
		egl.eglDestroyContext(display, context2);
		egl.eglTerminate(display);

		return maxTextureSize;
	}

	/**
	 * Writes a default only where the key is absent, so existing user choices are kept.
	 */
	private void initializeSettings() {
		if(!SettingsHelper.contains(getApplicationContext(), "AUTO_START_STREAM")){
			SettingsHelper.set(getApplicationContext(), "AUTO_START_STREAM", false);
		}
		if(!SettingsHelper.contains(getApplicationContext(), "PUSH_ENABLED")) {
			SettingsHelper.set(getApplicationContext(), "PUSH_ENABLED", true);
		}
		if(!SettingsHelper.contains(getApplicationContext(), "STREAM_ALWAYS_IN_HQ")) {
			SettingsHelper.set(getApplicationContext(), "STREAM_ALWAYS_IN_HQ", false);
		}
		if(!SettingsHelper.contains(getApplicationContext(), "ENABLE_TRACKING")) {
			SettingsHelper.set(getApplicationContext(), "ENABLE_TRACKING", true);
		}
	}

	/**
	 * Generated once per process on first call and kept only in memory.
	 */
	public String getRMSISessionId() {
		if(StringUtils.isEmpty(RMSISessionId)){
			RMSISessionId = generateRMSISessionID();
		}
		return RMSISessionId;
	}
	
	/**
	 * A null lookup is not cached, so the next call tries the data manager again.
	 */
	public StreamDataObject getDefaultLiveDataObject() {
		if (defaultStreamDataObject == null) {
			StreamDataObject streamData = dataManager.getSingleData("stream", "livestream_url", null, StreamDataObject.class);
			if(streamData!=null) {
				defaultStreamDataObject = streamData;
			}
		}
		return defaultStreamDataObject;
	}

	public String getRMSIListenerId() {
		// Load the listener credential from the settings store
		String listenerId = SettingsHelper.getString(getApplicationContext(), RMSI_AD_LISTENER_ID);

		// Check if we found a saved ID
		if (StringUtils.isEmpty(listenerId)) {
			// If none was found, create a new one, and save it in the settings
			// store
			listenerId = UUID.randomUUID().toString().replace("-", "");
			SettingsHelper.set(getApplicationContext(), RMSI_AD_LISTENER_ID, listenerId);
		}

		return listenerId;
	}
	
	/**
	 * Runs only on supported hardware: stops any timed scan, loads frequency blocks and the
	 * default channel, and rescans only when a headset is plugged in.
	 */
	protected void loadDABInfo() {
		if (dabplayer != null) {
			if (dabplayer.isSupported()) {
				dabplayer.stopScanWithTimer();
				String[] frequencies = dabFrequencies();
				int[] dabFrequencies = new int[frequencies.length];
				for (int i = 0; i < frequencies.length; i++) {
					try {
						// Integer.decode accepts decimal, 0x hex and leading-zero octal, so "0x1F"
						// gives 31; an entry that fails to parse is logged and left as 0.
						dabFrequencies[i] = Integer.decode(frequencies[i]);
					} catch (NumberFormatException e) {
						Log.w(TAG, "loadDABInfo: ", e);
					}
				}
				dabplayer.setDefaultBlocks(dabFrequencies);
				dabplayer.setDefaultChannelId(dabDefaultChannelId());
				if (dabplayer.isHeadSetPlugged()) {
					dabplayer.scanWithTimer();
				}
			}
		}
	}

	/**
	 * Overridable source of the default DAB channel passed to the player.
	 */
	protected int dabDefaultChannelId() {
		return getResources().getInteger(R.integer.dab_channelId);
	}

	/**
	 * Overridable source of the frequency strings parsed in loadDABInfo.
	 */
	protected String[] dabFrequencies() {
		return getResources().getStringArray(R.array.DAB_frequencyBlock);
	}

	public static DABPlayer getDABPlayer() {
		return dabplayer;
	}

	/**
	 * depending on connection type and stream configuration
	 * returns either the configured hiqh quality or low quality stream url
	 */
	public String getStreamURLDependingOnConnectivity(StreamDataObject streamData) {
		// If either URL is empty, the other is returned. With both set, HQ is chosen on Wi-Fi or
		// when STREAM_ALWAYS_IN_HQ is true, its default when unset. Example: both URLs, mobile
		// data, setting false gives LQ.
		if(StringUtils.isEmpty(streamData.getMP3HqUrl())){
			return streamData.getMP3LqUrl();
		} else if(StringUtils.isEmpty(streamData.getMP3LqUrl())){
			return streamData.getMP3HqUrl();
		} else if(NetworkConnectionHelper.isConnectedViaWiFi(getApplicationContext())){
			return streamData.getMP3HqUrl();
		} else if(SettingsHelper.getBoolean(getApplicationContext(), "STREAM_ALWAYS_IN_HQ", Boolean.TRUE)){
			return streamData.getMP3HqUrl();
		} else {
			return streamData.getMP3LqUrl();
		}
	}

	/**
	 * Compared against the APP_MODULE constants by isPaloma, isDefjay and isDiggaFM.
	 */
	protected abstract String getModuleName();
}
