/*
 * A popup view, sliding in from the bottom, in which the user picks hours and minutes and drives
 * the SleepTimerManager singleton. The start button starts, pauses or resumes the timer; the
 * cancel button stops it or closes the popup. Every button press and every manager tick posts to
 * updateViewHandler, which redraws the popup from the state and remaining time kept in
 * ZPreferences, not from fields of its own. The view registers itself as the manager's listener
 * while it is being constructed. On completion it stops the Player and refreshes the
 * PopupTimerButtonListener, so that listener must be set before hide runs or the timer completes.
 */
package com.pelrivo.android.paloma.library.sleeptimer.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.podcast.ZPreferences;
import com.pelrivo.android.paloma.library.sleeptimer.util.SleepTimerManager;
import com.pelrivo.android.paloma.library.sleeptimer.util.SleepTimerState;
import com.pelrivo.android.paloma.library.util.LocaleHelper;

import org.joda.time.Duration;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class PopupTimer extends PercentRelativeLayout {
	private static final String TAG = PopupTimer.class.getSimpleName();

	/**
	 * Prints a period as zero-padded hours:minutes:seconds; 5,400,000 ms normalizes to 1 h 30 min
	 * and prints as 01:30:00, and leftover milliseconds are dropped.
	 */
	private static PeriodFormatter formatter = new PeriodFormatterBuilder()
			.printZeroAlways()
			.minimumPrintedDigits(2) // gives the '01'
			.appendHours()
			.appendSeparator(":")
			.printZeroAlways()
			.minimumPrintedDigits(2) // gives the '01'
			.appendMinutes()
			.appendSeparator(":")
			.printZeroAlways()
			.minimumPrintedDigits(2) // gives the '01'
			.appendSeconds()
			.toFormatter();

	RelativeLayout mainBox;
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;
	private PopupTimerButtonListener popupTimerButton;

	/**
	 * Field initializers, including listener and updateViewHandler, run before init, so both exist
	 * when init registers and posts.
	 */
	public PopupTimer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PopupTimer(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * The inner box is hidden at once; the whole view is hidden only when the slide-out animation
	 * ends, and the translation is reset there so the next show starts from place.
	 */
	public void hide()
	{
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
		mainBox.startAnimation(anim);
		mainBox.setVisibility(GONE);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mainBox.setTranslationY(0);
				setVisibility(GONE);
			}
		});
		// Requires setPopupTimerButtonListener to have been called earlier, since popupTimerButton
		// is otherwise null.
		popupTimerButton.updateState();
	}

	public interface PopupTimerButtonListener {
		void updateState();
	}

	/**
	 * Inflates the layout, limits the pickers to 0–23 hours and 0–59 minutes, wires the buttons
	 * and attaches this view as the manager's single listener.
	 */
	void init() {
		inflate(getContext(), R.layout.popup_timer, this);
		mainBox = (RelativeLayout) findViewById(R.id.sleep_timer_box);
		hourPicker = (NumberPicker) findViewById(R.id.sleep_timer_hour);
		minutePicker = (NumberPicker) findViewById(R.id.sleep_timer_minutes);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);

		// A tap on the dimmed area outside the box closes the popup.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

		// Clearing the box's click listener leaves taps inside the box unhandled by it.
		mainBox.setOnClickListener(null);

		findViewById(R.id.sleep_timer_cancel_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When no timer exists, cancel only closes the popup; otherwise it stops the timer
				// fully, dropping the remaining time, and redraws.
				if(SleepTimerManager.getInstance().getState() == SleepTimerState.UNSET) {
					hide();
				} else {
					SleepTimerManager.getInstance().stopSleepTimer(false);
					updateViewHandler.sendEmptyMessage(1);
				}
			}
		});

		findViewById(R.id.sleep_timer_start_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// UNSET starts a new timer, RUNNING pauses it with its remaining time kept, and
				// any other state resumes from the stored remaining time, or 0 if none is stored.
				if(SleepTimerManager.getInstance().getState() == SleepTimerState.UNSET) {
					// The chosen values become the defaults that updateViewHandler restores into
					// the pickers later.
					ZPreferences.with(Application.getInstance().getApplicationContext()).putInt(SleepTimerManager.DEFAULT_SLEEP_HOURS, hourPicker.getValue());
					ZPreferences.with(Application.getInstance().getApplicationContext()).putInt(SleepTimerManager.DEFAULT_SLEEP_MINUTES, minutePicker.getValue());

					// Computed in int: 1 h 30 min gives 3,600,000 + 1,800,000 = 5,400,000 ms, and
					// the 23 h 59 min maximum, 86,340,000, still fits. A choice of 0 h 0 min gives
					// 0, and the manager's first tick, one second later, completes the timer.
					long duration = (hourPicker.getValue() * 60 * 60 * 1000) +
							(minutePicker.getValue() * 60 * 1000);
					SleepTimerManager.getInstance().setSleepTimer(duration);
				} else if(SleepTimerManager.getInstance().getState() == SleepTimerState.RUNNING) {
					SleepTimerManager.getInstance().stopSleepTimer(true);
				} else {
					SleepTimerManager.getInstance().setSleepTimer(ZPreferences.with(Application.getInstance().getApplicationContext()).getLong(SleepTimerManager.SLEEP_TIMER_REMAINING_TIME, 0L));
				}
				updateViewHandler.sendEmptyMessage(1);
			}
		});

		// Replaces any earlier listener on the singleton; the manager calls updateUI at once,
		// which posts the first redraw.
		SleepTimerManager.getInstance().setSleepTimerListener(listener);
	}

	/**
	 * The manager calls onComplete on completion and updateUI on each tick; both run through this
	 * view.
	 */
	SleepTimerManager.SleepTimerListener listener = new SleepTimerManager.SleepTimerListener() {
		@Override
		public void onComplete() {
			Player.getInstance().stop();
			popupTimerButton.updateState();
		}

		@Override
		public void updateUI() {
			// Posting a message instead of redrawing here lets every update go through the one
			// redraw routine in updateViewHandler.
			updateViewHandler.sendEmptyMessage(1);
		}
	};

	public void setPopupTimerButtonListener(PopupTimerButtonListener popupTimerButton) {
		this.popupTimerButton = popupTimerButton;
		popupTimerButton.updateState();
	}

	/**
	 * Shows the whole view first, so the box's slide-in animation is visible.
	 */
	public void show()
	{
		setVisibility(VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
		mainBox.startAnimation(anim);
		mainBox.setVisibility(VISIBLE);
	}

	/**
	 * Created without a Looper argument, so it uses the looper of the thread that constructs the
	 * view; every message, whatever its what value, triggers one full redraw.
	 */
	Handler updateViewHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg) {
			Context context = getContext();
			// The flag stays false when the package lookup throws; when the metadata sets it,
			// German is applied before any string below is read.
			boolean langFixedDe = false;
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle aBundle = ai.metaData;
				langFixedDe = aBundle.getBoolean("fixedLangDE.enabled");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (langFixedDe) {
				LocaleHelper.setLangToGerman(context);
			}

			// With no timer, the pickers show the saved defaults, or 0 h and 10 min if none were
			// saved; in any other state, the remaining time from the last tick is shown instead.
			if(SleepTimerManager.getInstance().getState() == SleepTimerState.UNSET) {
				findViewById(R.id.sleep_timer_running_time_box).setVisibility(GONE);
				findViewById(R.id.sleep_timer_time_box).setVisibility(VISIBLE);
				((TextView)findViewById(R.id.sleep_timer_start_button)).setText(getContext().getString(R.string.sleep_timer_start_button));
				((TextView)findViewById(R.id.sleep_timer_text)).setText(getContext().getString(R.string.sleep_timer_text_stopped));

				hourPicker.setValue(ZPreferences.with(Application.getInstance().getApplicationContext()).getInt(SleepTimerManager.DEFAULT_SLEEP_HOURS, 0));
				minutePicker.setValue(ZPreferences.with(Application.getInstance().getApplicationContext()).getInt(SleepTimerManager.DEFAULT_SLEEP_MINUTES, 10));
			} else {
				findViewById(R.id.sleep_timer_time_box).setVisibility(GONE);
				findViewById(R.id.sleep_timer_running_time_box).setVisibility(VISIBLE);
				((TextView)findViewById(R.id.sleep_timer_text)).setText(R.string.sleep_timer_text_running);
				((TextView)findViewById(R.id.sleep_timer_running_time)).setText(formatter.print(new Duration(ZPreferences.with(Application.getInstance().getApplicationContext()).getLong(SleepTimerManager.SLEEP_TIMER_REMAINING_TIME, 0L))
						.toPeriod().normalizedStandard()));
				// Only a running timer shows the pause label; any other state shows resume, since
				// pressing start then resumes.
				if(SleepTimerManager.getInstance().getState() == SleepTimerState.RUNNING) {
					((TextView) findViewById(R.id.sleep_timer_start_button)).setText(R.string.sleep_timer_pause_button);
				} else {
					((TextView)findViewById(R.id.sleep_timer_start_button)).setText(R.string.sleep_timer_resume_button);
				}
			}
			return false;
		}
	});
}
