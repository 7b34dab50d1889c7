/*
 * Registers a NetworkConnectionHelper for connectivity-change broadcasts and adds a listener
 * through Internet. Three broadcasts follow: one with Robolectric's default active network, one
 * with none, and one after the listener is removed through NetworkConnectionHelper.
 */
package com.pelrivo.android.library.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pelrivo.android.paloma.library.util.Internet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkConnectionHelperTest {

	/**
	 * Each callback is recorded in the order it arrives.
	 */
	private final List<String> heard = new ArrayList<String>();

	private final Internet.NetworkStateReceiverListener playerView = new Internet.NetworkStateReceiverListener() {
		@Override
		public void networkAvailable() {
			heard.add("available");
		}

		@Override
		public void networkUnavailable() {
			heard.add("unavailable");
		}
	};

	/**
	 * The app registers NetworkConnectionHelper as its receiver; the player views listen through
	 * Internet. Both must hear each change.
	 */
	@Test
	public void theRegisteredReceiverTellsTheInternetListeners() {
		Context context = RuntimeEnvironment.getApplication();
		context.registerReceiver(new NetworkConnectionHelper(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		Internet.addListener(playerView);

		context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		// Broadcasts are delivered on the main looper; idling runs the receiver before the network
		// state changes.
		shadowOf(Looper.getMainLooper()).idle();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the next broadcast reports the network unavailable.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
		// Added through Internet but removed through NetworkConnectionHelper; the third broadcast
		// must reach no listener, so two entries remain.
		NetworkConnectionHelper.removeListener(playerView);
		context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[available, unavailable]", heard.toString());
	}
}
