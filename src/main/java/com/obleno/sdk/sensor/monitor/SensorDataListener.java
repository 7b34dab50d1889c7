package com.obleno.sdk.sensor.monitor;

import android.hardware.SensorEvent;

import com.obleno.sdk.sensor.SensorType;

/**
 * Gets the events of the sensors being collected.
 */
public interface SensorDataListener {

    void onSensorEvent(SensorType sensorType, SensorEvent sensorEvent);
}
