package com.obleno.sdk.sensor;

import android.os.Build;

import com.obleno.sdk.util.AdUrlUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Each constant's label is the name fromName matches. Codes live in codeToType and are the values
 * passed to SensorManager.getDefaultSensor.
 */
public enum SensorType {
    ACCELEROMETER("accelerometer"),
    LINEAR_ACCELEROMETER("linear_accelerometer"),
    ACCELEROMETER_UNCALIBRATED("accelerometer_uncalibrated"),
    MAGNETIC_FIELD("magnetic_field"),
    ORIENTATION("orientation"),
    GYROSCOPE("gyroscope"),
    LIGHT("light"),
    PRESSURE("pressure"),
    TEMPERATURE("temperature"),
    INTERNAL_TEMPERATURE("internal_temperature"),
    PROXIMITY("proximity"),
    GRAVITY("gravity"),
    ROTATION_VECTOR("rotation_vector"),
    RELATIVE_HUMIDITY("relative_humidity"),
    AMBIENT_TEMPERATURE("ambient_temperature"),
    MAGNETIC_FIELD_UNCALIBRATED("magnetic_field_uncalibrated"),
    GAME_ROTATION_VECTOR("game_rotation_vector"),
    GYROSCOPE_UNCALIBRATED("gyroscope_uncalibrated"),
    SIGNIFICANT_MOTION("significant_motion"),
    STEP_DETECTOR("step_detector"),
    STEP_COUNTER("step_counter"),
    GEOMAGNETIC_ROTATION_VECTOR("geomagnetic_rotation_vector"),
    HEART_RATE("heart_rate"),
    TILT_DETECTOR("tilt_detector"),
    WAKE_GESTURE("wake_gesture"),
    GLANCE_GESTURE("glance_gesture"),
    SENSOR_SYNC("sensor_sync"),
    PICK_UP_GESTURE("pick_up_gesture"),
    DOUBLE_TAP("double_tap"),
    DOUBLE_TWIST("double_twist"),
    HEART_BEAT("heart_beat"),
    LOW_LATENCY_OFFBODY_DETECT("low_latency_offbody"),
    DEVICE_ORIENTATION("device_orientation"),
    MOTION_DETECT("motion"),
    POSE_6DOF("pose_6dof"),
    STATIONARY_DETECT("stationary_detect"),
    MICROPHONE("microphone");
    
    private static final Map<Integer, SensorType> codeToType;
    public String label;
    /**
     * -1 means the code has not been looked up yet. Only codes of zero or more are ever stored
     * here.
     */
    private int cachedCode = -1;

    static {
        HashMap hashMap = new HashMap();
        hashMap.put(1, ACCELEROMETER);
        hashMap.put(10, LINEAR_ACCELEROMETER);
        hashMap.put(2, MAGNETIC_FIELD);
        hashMap.put(3, ORIENTATION);
        hashMap.put(4, GYROSCOPE);
        hashMap.put(5, LIGHT);
        hashMap.put(6, PRESSURE);
        hashMap.put(7, TEMPERATURE);
        hashMap.put(8, PROXIMITY);
        hashMap.put(9, GRAVITY);
        hashMap.put(11, ROTATION_VECTOR);
        hashMap.put(12, RELATIVE_HUMIDITY);
        hashMap.put(13, AMBIENT_TEMPERATURE);
        hashMap.put(65536, INTERNAL_TEMPERATURE);
        hashMap.put(22, TILT_DETECTOR);
        hashMap.put(65537, SENSOR_SYNC);
        hashMap.put(25, PICK_UP_GESTURE);
        hashMap.put(65539, DOUBLE_TAP);
        hashMap.put(27, DEVICE_ORIENTATION);
        hashMap.put(65538, DOUBLE_TWIST);
        int i = Build.VERSION.SDK_INT;
        // Each nested check adds codes only on SDK levels that meet it. On older devices those
        // types have no entry, so getCode returns -2 for them and fromCode returns null.
        if (i >= 18) {
            hashMap.put(14, MAGNETIC_FIELD_UNCALIBRATED);
            hashMap.put(15, GAME_ROTATION_VECTOR);
            hashMap.put(16, GYROSCOPE_UNCALIBRATED);
            hashMap.put(17, SIGNIFICANT_MOTION);
            if (i >= 19) {
                hashMap.put(18, STEP_DETECTOR);
                hashMap.put(19, STEP_COUNTER);
                hashMap.put(20, GEOMAGNETIC_ROTATION_VECTOR);
                if (i >= 20) {
                    hashMap.put(21, HEART_RATE);
                    if (i >= 24) {
                        hashMap.put(31, HEART_BEAT);
                        hashMap.put(30, MOTION_DETECT);
                        hashMap.put(29, STATIONARY_DETECT);
                        hashMap.put(28, POSE_6DOF);
                        if (i >= 26) {
                            hashMap.put(34, LOW_LATENCY_OFFBODY_DETECT);
                            hashMap.put(35, ACCELEROMETER_UNCALIBRATED);
                        }
                    }
                }
            }
        }
        hashMap.put(-1000000, MICROPHONE);
        // Read-only, so the contents chosen for this SDK level at class load stay fixed.
        codeToType = Collections.unmodifiableMap(hashMap);
    }

    SensorType(String str) {
        this.label = str;
    }

    /**
     * Matches labels, not constant names, and ignores case, so "motion" yields MOTION_DETECT.
     * Null, an input that is empty after normalizing, or no match all give null.
     */
    public static SensorType fromName(String str) {
        String f = AdUrlUtils.normalize(str);
        if (f == null || f.isEmpty()) {
            return null;
        }
        for (SensorType sensorType : values()) {
            if (f.equalsIgnoreCase(sensorType.label)) {
                return sensorType;
            }
        }
        return null;
    }

    /**
     * Finds the key by scanning the map and caches it. Negative results are never cached, so
     * MICROPHONE (-1000000) and unmapped types (-2) rescan on every call.
     */
    public final int getCode() {
        int i = this.cachedCode;
        if (i >= 0) {
            return i;
        }
        for (Map.Entry<Integer, SensorType> entry : codeToType.entrySet()) {
            if (this == entry.getValue()) {
                int intValue = entry.getKey().intValue();
                this.cachedCode = intValue;
                return intValue;
            }
        }
        return -2;
    }

    /**
     * Null for any code with no entry at this SDK level.
     */
    public static SensorType fromCode(int i) {
        return codeToType.get(Integer.valueOf(i));
    }
}
