/*
 * Parses beacon entries from the stored dispatcher JSON and starts an SDK for each beacon whose
 * adapter it supports. initBeacons is the only entry point. It fills the static listBeacons
 * through prepareBeacons and then walks that list in initAllBeacons, so parsing must come first.
 * The static flag records that beacon setup was requested, and isNeedToInitBeacon exposes it.
 */
package com.soltebex;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.soltebex.util.Beacon;
import com.soltebex.util.BeaconComparator;
import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.util.ConfigStore;
import com.soltebex.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MAdvertiseBeaconAdapter {

    private static ArrayList<Beacon> listBeacons;

    private static boolean mNeedToInitBeacon = false;
    private static final String TAG = MAdvertiseBeaconAdapter.class.getSimpleName();


    /**
     * Walks the list in its stored order, which is BeaconComparator order after a successful
     * parse. The class check keeps a beacon's initializer from being reached when that SDK is not
     * on the classpath.
     */
    private static void initAllBeacons(Application application) {
        for (int i = 0; i < listBeacons.size(); i++) {
            Beacon beacon = listBeacons.get(i);
            if (beacon.getAdapter().equals("b4s")) {


                if (DeviceUtils.isClassAvailable("com.ezeeworld.b4s.android.sdk.B4SSettings")) {

                    B4sBeaconInitializer.init(beacon, application);
                }
            }
        }
    }

    /**
     * Contexts that are not an Application, and devices below API level 18, are skipped silently.
     * The flag is set before parsing, so it stays true even when the configuration fails to parse.
     */
    public static void initBeacons(Context context) {
        if(context instanceof Application) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mNeedToInitBeacon = true;
                prepareBeacons(context);
                initAllBeacons((Application) context);
            }
        }
    }

    public static boolean isNeedToInitBeacon() {
        return mNeedToInitBeacon;
    }

    private static void prepareBeacons(Context context) {
        listBeacons = new ArrayList<>();

        String dispatcher =  new ConfigStore(context).getDispatcher();

        if (dispatcher != null) {

            try {
                JSONObject data = new JSONObject(dispatcher);
                // The expected shape is, for example,
                // {"beacons":[{"x1":{"priority":2,"adapter":"a","params":{"k":"v"}}}]}, which
                // yields one Beacon with priority 2, adapter a, id x1 and map {k=v}. One array
                // element may hold several ids.
                JSONArray beacons = new JSONArray(data.getString("beacons"));
                for (int i = 0; i < beacons.length(); i++) {
                    JSONObject hmAx = beacons.getJSONObject(i);
                    for (int j = 0; j < hmAx.length(); j++) {
                        String id = hmAx.names().get(j).toString();

                        JSONObject jsonObject = hmAx.getJSONObject(id);
                        int priority = jsonObject.getInt("priority");
                        String adapter = jsonObject.getString("adapter");//emri i adapter
                        JSONObject params = jsonObject.getJSONObject("params");
                        HashMap<String, String> hashMap = new HashMap<>();
                        for (int k = 0; k < params.length(); k++) {
                            // Values are read with getString, so a numeric param such as 5 is
                            // stored as the text "5".
                            hashMap.put(params.names().getString(k), params.getString(params.names().getString(k)));
                        }

                        Beacon beacon = new Beacon(priority, adapter, id, hashMap);
                        listBeacons.add(beacon);
                    }
                }
                // On a JSON error this sort is skipped, and any beacons parsed before the error
                // stay in the list unsorted.
                Collections.sort(listBeacons, new BeaconComparator());

            } catch (JSONException e) {
                Logger.error(TAG, "JSONException :" + e.toString());
            }

        } else {
            Logger.error(TAG, "You have to Call SolteBexFactory.initialize(YOUR_APP_ID)");
        }

    }

}
