// Stand-in for the umoove face-tracking engine: takes camera frames and never finds a face.
package com.umoove.all;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Display;

import java.util.List;

public class UmooveEngine {

    /**
     * The states this stand-in reports: stopped, or searching without ever tracking (1).
     */
    private static final int STATE_STOPPED = -1;
    private static final int STATE_SEARCHING = 0;

    private final UmooveListener listener;
    private int state = STATE_STOPPED;

    private UmooveEngine(UmooveListener listener) {
        this.listener = listener;
    }

    public static UmooveEngine getInstance(Activity activity, Display display, List<Camera.Size> previewSizes,
                                           float fovHorizontal, float fovVertical, int cameraWidth, int cameraHeight,
                                           UmooveListener listener, int size) {
        if (activity == null || listener == null) {
            throw new IllegalArgumentException("An activity and a listener are required");
        }
        return new UmooveEngine(listener);
    }

    public void start(boolean autoStart) {
        state = STATE_SEARCHING;
        listener.UMStateUpdate(state);
    }

    public void stop() {
        state = STATE_STOPPED;
    }

    public void pause() {
        state = STATE_STOPPED;
    }

    public void reset() {
    }

    public void terminate() {
        state = STATE_STOPPED;
    }

    public int getState() {
        return state;
    }

    public void setFrameForProcess(byte[] frame, int rotation) {
    }

    public boolean getSetRecordingFlag() {
        return false;
    }

    public int getDeviceRotationAdd() {
        return 0;
    }

    public void SetDisplayWindow(int width, int height) {
    }

    public void enableAbsolutePosition(boolean enable) {
    }

    public void enableCursor(boolean enable) {
    }

    public void enableDirections(boolean enable) {
    }

    public void enableStabilizer(boolean enable) {
    }

    public void setCursorParameters(float smoothing, float xSensitivity, float ySensitivity) {
    }

    public void setDirectionsParameters(float yawSmoothing, int yawThreshold, int pitchThreshold) {
    }
}
