/*
 * Wraps a DabTuner behind five listener lists and drives it from headset broadcasts. Plugging in
 * calls scanWithTimer, which posts scanStep on the main looper. Each step tunes one block and
 * reposts itself after SCAN_STEP_MILLIS until the channel is found or the blocks run out, and the
 * found channel is kept for togglePlay. scanIndex doubles as the scan state: -1 means idle, and
 * any other value is the next block to try. setDefaultBlocks and setDefaultChannelId should be
 * called before a scan starts, because scanStep reads both at every step.
 */
package com.pelrivo.android.paloma.library.mediaplayer.DAB;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.pelrivo.android.paloma.library.mediaplayer.DAB.listener.ChannelListener;
import com.pelrivo.android.paloma.library.mediaplayer.DAB.listener.DMBChannelSignal;
import com.pelrivo.android.paloma.library.mediaplayer.DAB.listener.DMBPlayerDataChanged;
import com.pelrivo.android.paloma.library.mediaplayer.DAB.listener.DMBPlayerEvent;
import com.pelrivo.android.paloma.library.mediaplayer.DAB.listener.HeadSetListener;
import com.pelrivo.android.paloma.library.mediaplayer.DAB.type.DABChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dab.tuner.DabTuner;

/**
 * Plays the app's channel from the DAB tuner instead of the internet stream. The wired headset's
 * cable is the antenna: plugging it in starts a scan of the default frequency blocks for the
 * default channel, and unplugging it loses the channel. All listeners are called on the main
 * thread.
 */
public class DABPlayer {

    /** Time the tuner is given on each frequency block during a scan. */
    private static final long SCAN_STEP_MILLIS = 300;

    private final Context context;
    private final DabTuner tuner;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Copy-on-write lists let a listener register or unregister itself while its list is being
     * iterated, without a ConcurrentModificationException.
     */
    private final List<HeadSetListener> headSetListeners = new CopyOnWriteArrayList<>();
    private final List<DMBPlayerDataChanged> dataListeners = new CopyOnWriteArrayList<>();
    private final List<DMBChannelSignal> signalListeners = new CopyOnWriteArrayList<>();
    private final List<DMBPlayerEvent> eventListeners = new CopyOnWriteArrayList<>();
    private final List<ChannelListener> channelListeners = new CopyOnWriteArrayList<>();

    /**
     * Empty until setDefaultBlocks is called. With no blocks, scanWithTimer reports the channel as
     * not found instead of starting steps that would index past the array.
     */
    private int[] defaultBlocks = new int[0];
    private int defaultChannelId;
    private DABChannel channel;
    private boolean playing;
    /**
     * -1 while no scan runs; otherwise it is the index of the block the next scanStep tunes.
     * scanWithTimer reads it to refuse a second scan.
     */
    private int scanIndex = -1;

    private final Runnable scanStep = new Runnable() {
        @Override
        public void run() {
            // The block is read before the index advances, so afterwards scanIndex counts the
            // blocks tried so far.
            int block = defaultBlocks[scanIndex];
            scanIndex++;
            boolean found = tuner.tune(block, defaultChannelId);
            boolean done = found || scanIndex >= defaultBlocks.length;
            for (ChannelListener listener : channelListeners) {
                // Progress is the share of blocks tried. With 4 blocks the first step reports 1 *
                // 100 / 4 = 25 and the last reports 100. The first argument is false on the final
                // report, whether the channel was found or not.
                listener.onChannelScanProgressChanged(!done, scanIndex * 100 / defaultBlocks.length);
            }
            if (found) {
                // Resetting to -1 marks the scan idle, so a later plug event can start a new scan.
                scanIndex = -1;
                channel = new DABChannel(block, defaultChannelId);
                ArrayList<DABChannel> channels = new ArrayList<>();
                channels.add(channel);
                for (DMBChannelSignal listener : signalListeners) {
                    listener.onChannelSignalReceived(channels);
                }
                for (ChannelListener listener : channelListeners) {
                    listener.onChannelFound();
                }
            } else if (done) {
                scanIndex = -1;
                for (ChannelListener listener : channelListeners) {
                    listener.onChannelNotFound();
                }
            } else {
                // The step reposts itself instead of looping, so each block gets SCAN_STEP_MILLIS
                // without blocking the main thread, and stopScanWithTimer can remove the pending
                // step.
                handler.postDelayed(this, SCAN_STEP_MILLIS);
            }
        }
    };

    /**
     * The sticky headset broadcast that arrives on registration only reports the state at that
     * time, so it is not treated as a plug event.
     */
    private final BroadcastReceiver headSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isInitialStickyBroadcast()) {
                return;
            }
            // A state extra of 1 means plugged. Any other value, including a missing extra
            // (default 0), is handled as unplugged.
            if (intent.getIntExtra("state", 0) == 1) {
                for (HeadSetListener listener : headSetListeners) {
                    listener.onHeadSetPlugged();
                }
                scanWithTimer();
            } else {
                // The scan and playback are stopped before listeners are told of the unplug, so
                // they find the player already idle. The channel is then dropped because the
                // antenna is gone.
                stopScanWithTimer();
                if (playing) {
                    togglePlay(false);
                }
                for (HeadSetListener listener : headSetListeners) {
                    listener.onHeadSetUnplugged();
                }
                if (channel != null) {
                    channel = null;
                    for (ChannelListener listener : channelListeners) {
                        listener.onChannelLost();
                    }
                }
            }
        }
    };

    /**
     * Each callback is posted to the main handler, so data listeners run on the main thread
     * whatever thread the tuner calls from.
     */
    private final DabTuner.Listener tunerListener = new DabTuner.Listener() {
        @Override
        public void onText(final String text) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (DMBPlayerDataChanged listener : dataListeners) {
                        listener.onTextChanged(text);
                    }
                }
            });
        }

        @Override
        public void onImage(final Bitmap image) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (DMBPlayerDataChanged listener : dataListeners) {
                        listener.onImageChanged(image);
                    }
                }
            });
        }
    };

    /**
     * Opens the device's tuner. Without one, isSupported is false and the player stays idle.
     */
    public DABPlayer(Context context) {
        // Only the application context is kept, so the headset receiver registered on it is not
        // tied to the caller's activity.
        this.context = context.getApplicationContext();
        this.tuner = DabTuner.open(this.context);
        if (tuner != null) {
            // The receiver is registered only when a tuner opened, so without one no plug event
            // can start a scan.
            this.context.registerReceiver(headSetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }
    }

    public boolean isSupported() {
        return tuner != null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isChannelAvailable() {
        return channel != null;
    }

    @SuppressWarnings("deprecation")
    public boolean isHeadSetPlugged() {
        // Asks the audio service at call time instead of relying on the last broadcast.
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
    }

    public void setDefaultBlocks(int[] frequencyBlocks) {
        // The array itself is stored, not a copy, so changing its contents during a scan changes
        // which blocks later steps tune.
        defaultBlocks = frequencyBlocks;
    }

    public void setDefaultChannelId(int channelId) {
        defaultChannelId = channelId;
    }

    /**
     * Tunes the default blocks one after the other until the default channel is received. A scan
     * already running goes on; one without blocks reports the channel as not found.
     */
    public void scanWithTimer() {
        // scanIndex >= 0 means a scan is already running, so a second call lets that scan
        // continue.
        if (!isSupported() || scanIndex >= 0) {
            return;
        }
        if (defaultBlocks.length == 0) {
            for (ChannelListener listener : channelListeners) {
                listener.onChannelNotFound();
            }
            return;
        }
        // Listeners get 0 % first. The step is posted rather than run here, so this method returns
        // before any tuning happens.
        scanIndex = 0;
        for (ChannelListener listener : channelListeners) {
            listener.onChannelScanProgressChanged(true, 0);
        }
        handler.post(scanStep);
    }

    public void stopScanWithTimer() {
        // Removes the pending step and marks the scan idle. A stopped scan sends no
        // onChannelNotFound.
        handler.removeCallbacks(scanStep);
        scanIndex = -1;
    }

    /**
     * Starts or stops the found channel. Starting without a channel reports an error.
     */
    public void togglePlay(boolean play) {
        if (play) {
            // Without a found channel nothing is tuned and playing stays false.
            if (channel == null) {
                for (DMBPlayerEvent listener : eventListeners) {
                    listener.onDABError();
                }
                return;
            }
            for (DMBPlayerEvent listener : eventListeners) {
                listener.onDABPrepare(true);
            }
            // The order is onDABPrepare(true), then tuning, then playing = true and onDABStart.
            // Listeners reacting to the start therefore see isPlaying as true.
            tuner.play(channel.getFrequencyBlock(), channel.getId(), tunerListener);
            playing = true;
            for (DMBPlayerEvent listener : eventListeners) {
                listener.onDABStart();
            }
        } else if (playing) {
            tuner.stop();
            playing = false;
            for (DMBPlayerEvent listener : eventListeners) {
                listener.onDABStop();
            }
        }
    }

    /**
     * Duplicates are allowed: registering the same listener twice calls it twice, and each
     * unregister removes one entry.
     */
    public void registerForHeadSetPlug(HeadSetListener listener) {
        headSetListeners.add(listener);
    }

    public void registerForPlayerDataChanged(DMBPlayerDataChanged listener) {
        dataListeners.add(listener);
    }

    public void registerForPlayerSignalReceived(DMBChannelSignal listener) {
        signalListeners.add(listener);
    }

    public void registerForPlayerEvent(DMBPlayerEvent listener) {
        eventListeners.add(listener);
    }

    public void registerForPlayerChannel(ChannelListener listener) {
        channelListeners.add(listener);
    }

    public void unregisterForHeadSetPlug(HeadSetListener listener) {
        headSetListeners.remove(listener);
    }

    public void unregisterForPlayerDataChanged(DMBPlayerDataChanged listener) {
        dataListeners.remove(listener);
    }

    public void unregisterForPlayerSignalReceived(DMBChannelSignal listener) {
        signalListeners.remove(listener);
    }

    public void unregisterForPlayerEvent(DMBPlayerEvent listener) {
        eventListeners.remove(listener);
    }

    public void unregisterForPlayerChannel(ChannelListener listener) {
        channelListeners.remove(listener);
    }
}
