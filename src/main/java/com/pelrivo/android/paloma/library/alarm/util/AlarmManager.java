/*
 * Keeps the app's alarms in memory and plays the alarm sound, through one shared instance. The
 * alarm map is loaded from the data manager the first time getAlarms, putAlarm or deleteAlarm is
 * called. Each change then updates the system schedule through AlarmSchedulingHelper and the
 * status bar notification through AlarmNotificationHelper. Playback uses one MediaPlayer at a
 * time, guarded by audio focus: playLocalAudio stops any earlier sound first, and stopLocalAudio
 * or a lasting focus loss releases the player and gives up focus.
 */
package com.pelrivo.android.paloma.library.alarm.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.alarm.data.AlarmDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.Duration;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class AlarmManager {
    private static final String TAG = "AlarmManager";

    /**
     * Created when the class loads, so the application instance must already exist for the
     * constructor's audio service lookup.
     */
    private static AlarmManager instance = new AlarmManager();

    /**
     * Keyed by alarm id and null until first loaded; putting an alarm whose id is already present
     * replaces the earlier entry.
     */
    public Map<String, AlarmDataObject> alarms;

    private MediaPlayer localPlayer;
    /**
     * Label that playLocalAudio records and isPlaying compares against.
     */
    private String playingLocalAudio;

    private AudioManager audioManager;

    private MediaPlayer.OnCompletionListener onCompletionListener;

    /**
     * Resumes the current player when focus comes back and stops playback on a lasting loss; all
     * other focus changes leave the player as it is.
     */
    AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        if(localPlayer != null) {
                            localPlayer.start();
                        }
                    }
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        stopLocalAudio();
                    }
                }
            };

    public static AlarmManager getInstance() {
        return instance;
    }

    public AlarmManager() {
        audioManager = (AudioManager) Application.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private void loadAlarms() {
        alarms = new HashMap<>();
        for (AlarmDataObject alarm : Application.getDataManager().getData("alarm", AlarmDataObject.class)) {
            alarms.put(alarm.getId(), alarm);
        }
        Log.d(TAG, "Loaded alarms from database, found: " + Integer.toString(alarms.size()) + " alarms.");
    }

    private void resetLocalMediaPlayer() {
        localPlayer.release();
        localPlayer = null;
        audioManager.abandonAudioFocus(onAudioFocusChangeListener);
    }

    private void setNotificationIfNeeded() {
        // Copies the alarms into a TreeSet so they are checked in the set's sorted order; the
        // first active one is shown, and if none is active the notification is removed.
        Set<AlarmDataObject> alarmDataObjects = new TreeSet<>(alarms.values());
        for(AlarmDataObject alarmDataObject : alarmDataObjects) {
            if(alarmDataObject.isActive()) {
                AlarmNotificationHelper.setAlarmNotification(Application.getInstance().getApplicationContext(), alarmDataObject);
                return;
            }
        }
        AlarmNotificationHelper.cancelAlarmNotification(Application.getInstance().getApplicationContext());
    }

    public void deleteAlarm(AlarmDataObject alarm) {
        Log.d(TAG, "Deleting alarm: " + alarm.toString());
        if (alarms == null) {
            loadAlarms();
        }

        // Removes the alarm from memory, then storage, then the system schedule, and refreshes the
        // notification last so it reflects the map without this alarm.
        alarms.remove(alarm.getId());
        Application.getDataManager().deleteData("alarm", alarm);
        AlarmSchedulingHelper.cancelAlarm(Application.getInstance().getApplicationContext(), alarm);
        Log.d(TAG, "Deleted alarm: " + alarm.toString());
        setNotificationIfNeeded();
    }

    public List<AlarmDataObject> getAlarms() {
        if (alarms == null) {
            loadAlarms();
        }
        return new ArrayList<>(alarms.values());
    }

    public boolean isPlaying(String audioStream) {
        // Needs a live player that is sounding and a matching label; a paused player counts as not
        // playing.
        return localPlayer != null && localPlayer.isPlaying() && playingLocalAudio.equals(audioStream);
    }

    public boolean playLocalAudio(final String streamToPlay, final MediaPlayer.OnPreparedListener onPreparedListener, MediaPlayer.OnCompletionListener onCompletionListener) {
        // Stopping first tells the previous caller's completion listener that its sound ended; a
        // leftover player that was not sounding, such as one that never got focus, is released
        // next.
        stopLocalAudio();
        if (localPlayer != null) {
            resetLocalMediaPlayer();
        }

        this.onCompletionListener = onCompletionListener;
        // The sound comes from a bundled raw resource; streamToPlay is only recorded as the label.
        localPlayer = MediaPlayer.create(Application.getInstance().getApplicationContext(), R.raw.snooze_1);
        // The sound repeats until it is stopped, as an alarm rings until it is stopped or snoozed.
        localPlayer.setLooping(true);
        playingLocalAudio = streamToPlay;

        localPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });

        localPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                audioManager.abandonAudioFocus(onAudioFocusChangeListener);
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
                resetLocalMediaPlayer();
            }
        });

        int result = audioManager.requestAudioFocus(
        		onAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // Starts only if focus is granted; otherwise the player stays unstarted, and the method
        // returns true in either case.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            localPlayer.start();
        }
        return true;
    }

    public void putAlarm(AlarmDataObject alarm) {
        if (alarms == null) {
            loadAlarms();
        }
        alarms.put(alarm.getId(), alarm);
        // Builds a day, hour, minute and second format that is used only in the log line below.
        PeriodFormatter formatter = new PeriodFormatterBuilder()
                .appendDays()
                .appendSuffix("d")
                .appendHours()
                .appendSuffix("h")
                .appendMinutes()
                .appendSuffix("m")
                .appendSeconds()
                .appendSuffix("s")
                .toFormatter();
        // Active alarms are rescheduled from the current time, replacing any earlier pending one,
        // and inactive ones have both ring and snooze cancelled; either way the notification is
        // refreshed last.
        if (alarm.isActive()) {
            long millisUntilNextAlarm = TimeHelper.getMillisUntilNextAlarm(alarm);
            Duration durationUntilNextAlarm = new Duration(millisUntilNextAlarm);

            Log.d(TAG, "ALARM next scheduled at: " + formatter.print(durationUntilNextAlarm.toPeriod().normalizedStandard()) + " From now: " + Long.toString(millisUntilNextAlarm) + "ms.");

            AlarmSchedulingHelper.scheduleAlarm(Application.getInstance().getApplicationContext(), alarm, millisUntilNextAlarm);
        } else {
            AlarmSchedulingHelper.cancelAlarm(Application.getInstance().getApplicationContext(), alarm);
        }
        setNotificationIfNeeded();
    }

    public void stopLocalAudio() {
        stopLocalAudio(true);
    }

    public void stopLocalAudio(boolean notifyListener) {
        if (localPlayer != null && localPlayer.isPlaying()) {
            // The caller's listener hears about the stop only when notifyListener is true, and it
            // is dropped either way, so a later stop cannot call it twice.
            if(notifyListener && onCompletionListener != null) {
                onCompletionListener.onCompletion(localPlayer);
            }
            onCompletionListener = null;
            resetLocalMediaPlayer();
        }
    }
}
