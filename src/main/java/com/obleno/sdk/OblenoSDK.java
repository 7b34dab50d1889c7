package com.obleno.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.obleno.sdk.core.AdEventDispatcher;
import com.obleno.sdk.csapi.AdsLoader;
import com.obleno.sdk.csapi.request.PodcastAdLoader;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Entry point of the SDK: the shared ads loader, the ad server and the thread pool for network calls.
 */
public final class OblenoSDK {
	private static final String INTERNAL_VERSION = "1.0.0";

	/**
	 * Runs tracking and URL calls off the main thread, on daemon threads of the highest priority.
	 */
	public static final ExecutorService OBLENO_MAX_PRIORITY_POOL_EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "OblenoPool");
			thread.setDaemon(true);
			thread.setPriority(Thread.MAX_PRIORITY);
			return thread;
		}
	});

	private static final OblenoSDKServer oblenoServer = new OblenoSDKServer();
	private static Context appContext;
	private static AdsLoader adsLoader;

	private OblenoSDK() {
	}

	/**
	 * Sets the SDK up once: keeps the application context and creates the shared ads loader. Later
	 * calls change nothing.
	 */
	public static synchronized void init(Context context) {
		if (adsLoader == null) {
			appContext = context.getApplicationContext();
			adsLoader = new PodcastAdLoader(appContext, new AdEventDispatcher());
		}
	}

	/**
	 * Returns null until {@link #init(Context)} has run.
	 */
	public static AdsLoader getAdsLoader() {
		return adsLoader;
	}

	public static OblenoSDKServer getOblenoServer() {
		return oblenoServer;
	}

	public static String getInternalVersion() {
		return INTERNAL_VERSION;
	}

	/**
	 * An ad request URL needs no more than it has.
	 */
	public static String decorateURL(String url) {
		return url;
	}

	/**
	 * Asks for live reporting of the listening session when the configuration enables it.
	 */
	public static String decorateURL(String url, OblenoPlaybackSessionConfiguration configuration) {
		if (configuration == null || !configuration.enableLiveReporting) {
			return decorateURL(url);
		}
		return decorateURL(url + (url.contains("?") ? "&" : "?") + "reporting=true");
	}

	public static boolean isAppOnForeground() {
		if (appContext == null) {
			return false;
		}
		ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == Process.myPid()) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
