package com.soltebex.sdk.umoove;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.util.SdkLogger;
import com.umoove.all.UmooveListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches, with the front camera, whether a face looks at the screen while ad views are shown, and
 * tells each subscribed view's listener when a face is found or lost. The camera runs while at
 * least one subscribed view is attached.
 */
public class MAdvertiseFaceDetection implements UmooveListener {

    private static final String TAG = "FaceDetectionTAG";
    /**
     * The engine state that means a face is being tracked.
     */
    private static final int STATE_TRACKING = 1;

    private static MAdvertiseFaceDetection instance;

    private final List<MAdvertiseFaceDetectionListener> listeners = new ArrayList<>();
    private UmooveManager manager;
    private boolean detected;

    public static synchronized MAdvertiseFaceDetection getInstance() {
        if (instance == null) {
            instance = new MAdvertiseFaceDetection();
        }
        return instance;
    }

    /**
     * For ads whose reply turns face detection on: once a face that was found is lost, the seconds
     * it watched the ad are reported through the reply's face detection URL. The "minram" value of
     * the reply is the least RAM in GB the device needs for it.
     */
    public void subscribe(View view, final MNGAdResponse response) {
        if (!response.isEnabled()) {
            return;
        }
        if (!DeviceUtils.hasEnoughMemory(view.getContext(), response.getFaceDetectionPeriod())) {
            SdkLogger.debug(TAG, "not enough memory for face detection");
            return;
        }
        subscribe(view, new MAdvertiseFaceDetectionListener() {
            private long detectedAt;

            @Override
            public void onDetected() {
                detectedAt = System.currentTimeMillis();
            }

            @Override
            public void onLost() {
                if (detectedAt != 0) {
                    response.applyFaceDetectionPeriod((System.currentTimeMillis() - detectedAt) / 1000d);
                    detectedAt = 0;
                }
            }
        });
    }

    public void subscribe(View view, final MAdvertiseFaceDetectionListener listener) {
        final Activity activity = findActivity(view.getContext());
        if (activity == null) {
            SdkLogger.debug(TAG, "face detection needs an activity");
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                add(activity, listener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                remove(listener);
            }
        });
        if (view.isAttachedToWindow()) {
            add(activity, listener);
        }
    }

    private synchronized void add(Activity activity, MAdvertiseFaceDetectionListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (manager == null) {
            manager = UmooveManager.getInstance(activity, this, false, 0);
            if (manager == null || !manager.checkUmooveEngineAvailable()) {
                SdkLogger.debug(TAG, "face detection engine not available");
                manager = null;
                return;
            }
            manager.startSensors();
            manager.start(true);
        }
    }

    private synchronized void remove(MAdvertiseFaceDetectionListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && manager != null) {
            manager.stop();
            manager.stopSensors();
            manager = null;
            detected = false;
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public synchronized void UMStateUpdate(int state) {
        boolean tracking = state == STATE_TRACKING;
        if (tracking == detected) {
            return;
        }
        detected = tracking;
        for (MAdvertiseFaceDetectionListener listener : new ArrayList<>(listeners)) {
            if (tracking) {
                listener.onDetected();
            } else {
                listener.onLost();
            }
        }
    }

    @Override
    public void UMAbsolutePositionUpdate(int x, int y) {
    }

    @Override
    public void UMCursorUpdate(float x, float y) {
    }

    @Override
    public void UMDirectionUpdate(int directionX, int directionY) {
    }

    public interface MAdvertiseFaceDetectionListener {
        void onLost();

        void onDetected();
    }
}
