/*
 * Reads the dispatcher JSON from ConfigStore and starts each tracking SDK it names. Each element
 * of the "data" array is an object whose keys select an initializer, and an unknown key is only
 * logged. init clears the once-only flags of all three initializers, which lets a later
 * trackFromDispatcher start them again. Each initializer's failure is caught and logged on its
 * own, so one failing SDK does not stop the others.
 */
package com.soltebex.tracking;

import android.content.Context;

import com.soltebex.util.ConfigStore;
import com.soltebex.util.Logger;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingHandler {

    private static TrackingHandler instance;

    public static TrackingHandler getInstance() {
        if (instance == null) {
            instance = new TrackingHandler();
        }
        return instance;
    }

    public void init() {
        Logger.debug(TAG, "initializing tracking handler..");
        VectauryInitializer.reset();
        RetencyInitializer.reset();
        DataLocationInitializer.reset();
    }

    private static final String TAG = "MAdvertiseTrackingHandlerTAG";


    /**
     * Only JSONException is caught here. A missing dispatcher raises IllegalArgumentException in
     * handleTrackingData, and that exception reaches the caller.
     */
    public void trackFromDispatcher(final Context context) {
        try {
            handleTrackingData(new ConfigStore(context).getDispatcher(), context);
        } catch (JSONException e) {
            Logger.error(TAG, "Error preparing tracking from dispatcher: " + e);
        }
    }

    private void handleTrackingData(String dispatcherJson, Context context) throws JSONException {
        if (dispatcherJson == null) throw new IllegalArgumentException("Dispatcher is missing.");
        JSONObject jsonObject = new JSONObject(dispatcherJson);
        //parsing json as is from a map of the data from the dispatcher
        JSONArray responseTrackingObjectArray = jsonObject.getJSONArray("data");
        // For example, [{"foo":{}}] logs foo as unsupported. A missing "data" array throws
        // JSONException before any SDK starts.
        for (int i = 0; i < responseTrackingObjectArray.length(); i++) {
            JSONObject formatResponse = responseTrackingObjectArray.getJSONObject(i);
            // One element may hold several keys, and each key is dispatched in turn.
            Iterator<String> keys = formatResponse.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Logger.debug(TAG, "tracking key: "+key);
                switch (key) {
                    case "vectaury":
                        try {
                            Logger.debug(TAG, "Handling vectaury.");
                            // If the key's value is not a JSON object, getJSONObject throws; the
                            // catch below logs it like any initializer failure.
                            new VectauryInitializer(context).initialize(formatResponse.getJSONObject(key));
                        } catch (Exception e) {
                            Logger.error(TAG, "Error: "+e);
                        }
                        break;
                    case "retency-data":
                        Logger.debug(TAG, "Handling retency.");
                        try {
                            new RetencyInitializer(context).initialize(formatResponse.getJSONObject(key));
                        } catch (Exception e) {
                            Logger.error(TAG, "Error: "+e);
                        }
                        break;
                    case "madvertise-location":
                        Logger.debug(TAG, "Handling data location.");
                        try {
                            new DataLocationInitializer(context).initialize(formatResponse.getJSONObject(key));
                        } catch (Exception e) {
                            Logger.error(TAG, "Error: "+e);
                        }
                        break;
                    default:
                        Logger.debug(TAG, key + " tracking is not supported..");
                        break;
                }
            }
        }
    }

    public void release(Context context) {
    }
}
