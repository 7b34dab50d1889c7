package com.pelrivo.android.paloma.library.sleeptimer.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.podcast.ZPreferences;

/**
 * Timer state, due time and remaining time live in ZPreferences so PopupTimer can read them. A
 * one-second handler tick keeps the remaining time current.
 */
public class SleepTimerManager 
{
    private final static String TAG = SleepTimerManager.class.getSimpleName();
    
    /**
     * Both set and stop use this request code, so stop builds a matching PendingIntent and its
     * cancel removes the scheduled alarm.
     */
    private final static int SLEEPTIMER_ID = 3125105;
	
	/* Singleton pattern */
	private static SleepTimerManager instance = new SleepTimerManager();
	public static SleepTimerManager getInstance()
	{
		return instance; 
	}

	public final static String SLEEP_TIMER_DUE_TIME = "SLEEP_TIMER_DUE_TIME";
	public final static String SLEEP_TIMER_REMAINING_TIME = "SLEEP_TIMER_REMAINING_TIME";
	public final static String SLEEP_TIMER_STATE = "SLEEP_TIMER_STATE";
	public final static String DEFAULT_SLEEP_HOURS = "DEFAULT_SLEEP_HOURS";
	public final static String DEFAULT_SLEEP_MINUTES = "DEFAULT_SLEEP_MINUTES";
	private SleepTimerListener listener;


    public interface SleepTimerListener {
		void onComplete();
		void updateUI();
	}

	/**
	 * Attaching triggers an immediate updateUI so the view shows the stored state.
	 */
	public void setSleepTimerListener(SleepTimerListener listener) {
		this.listener = listener;
		notifyUIUpdate();
	}

	public void detachSleepTimerListener() {
		this.listener = null;
	}

	public SleepTimerState getState()
	{
		// Stores the ordinal and reads it back through fromInt, which matches typeId. Ordinals and
		// typeIds must stay equal. With nothing stored, the state is UNSET.
		return SleepTimerState.fromInt(ZPreferences.with(Application.getInstance().getApplicationContext()).getInt(SLEEP_TIMER_STATE, SleepTimerState.UNSET.ordinal()));
	}

	/**
	 * Called by the alarm and by the handler tick once the due time has passed: the timer stops,
	 * and the listener, if one is attached, stops the playback.
	 */
	public void notifyOnComplete() {
		stopSleepTimer(false);
		if(listener != null) {
			listener.onComplete();
			listener.updateUI();
		}
	}

	public void notifyUIUpdate() {
		if(listener != null) {
			listener.updateUI();
		}
	}

	/**
	 * Starts the sleep timer; the listener is notified once the given time has elapsed.
	 * @param duration time for the sleep timer
	 */
	public void setSleepTimer(long duration)
	{
		ZPreferences.with(Application.getInstance().getApplicationContext()).putInt(SLEEP_TIMER_STATE, SleepTimerState.RUNNING.ordinal());
		// The due time is absolute wall-clock time: a duration of 600000 set at time T is due at
		// T+600000. Remaining time is stored too, so a paused timer can resume from it.
		ZPreferences.with(Application.getInstance().getApplicationContext()).putLong(SLEEP_TIMER_DUE_TIME, System.currentTimeMillis() + duration);
		ZPreferences.with(Application.getInstance().getApplicationContext()).putLong(SLEEP_TIMER_REMAINING_TIME, duration);
		Log.d(TAG, "Sleep timer set for: " + Long.toString(duration) + "ms");

		// set up the alarm intent handled by the broadcast receiver
		Intent stopAudioIntent = new Intent(Application.getInstance().getApplicationContext(), SleepTimerBroadcastReceiver.class);
		stopAudioIntent.setAction(Application.getInstance().getApplicationContext().getString(R.string.intent_action_sleeptimer));
		final PendingIntent timerIntent = PendingIntent.getBroadcast(Application.getInstance().getApplicationContext(),
    			SLEEPTIMER_ID, 
    			stopAudioIntent, 
    			PendingIntent.FLAG_UPDATE_CURRENT);
		
		// use precise timer if possible
		AlarmManager alarmManager = (AlarmManager) Application.getInstance().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// Clears any earlier alarm for this PendingIntent before scheduling the new one.
		alarmManager.cancel(timerIntent);
		
		// if kitkat or later, set this as an "exact" request - this will trigger
		// the alarm more precisely on time, if possible
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + duration, timerIntent);
		}
		else
		{
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + duration, timerIntent);
		}
		Log.d(TAG, "Scheduled sleep timer notification in: " + Long.toString(duration) + " ms");
		
		// Starts the one-second tick. Message 1 is the one stopSleepTimer removes.
		runningTimerHandler.sendEmptyMessageDelayed(1, 1 * 1000);
	}


	/**
	 * Will stop the sleep timer, or pause it keeping the remaining time.
	 */
	public void stopSleepTimer(boolean isPaused) 
	{
		// Removing queued ticks first keeps a tick from rewriting the remaining time after the
		// stop.
		runningTimerHandler.removeMessages(1);
		ZPreferences.with(Application.getInstance().getApplicationContext()).putInt(SLEEP_TIMER_STATE, isPaused?SleepTimerState.PAUSED.ordinal():SleepTimerState.UNSET.ordinal());
		ZPreferences.with(Application.getInstance().getApplicationContext()).remove(SLEEP_TIMER_DUE_TIME);
		// A pause keeps the remaining time for resuming; a full stop clears it. The due time is
		// removed either way.
		if(!isPaused) {
			ZPreferences.with(Application.getInstance().getApplicationContext()).remove(SLEEP_TIMER_REMAINING_TIME);
		}
		
		// refresh the intent, to ensure it is canceled
		Intent stopAudioIntent = new Intent(Application.getInstance().getApplicationContext(), SleepTimerBroadcastReceiver.class);
		stopAudioIntent.setAction(Application.getInstance().getApplicationContext().getString(R.string.intent_action_sleeptimer));
		// Rebuilt with the same component, action and request code so it matches the scheduled
		// alarm's PendingIntent.
		final PendingIntent timerIntent = PendingIntent.getBroadcast(Application.getInstance().getApplicationContext(),
				SLEEPTIMER_ID,
				stopAudioIntent,
    			PendingIntent.FLAG_UPDATE_CURRENT);
	    AlarmManager alarmManager = (AlarmManager) Application.getInstance().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
	    alarmManager.cancel(timerIntent);
	    Log.d(TAG, "Sleep timer cancelled");
	}


	/**
	 * Bound to the Looper of the thread that first loads this class, since the instance is created
	 * at class initialisation. That thread needs a Looper.
	 */
	Handler runningTimerHandler = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			if (getState() == SleepTimerState.RUNNING)
			{
				// A missing due time defaults to now, which gives zero remaining and leads to a
				// full stop.
				long dueTime = ZPreferences.with(Application.getInstance().getApplicationContext()).getLong(SLEEP_TIMER_DUE_TIME, System.currentTimeMillis());

				// If the due time is 1000 ms ahead, about 1000 is stored and another tick follows.
				// At or past the due time, the timer completes.
				long remainingTime = dueTime - System.currentTimeMillis();
				if (remainingTime > 0)
				{
					ZPreferences.with(Application.getInstance().getApplicationContext()).putLong(SLEEP_TIMER_REMAINING_TIME, remainingTime);

					runningTimerHandler.sendEmptyMessageDelayed(1, 1 * 1000);
				}
				else
				{
					notifyOnComplete();
				}

				notifyUIUpdate();
			}
			return false;
		}
    });
}
