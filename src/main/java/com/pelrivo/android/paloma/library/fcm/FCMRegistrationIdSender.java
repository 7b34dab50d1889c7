/*
 * Reports this device's push registration to a backend URL taken from config data. The POST
 * carries the FCM registration id, a random per-install id, the app version code, whether push is
 * enabled and a debug flag from the manifest meta-data. Both public entry points run the request
 * inside an AsyncTask, off the caller's thread. sendRegistrationId reads the enabled flag from the
 * "PUSH_ENABLED" setting, which defaults to true, while setPushNotificationStatus takes it as an
 * argument. Failures are only logged.
 */
package com.pelrivo.android.paloma.library.fcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.library.play_services.fcm.FCMHelper;
import com.pelrivo.android.library.util.DataHelper;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.paloma.library.Application;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class FCMRegistrationIdSender implements FCMHelper.IFCMRegistrationIdSender {

    private static final String BUNDLE_KEY_PUSH_DEBUG = "push.debug";
    private static final String SETTINGS_KEY_UNIQUE_ID = "UNIQUE_ID";

    private static final String TAG = FCMRegistrationIdSender.class.getSimpleName();

    /**
     * Generated once and stored under UNIQUE_ID, so later calls return the same id until that
     * setting is cleared.
     */
    private static String getUniqueId(Context context) {
        String uniqueId = SettingsHelper.getString(context, SETTINGS_KEY_UNIQUE_ID);
        if (StringUtils.isEmpty(uniqueId)) {
            uniqueId = UUID.randomUUID().toString();
            SettingsHelper.set(context, SETTINGS_KEY_UNIQUE_ID, uniqueId);
        }
        return uniqueId;
    }

    /**
     * Reads the boolean "push.debug" application meta-data; a missing key, or a package lookup
     * that fails, gives false.
     */
    private static boolean isDebug(Context myContext) {
        try {
            Context context = myContext;
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // metaData is null when the manifest declares no meta-data
            if (metaData != null && metaData.containsKey(BUNDLE_KEY_PUSH_DEBUG)) {
                return metaData.getBoolean(BUNDLE_KEY_PUSH_DEBUG, false);
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setPushNotificationStatus(Context context, boolean enabled) {
        // Runs the POST on a background thread; the task holds the given context until it
        // finishes.
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                sendPushNotificationStatus(context, enabled);
                return null;
            }
        }.execute(null, null, null);
    }

    private static void sendPushNotificationStatus(Context context, boolean enabled) {

        // The URL is the "k2" value of the "config_pushurl" config entry; if it is empty nothing
        // is sent.
        String sendRegistrationIdRequestURL = DataHelper.getSingleData(Application.getDataManager().getData("config", "config_pushurl", null, ConfigDataObject.class), "k2", null);
        if (StringUtils.isEmpty(sendRegistrationIdRequestURL)) {
            Log.w(TAG, "no push url defined. can't send registration id to backend");
        } else {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(sendRegistrationIdRequestURL);

            String versionCode;
            try {
                // If the package lookup fails, the version code falls back to "0", which the check
                // below uses to leave out the avc parameter.
                versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionCode = "0";
            }

            try {
                boolean debug = FCMRegistrationIdSender.isDebug(context);
                List<NameValuePair> urlParameters = new ArrayList<>();
                urlParameters.add(new BasicNameValuePair("pushkey", FCMHelper.getRegistrationId(context)));
                urlParameters.add(new BasicNameValuePair("devkey", FCMRegistrationIdSender.getUniqueId(context)));
                // avc is sent only when a real version code was found.
                if (!StringUtils.equalsIgnoreCase("0", versionCode)) {
                    urlParameters.add(new BasicNameValuePair("avc", versionCode));
                }
                // reg_main carries the enabled flag as "1" or "0".
                urlParameters.add(new BasicNameValuePair("reg_main", enabled ? "1" : "0"));
                urlParameters.add(new BasicNameValuePair("debug", debug ? "1" : "0"));
                httpPost.setEntity(new UrlEncodedFormEntity(urlParameters));

                // The request runs on the calling thread, which the AsyncTask callers keep off the
                // main thread; only the status code is logged.
                HttpResponse response = httpclient.execute(httpPost);
                Log.d(TAG, "send registration id(pushkey=" + FCMHelper.getRegistrationId(context) + ") with status response: " + response.getStatusLine().getStatusCode());
            } catch (ClientProtocolException e) {
                Log.e(TAG, "got client protocal exception while trying to send registration id to: " + sendRegistrationIdRequestURL);
            } catch (IOException e) {
                Log.e(TAG, "got io exception while trying to send regisrtation id to: " + sendRegistrationIdRequestURL + " error: " + e.getMessage());
            } finally {
                // Runs in finally, so the connection manager is shut down whether the request
                // succeeded or threw.
                httpclient.getConnectionManager().shutdown();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void sendRegistrationId(Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // With the default of true, a device that never stored the setting registers as
                // enabled.
                FCMRegistrationIdSender.sendPushNotificationStatus(context, SettingsHelper.getBoolean(context, "PUSH_ENABLED", true));
                return null;
            }
        }.execute(null, null, null);
    }
}
