package com.obleno.sdk.sensor;

/**
 * A sensor to collect, and how often.
 */
public class SensorRequest {

    /**
     * frequency is in Hz and must be above 0; maxReportLatency is in microseconds.
     */
    public static class SamplingConfig {
        public int frequency = 50;
        public int maxReportLatency;
    }

    public SensorType sensorType;
    public SamplingConfig samplingConfig = new SamplingConfig();
}
