/*
 * A popup player view slides up from the bottom and shows either live-stream or podcast controls,
 * depending on the type of the current data object. `init` inflates the layout, wires each button
 * to the `Player` singleton, and starts a polling loop that requests a banner once the ad SDK is
 * ready; the listener callbacks then add the loaded banner to `adContainer`. The network, DAB
 * channel and headset callbacks all end in `updateDABToggle`, which keeps the toggle's activated
 * and selected flags in line with the stored DAB preference. `show` hides an external ad container
 * and `hide` makes it visible again, so the two are used as a pair.
 */
package com.pelrivo.android.paloma.library.mediaplayer.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.MediaRouteButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.data.PodcastEpisodeDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.position.PlayerPosition;
import com.pelrivo.android.paloma.library.mediaplayer.state.StreamType;
import com.pelrivo.android.paloma.library.podcast.ZPreferences;
import com.pelrivo.android.paloma.library.sleeptimer.util.SleepTimerManager;
import com.pelrivo.android.paloma.library.sleeptimer.util.SleepTimerState;
import com.pelrivo.android.paloma.library.sleeptimer.view.PopupTimer;
import com.pelrivo.android.paloma.library.util.Internet;
import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.util.MNGAdSize;
import com.soltebex.util.MNGFrame;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.gpu.VignetteFilterTransformation;

import org.apache.commons.lang.StringUtils;

/**
 * Implements the banner listener, so the banner factory created in `init` reports its load results
 * back to this view.
 */
public class PopupPlayer extends PlayerView implements MNGBannerListener{
    private final static String TAG = PopupPlayer.class.getSimpleName();
    /**
     * Activated means the toggle is locked, and `toggleDAB()` ignores clicks while it is set;
     * selected mirrors the stored preference for the DAB stream.
     */
    ImageView toggleDAB;
    TextView headline;
    PopupTimer popupTimer;
    SeekBar seekBar;
    TextView seekBarLeftText;
    TextView seekBarRightText;
    /**
     * Raw screen Y of the last `ACTION_DOWN`, used as the origin of the drag-to-dismiss gesture in
     * `onTouchEvent`.
     */
    private int startTop;
    /**
     * Stays null until `show` looks it up from the root view, so `hide` checks it before use.
     */
    private View konsoleAdsContainer;
    private RelativeLayout adContainer;
    private LinearLayout companionContainer;
    ImageView switchToRadio;
    private SolteBexFactory solteBexBannerAdsFactory;
    /**
     * Handler and runnable form a retry loop that stops posting once `loadBanner` has been called.
     */
    private Handler loadBannerHandler;
    private Runnable loadBannerRunnable;
    private MNGFrame mFrame;

    public PopupPlayer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupPlayer(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PopupPlayer(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    /**
     * The negative button closes the popup before opening the settings tab. The dialog is kept in
     * `dialogOnUnplug` so that `onHeadSetPlugged` can dismiss it.
     */
    private void showDABDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(getResources().getString(R.string.dialog_title_dab));
        dialog.setMessage(getResources().getString(R.string.dialog_message_dabButtonClick));
        dialog.setPositiveButton(getResources().getString(R.string.dialog_option_ok), null);
        dialog.setNegativeButton(getResources().getString(R.string.dialog_option_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                hide();
                ((MainActivity) getContext()).openTab("settings");

            }
        });
        // This shares the field with `showOkDialog`, so only the most recently created dialog can
        // be dismissed later.
        dialogOnUnplug = dialog.create();
        dialogOnUnplug.show();
    }

    /**
     * Clicks count only while the toggle is not activated. Each click flips the selection,
     * persists it as the preference, and restarts a live stream that is currently playing; a
     * paused stream, a podcast or a missing data object is left alone.
     */
    private void toggleDAB() {

        if (!toggleDAB.isActivated()) {
                toggleDAB.setSelected(!toggleDAB.isSelected());
                ZPreferences.with(getContext()).putBoolean(getResources().getString(R.string.setting_key_preferDABStream), toggleDAB.isSelected());
                // The null check must come first because `isPlaying()` and `type()` are called on
                // the same object. The cast is safe here only because the type is `LIVE`.
                if (Player.getInstance().dataObject() != null && Player.getInstance().dataObject().isPlaying() && Player.getInstance().dataObject().type() == StreamType.LIVE) {
                    ((StreamDataObject) Player.getInstance().dataObject()).restart(getContext());
                }
        }


    }

    @Override
    public void bannerDidFail(Exception e) {
        Log.e(TAG, "banner did fail :" + e.toString());
    }

    @Override
    public void bannerDidLoad(View view, int duration) {
        adContainer.addView(view);
    }

    @Override
    public void bannerResize(MNGFrame mngFrame) {
        Log.d(TAG, "Banner did resize w dp " + mngFrame.getWidth() + " h dp " + mngFrame.getHeight());
    }

    /**
     * The popup is marked `INVISIBLE` right after the slide-out starts. The parent still draws a
     * child with a running animation, so the slide remains visible.
     */
    public void hide() {
        if (konsoleAdsContainer != null) {
            konsoleAdsContainer.setVisibility(View.VISIBLE);
        }
        final Animation popupSlideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
        startAnimation(popupSlideOut);
        setVisibility(View.INVISIBLE);
        // When the animation ends, it clears any translation left by a drag, so the next `show`
        // starts from the resting position.
        popupSlideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                setTranslationY(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

    }

    /**
     * `companionContainer` is assigned only in `init`, so calls made earlier do nothing.
     */
    public void hideCompanionBanner() {
        if (companionContainer != null)
            companionContainer.setVisibility(GONE);
    }

    @Override
	void init() {
        RelativeLayout.inflate(getContext(), R.layout.popup_player, this);

        cover = (ImageView) findViewById(R.id.popup_player_cover);
        coverRoundFactor = 0.016f;
        title = (TextView) findViewById(R.id.popup_player_title);
        subTitle = (TextView) findViewById(R.id.popup_player_sub_title);
        mainControl = (ImageView) findViewById(R.id.popup_player_main_control);
        seekBar = (SeekBar) findViewById(R.id.popup_player_seekBar);
        bufferingCircle = (ProgressBar) findViewById(R.id.popup_player_buffering_circle);
        seekBarLeftText = (TextView) findViewById(R.id.popup_player_seekBar_left_text);
        seekBarRightText = (TextView) findViewById(R.id.popup_player_seekBar_right_text);
        switchToRadio = (ImageView) findViewById(R.id.popup_player_radio);
        toggleDAB = (ImageView) findViewById(R.id.popup_player_ip_dab_toggle);
        headline = (TextView) findViewById(R.id.popup_player_header_title);
        popupTimer = (PopupTimer) findViewById(R.id.popup_player_sleep_timer);
        companionContainer = (LinearLayout) findViewById(R.id.companionContainer);

        // This one-shot pre-draw listener makes the companion area as tall as the cover is wide,
        // with full width. It removes itself first so it runs once. Returning false cancels the
        // current draw pass, so the next pass uses the new size.
        cover.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        cover.getViewTreeObserver().removeOnPreDrawListener(this);
                        final ViewGroup.LayoutParams layoutParams = companionContainer.getLayoutParams();
                        layoutParams.height = cover.getWidth();
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        companionContainer.setLayoutParams(layoutParams);
                        return false;
                    }
                }
        );

		// The sleep timer toggle is selected for every timer state except `UNSET`.
		popupTimer.setPopupTimerButtonListener(new PopupTimer.PopupTimerButtonListener() {

            @Override
            public void updateState() {
                if (SleepTimerManager.getInstance().getState() != SleepTimerState.UNSET) {
                    findViewById(R.id.popup_player_sleep_timer_toggle).setSelected(true);
                } else {
                    findViewById(R.id.popup_player_sleep_timer_toggle).setSelected(false);
                }
            }
        });

        findViewById(R.id.popup_player_hide).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hide();

            }
        });

        // The tab is opened only when the context is a `MainActivity`; otherwise the popup just
        // hides.
        findViewById(R.id.popup_player_menu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hide();
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openTab("player");
                }
            }
        });

        // Skip back works only for podcast episodes; for any other data object it does nothing.
        findViewById(R.id.popup_player_skip_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (Player.getInstance().dataObject() != null && Player.getInstance().dataObject() instanceof PodcastEpisodeDataObject) {
                    ((PodcastEpisodeDataObject) Player.getInstance().dataObject()).playPrevious(getContext());
                }
            }
        });

        // Seeks 30 back from the current position, but only while something is playing; a paused
        // item ignores the tap.
        findViewById(R.id.popup_player_30s_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (Player.getInstance().dataObject() != null && Player.getInstance().dataObject().isPlaying()) {
                    Player.getInstance().seekFromHere(-30);
                }

            }
        });

        // This mirrors the back button with a positive offset of 30.
        findViewById(R.id.popup_player_30s_forward).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (Player.getInstance().dataObject() != null && Player.getInstance().dataObject().isPlaying()) {
                    Player.getInstance().seekFromHere(30);
                }

            }
        });

        // Skip forward works only for podcast episodes.
        findViewById(R.id.popup_player_skip_forward).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (Player.getInstance().dataObject() != null && Player.getInstance().dataObject() instanceof PodcastEpisodeDataObject) {
                    ((PodcastEpisodeDataObject) Player.getInstance().dataObject()).playNext(getContext());
                }
            }
        });

        findViewById(R.id.popup_player_sleep_timer_toggle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popupTimer.show();
            }
        });

        // Whatever is playing is stopped first, then the application's default live object is
        // played, whether or not anything was playing before.
        switchToRadio.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (Player.getInstance().dataObject() != null && Player.getInstance().dataObject().isPlaying()) {
                    Player.getInstance().dataObject().stop();
                }
                Application.getInstance().getDefaultLiveDataObject().play(getContext());
            }
        });

        adContainer = (RelativeLayout) findViewById(R.id.bannerContainer);
        // The banner factory is configured with this view as its listener and a placement id from
        // resources before any load is attempted.
        solteBexBannerAdsFactory = new SolteBexFactory(getContext());
        solteBexBannerAdsFactory.setBannerListener(this);
        solteBexBannerAdsFactory.setPlacementId(getResources().getString(R.string.soltebex_app_banner));
        mFrame = MNGAdSize.MNG_BANNER;

        // retry every second until the ad SDK is initialized and idle
        loadBannerHandler = new Handler();
        // Each run checks that the SDK is initialised and the factory is idle. If so, it loads
        // once and stops; otherwise it reposts itself after 1000 ms. For example, if the SDK
        // becomes ready 2.5 s after `init`, the load happens on the fourth run, at about 3 s.
        loadBannerRunnable = new Runnable() {
            @Override
            public void run() {
                if (SolteBexFactory.isInitialized() && !solteBexBannerAdsFactory.isBusy()) {
                    solteBexBannerAdsFactory.loadBanner(mFrame);
                } else {
                    loadBannerHandler.postDelayed(this, 1000);
                }
            }
        };
        // The first attempt is posted without delay, so it runs on the next turn of the main
        // looper.
        loadBannerHandler.post(loadBannerRunnable);

        solteBexBannerAdsFactory.setClickListener(new MNGClickListener() {
            @Override
            public void onAdClicked() {
                Log.i(TAG, "OnAdClicked in PopupPlayer");
            }
        });

        toggleDAB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				toggleDAB();
			}
		});

        // This call must come after `toggleDAB` is assigned above, because `updateDABToggle`
        // dereferences it.
        updateDABToggle();
	}

    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Every connectivity and DAB channel change recomputes the toggle, so the lock state tracks
     * which sources are currently usable.
     */
    @Override
	public void networkAvailable() {
		updateDABToggle();
		
	}

    @Override
    public void networkUnavailable() {
        updateDABToggle();
    }

    /**
     * The superclass handler runs before the toggle is refreshed.
     */
    @Override
    public void onChannelFound() {
        super.onChannelFound();
        updateDABToggle();
    }

    @Override
    public void onChannelLost() {
        super.onChannelLost();
        updateDABToggle();
    }

	@Override
	public void onChannelNotFound() {
		super.onChannelNotFound();
		updateDABToggle();
	}
	/**
	 * Holds whichever dialog was created last, either by `showDABDialog` or by `showOkDialog`.
	 */
	AlertDialog dialogOnUnplug;
    @Override
	public void onHeadSetPlugged() {
		super.onHeadSetPlugged();
        if (dialogOnUnplug != null) dialogOnUnplug.dismiss();
		updateDABToggle();
	}

    @Override
	public void onHeadSetUnplugged() {
		super.onHeadSetUnplugged();

        // The notice appears only when DAB is supported and the stored preference is true; a
        // missing preference reads as false.
        if (Application.getDABPlayer().isSupported() && ZPreferences.with(getContext()).getBoolean(getResources().getString(R.string.setting_key_preferDABStream), false)) {
            showOkDialog(getContext(), getContext().getString(R.string.dialog_title_dab), getContext().getString(R.string.dialog_message_onHeadSetPlugged));
        }

		updateDABToggle();
	}

    /**
     * Playback continues to the next episode only when play-all is on, the stream finished by
     * itself, and the object is a podcast episode. Any other stop clears play-all, so a manual
     * stop ends the sequence.
     */
    @Override
    public void onStreamStopped(final PlayableDataObject object, final boolean streamFinished) {
        super.onStreamStopped(object, streamFinished);
        if (Player.getInstance().isPlayingAll() && streamFinished && object instanceof PodcastEpisodeDataObject) {
            ((PodcastEpisodeDataObject) object).playNext(getContext());
        } else {
            Player.getInstance().setPlayingAll(false);
        }
    }

    @Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int y = (int) event.getRawY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTop = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startTop != y) {
				if (y - startTop > 0) {
					setTranslationY(y - startTop);
				} else {
					setTranslationY(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (0 < y - startTop && y - startTop > 400) {
				hide();
			} else {
				restore();
			}
			break;
		default:
			break;
		}

		return true;
	}

	public void restore() {
		// The duration scales with the distance: 300 px of translation gives 100 ms, and a popup
		// already at rest animates for 0 ms.
		animate().translationY(0).setDuration((long) getTranslationY() / 3);
	}

	public void setSpotTimeLeftText(String time) {
		// Null or empty text is ignored, so the previous subtitle stays.
		if (StringUtils.isNotEmpty(time) && subTitle != null)
			subTitle.setText(time);
	}

	public void show() {
        final Animation slideInBottom = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
        startAnimation(slideInBottom);
        setVisibility(View.VISIBLE);
		// The ad container is outside this layout, so it is looked up from the root view, which
		// holds it once the popup is attached. It may be null.
		konsoleAdsContainer = getRootView().findViewById(R.id.konsoleAdsContainer);
        // The media route button is handed to the activity on each `show`, but only when the
        // context is a `MainActivity`.
        final MediaRouteButton mediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
        if (getContext() instanceof MainActivity){
            ((MainActivity) getContext()).setMediaButtonPopUpPlayer(mediaRouteButton);
        }
		if (konsoleAdsContainer != null){
			konsoleAdsContainer.setVisibility(View.GONE);
		}
	}

	public void showCompanionBanner() {
		if (companionContainer != null)
			companionContainer.setVisibility(VISIBLE);
	}

    /**
     * The dialog replaces whatever `dialogOnUnplug` held, so a later headset plug dismisses this
     * one.
     */
    public void showOkDialog(final Context context, final String title, final String message) {
        final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(context.getString(R.string.dialog_option_ok), null);
        dialogOnUnplug = dialog.create();
        dialogOnUnplug.show();

    }

    /**
     * The outer catch logs any failure, which can leave the visibility changes only partly
     * applied. The DAB toggle is shown only on devices that support DAB.
     */
    public void switchViewToLive(final PlayableDataObject playableDataObject) {

        try {
            findViewById(R.id.popup_player_live_details_box).setVisibility(View.VISIBLE);
            findViewById(R.id.popup_player_podcast_details_box).setVisibility(View.GONE);
            findViewById(R.id.popup_player_extra_controls_left).setVisibility(View.INVISIBLE);
            findViewById(R.id.popup_player_extra_controls_right).setVisibility(View.INVISIBLE);
            findViewById(R.id.popup_player_radio).setVisibility(View.INVISIBLE);
            if (Application.getDABPlayer().isSupported()) {
                findViewById(R.id.popup_player_ip_dab_toggle).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.popup_player_ip_dab_toggle).setVisibility(View.INVISIBLE);
            }
            // A background resource of 0 means there is no fixed background. In that case the
            // cover is loaded into the background image with a vignette and a blur (radius 50,
            // sampling 1). On error, `LIVE` and `BROADCAST` streams show their stream icon, and
            // other types show the cover fallback.
            if (playableDataObject.getPlayerBackgroundImageRessource() == 0) {
                try {
                    Picasso.with(getContext()).load(playableDataObject.getCover())
                            .error((playableDataObject.type() == StreamType.LIVE || playableDataObject.type() == StreamType.BROADCAST) ? playableDataObject.getPlayerStreamIcon() : playableDataObject.getCoverFallbackResource(getContext()))
                            .centerCrop()
                            .transform(new VignetteFilterTransformation(getContext()))
                            .transform(new BlurTransformation(getContext(), 50, 1))
                            .fit().into((ImageView) findViewById(R.id.popup_player_background));
                } catch (Exception e) {
                    // This runs only if building the image request throws right away; load errors
                    // that happen later fall back to the error drawable.
                    findViewById(R.id.popup_player_container).setBackgroundColor(Color.WHITE);
                }
            } else {
                findViewById(R.id.popup_player_container).setBackgroundResource(playableDataObject.getPlayerBackgroundImageRessource());
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }

    }

	/**
	 * There is no try block here. A background resource of 0 clears the container background,
	 * because `setBackgroundResource(0)` removes it.
	 */
	public void switchViewToPodCast(final PlayableDataObject playableDataObject) {
		findViewById(R.id.popup_player_live_details_box).setVisibility(View.GONE);
		findViewById(R.id.popup_player_podcast_details_box).setVisibility(View.VISIBLE);
		findViewById(R.id.popup_player_extra_controls_left).setVisibility(View.VISIBLE);
		findViewById(R.id.popup_player_extra_controls_right).setVisibility(View.VISIBLE);
		findViewById(R.id.popup_player_radio).setVisibility(View.VISIBLE);
		findViewById(R.id.popup_player_ip_dab_toggle).setVisibility(View.INVISIBLE);
		findViewById(R.id.popup_player_container).setBackgroundResource(playableDataObject.getPlayerBackgroundImageRessource());
	}

	/**
	 * The four cases are checked in order. With both internet and a DAB channel, the toggle is
	 * unlocked and follows the stored preference. With internet only, the preference is forced to
	 * false and the toggle locked off. With DAB only, the preference is forced to true and the
	 * toggle locked on. With neither, the toggle is locked off without writing the preference.
	 */
	public void updateDABToggle() {
        if (Internet.isConnected(getContext()) && Application.getDABPlayer().isSupported() && Application.getDABPlayer().isChannelAvailable()) {
            // internet and DAB available, the stored preference decides
            toggleDAB.setActivated(false);
            toggleDAB.setSelected(ZPreferences.with(getContext()).getBoolean(getResources().getString(R.string.setting_key_preferDABStream), false));
        } else if (Internet.isConnected(getContext())) {

            // internet available, DAB not supported/found
            ZPreferences.with(getContext()).putBoolean(getResources().getString(R.string.setting_key_preferDABStream), false);
            toggleDAB.setActivated(true);
            toggleDAB.setSelected(false);


        } else if (Application.getDABPlayer().isSupported() && Application.getDABPlayer().isChannelAvailable()) {
            // only DAB available

            ZPreferences.with(getContext()).putBoolean(getResources().getString(R.string.setting_key_preferDABStream), true);
            toggleDAB.setActivated(true);
            toggleDAB.setSelected(true);
        } else {
            // neither internet nor DAB available
            toggleDAB.setActivated(true);
            toggleDAB.setSelected(false);
        }
	}

    @Override
    public void updatePlayingDetails(PlayableDataObject dataObject) {
        super.updatePlayingDetails(dataObject);
        if (StringUtils.isNotEmpty(dataObject.getHeadline())) {
            headline.setText(dataObject.getHeadline());
        }

        if (dataObject.type() == StreamType.PODCAST) {
			headline.setText(getContext().getString(R.string.podcast_overview_header));
			switchViewToPodCast(dataObject);
			// A non-numeric internal id throws `NumberFormatException` here. A `PODCAST` object
			// that is not a `PodcastEpisodeDataObject` fails the cast on the next line.
			int dataObjectId = Integer.parseInt(dataObject.getInternalId());
			PodcastEpisodeDataObject podcastDataObject = (PodcastEpisodeDataObject) dataObject;

			int duration = podcastDataObject.getDuration();
			int position = podcastDataObject.getPosition();

			// The maximum and the position are set before the seek bar is bound, so the bar and
			// its two labels start from the episode's stored duration and position.
			PlayerPosition.with(getContext(), dataObjectId).setMax(duration);
			PlayerPosition.with(getContext(), dataObjectId).setPosition(position);
			PlayerPosition.with(getContext(), dataObjectId).setSeekBar(seekBar, seekBarLeftText, seekBarRightText);

		} else {
			switchViewToLive(dataObject);
		}
    }

}
