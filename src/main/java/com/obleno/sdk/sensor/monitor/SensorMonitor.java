package com.obleno.sdk.sensor.monitor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.sensor.SensorRequest;
import com.obleno.sdk.sensor.SensorType;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide, reference-counted sensor registration. Each label is registered once with
 * SensorManager and unregistered when its last request is stopped. Every event goes to every
 * listener, whichever sensors that listener asked for.
 */
public class SensorMonitor implements SensorEventListener {
    static final String[] axisNames = {"x", "y", "z"};
    private static volatile SensorMonitor instance = null;
    // required object for sensor monitoring
    private SensorManager sensorManager;
    // sensors registered with sensorManager, keyed by label; an entry is removed only when no one is listening to it anymore
    private HashMap<String, Sensor> activeSensors;
    // keeps count of how many active listeners are active for each sensor
    private HashMap<String, Integer> activeCounts;
    private CopyOnWriteArrayList<SensorDataListener> listeners;

    private SensorMonitor(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.activeSensors = new HashMap<>();

        this.activeCounts = new HashMap<>();

        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Double-checked locking on the volatile field. Only the first caller's context is used, and
     * later ones are ignored.
     */
    public static SensorMonitor getInstance(Context con) {
        if (instance == null) {
            synchronized (SensorMonitor.class) {
                if (instance == null)
                    instance = new SensorMonitor(con);
            }
        }
        return instance;
    }

    /**
     * Keys x, y and z are used only when the event has at most three values. Otherwise every value
     * is keyed by its index, so a four-value event gives "0" to "3". The extra three slots are for
     * "a", "t" and "b".
     */
    public static HashMap<String, Object> buildEventMap(SensorEvent sensorEvent) {
        HashMap<String, Object> dataToSend = new HashMap<>(sensorEvent.values.length + 3);
        for (int i = 0; i < sensorEvent.values.length; i++) {
            String axisName;
            if (axisNames.length >= sensorEvent.values.length) {
                axisName = axisNames[i];
            } else {
                axisName = String.valueOf(i);
            }
            dataToSend.put(axisName, (double) sensorEvent.values[i]);
        }
        dataToSend.put("a", sensorEvent.accuracy);
        dataToSend.put("t", sensorEvent.timestamp);
        // "b" is true while the app is not in the foreground.
        dataToSend.put("b", !OblenoSDK.isAppOnForeground());
        return dataToSend;
    }

    /**
     * Only stops delivery to this listener. Sensor registrations and counts stay until
     * stopCollecting is called for them.
     */
    public final void removeListener(SensorDataListener listener) {
        listeners.remove(listener);
    }

    public final synchronized void stopCollecting(List<SensorRequest> sensorRequests) {
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSonar", "stopCollecting()");
        for (SensorRequest sensorRequest : sensorRequests) {
            if (sensorRequest.sensorType != null && sensorRequest.sensorType.label != null && !sensorRequest.sensorType.label.isEmpty()) {

                String sensorNameStr = sensorRequest.sensorType.label;
                // Same fallback as startCollecting, so the decrement reaches the label the sensor
                // was registered under.
                Sensor sensor = this.sensorManager.getDefaultSensor(sensorRequest.sensorType.getCode());

                // if picked sensor type is linear accelerometer but sensor is null than we permorm a fallback to default accelerometer
                if (sensor == null && sensorRequest.sensorType == SensorType.LINEAR_ACCELEROMETER) {
                    sensorNameStr = SensorType.ACCELEROMETER.label;
                }
                // Labels that were never started are ignored, so extra stops cannot push a count
                // below zero.
                if (this.activeCounts.containsKey(sensorNameStr)) {
                    Integer count = this.activeCounts.get(sensorNameStr);
                    count = count - 1;
                    if (count.intValue() <= 0) {
                        this.sensorManager.unregisterListener(this, this.activeSensors.get(sensorNameStr));
                        this.activeSensors.remove(sensorNameStr);
                        this.activeCounts.remove(sensorNameStr);
                    } else {
                        this.activeCounts.put(sensorNameStr, count);
                    }
                }
            } else {
                Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Sensor type is invalid, could not stop collecting");
            }
        }
    }


    /**
     * Adds the listener once, then counts one start per request. Only the first request for a
     * label registers the sensor, so its sampling settings apply until that label's count drops
     * back to zero.
     */
    public final synchronized void startCollecting(List<SensorRequest> sensorRequests, SensorDataListener listener) {
        if (sensorRequests != null) {
            if (listener != null) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
            for (SensorRequest sensorRequest : sensorRequests) {
                if (sensorRequest.sensorType != null && sensorRequest.sensorType.label != null && !sensorRequest.sensorType.label.isEmpty()) {
                    String sensorNameStr = sensorRequest.sensorType.label;

                    Sensor sensor = this.sensorManager.getDefaultSensor(sensorRequest.sensorType.getCode());

                    // if picked sensor type is linear accelerometer but sensor is null than we permorm a fallback to default accelerometer
                    if (sensor == null && sensorRequest.sensorType == SensorType.LINEAR_ACCELEROMETER) {
                        // After this fallback the request shares its count with direct
                        // accelerometer requests.
                        sensor = this.sensorManager.getDefaultSensor(SensorType.ACCELEROMETER.getCode());
                        sensorNameStr = SensorType.ACCELEROMETER.label;
                    }
                    if (this.activeCounts.containsKey(sensorNameStr)) {
                        Integer count = this.activeCounts.get(sensorNameStr);
                        count = count + 1;
                        this.activeCounts.put(sensorNameStr, count);
                    } else {
                        if (Build.VERSION.SDK_INT < 19) {
                            // Sampling period in microseconds: a frequency of 50 gives 1000000 /
                            // 50 = 20000. A frequency of zero throws ArithmeticException.
                            sensorManager.registerListener(this, sensor, 1000000 / sensorRequest.samplingConfig.frequency);
                        } else { //set maxreport latency
                            // From SDK 19 on, maxReportLatency lets the system batch events before
                            // delivering them.
                            sensorManager.registerListener(this, sensor, 1000000 / sensorRequest.samplingConfig.frequency, sensorRequest.samplingConfig.maxReportLatency);
                        }
                        this.activeSensors.put(sensorNameStr, sensor);

                        this.activeCounts.put(sensorNameStr, 1);
                    }
                } else {
                    Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Sensor type is invalid, could not start collecting");
                }
            }
        }
    }


    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        for (SensorDataListener listener : this.listeners) {
            SensorType.fromCode(sensor.getType());
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        for (SensorDataListener listener : this.listeners) {
            // The type is null when the sensor's code has no entry for this SDK level. This runs
            // outside the monitor lock, and the copy-on-write list lets listeners change during
            // delivery.
            listener.onSensorEvent(SensorType.fromCode(sensorEvent.sensor.getType()), sensorEvent);
        }
    }

}
