/*
 * Abstract player widget: a subclass supplies the layout and binds the shared view fields in
 * init(), and baseInit then seeds them from the Player singleton's current data object. While the
 * view is attached to a window it listens to network, stream and, where supported, DAB player
 * events, and it unregisters all of them on detach. Stream and DAB callbacks switch mainControl's
 * activated state, which is true while nothing plays and false while playing. updatePlayingDetails
 * fills the title and subtitle and, after a short delay, loads the cover through Picasso. The main
 * control's click listener starts or stops the current data object, either locally or through
 * cast.
 */
package com.pelrivo.android.paloma.library.mediaplayer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.mediaplayer.DAB.listener.ChannelListener;
import com.pelrivo.android.paloma.library.mediaplayer.DAB.listener.DMBChannelSignal;
import com.pelrivo.android.paloma.library.mediaplayer.DAB.listener.DMBPlayerDataChanged;
import com.pelrivo.android.paloma.library.mediaplayer.DAB.listener.DMBPlayerEvent;
import com.pelrivo.android.paloma.library.mediaplayer.DAB.listener.HeadSetListener;
import com.pelrivo.android.paloma.library.mediaplayer.DAB.type.DABChannel;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces.OnStreamBuffering;
import com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces.OnStreamDataChanged;
import com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces.OnStreamError;
import com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces.OnStreamStart;
import com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces.OnStreamStop;
import com.pelrivo.android.paloma.library.mediaplayer.state.StreamType;
import com.pelrivo.android.paloma.library.util.Internet;
import com.pelrivo.android.paloma.library.util.RoundedImageTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public abstract class PlayerView extends RelativeLayout implements OnStreamDataChanged, OnStreamStart, OnStreamStop,
        OnStreamError, OnStreamBuffering, DMBPlayerDataChanged, DMBChannelSignal,
        DMBPlayerEvent, ChannelListener, HeadSetListener, Internet.NetworkStateReceiverListener {

    /**
     * Package-private view fields that the subclass assigns in init() and this class reads
     * afterwards.
     */
    TextView title;
    TextView subTitle;
    ImageView cover;
    ImageView mainControl;
    /**
     * Corner rounding factor for the cover image, set by the subclass in init().
     */
    float coverRoundFactor;
    ProgressBar bufferingCircle;
    private Context context;

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * PlayerView's field initializers run after super() and before init(), so mainControlClick
     * already exists when baseInit attaches it. A subclass's own field initializers have not run
     * yet, so init() must not rely on them.
     */
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
        baseInit();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        baseInit();
    }

    abstract void init();

    /**
     * setSelected(true) lets the TextViews scroll as a marquee when their layout asks for it.
     * Because && binds tighter than ||, a playing ad alone counts as playing. With no data object
     * the control is shown as stopped.
     */
    private void baseInit() {
        title.setSelected(true);
        subTitle.setSelected(true);
        if (Player.getInstance().dataObject() != null) {
            title.setText(Player.getInstance().dataObject().getTitle());
            subTitle.setText(Player.getInstance().dataObject().getSubTitle());
            boolean isPlaying = Player.getInstance().dataObject() != null && Player.getInstance().dataObject().isPlaying() || Player.getInstance().builder().isAdPlaying();
            mainControl.setActivated(!isPlaying);
        } else mainControl.setActivated(true);

        mainControl.setOnClickListener(mainControlClick);
    }

    /**
     * Stream start, stop, error and buffering are registered with null as the second argument,
     * while data changes are registered only for LIVE. DAB callbacks are added only when the DAB
     * player reports support.
     */
    private void registerListeners() {
        Internet.addListener(this);
        Player.getInstance().registerForStreamStart(this, null);
        Player.getInstance().registerForStreamStop(this, null);
        Player.getInstance().registerForStreamError(this, null);
        Player.getInstance().registerForStreamBuffering(this, null);
        Player.getInstance().registerForDataChange(this, StreamType.LIVE);
        if (Application.getDABPlayer().isSupported()) {
            Application.getDABPlayer().registerForHeadSetPlug(this);
            Application.getDABPlayer().registerForPlayerDataChanged(this);
            Application.getDABPlayer().registerForPlayerSignalReceived(this);
            Application.getDABPlayer().registerForPlayerEvent(this);
            Application.getDABPlayer().registerForPlayerChannel(this);
        }
    }

    /**
     * Mirrors registerListeners, using the same DAB support check so that every registration made
     * on attach is removed.
     */
    private void unRegisterListeners() {
        Internet.removeListener(this);
        Player.getInstance().unregisterForStreamStart(this);
        Player.getInstance().unregisterForStreamStop(this);
        Player.getInstance().unregisterForStreamError(this);
        Player.getInstance().unregisterForStreamBuffering(this);
        Player.getInstance().unregisterForDataChange(this);
        if (Application.getDABPlayer().isSupported()) {
            Application.getDABPlayer().unregisterForHeadSetPlug(this);
            Application.getDABPlayer().unregisterForPlayerDataChanged(this);
            Application.getDABPlayer().unregisterForPlayerSignalReceived(this);
            Application.getDABPlayer().unregisterForPlayerEvent(this);
            Application.getDABPlayer().unregisterForPlayerChannel(this);
        }
    }

    @Override
    public void networkAvailable() {
        Log.i("DABPlayer", "Internet Connected");
    }

    @Override
    public void networkUnavailable() {
        Log.i("DABPlayer", "Internet Disconnected");
    }

    /**
     * After registering, asks Application to push the current stream info so the view catches up
     * on changes it missed while detached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerListeners();
        Application.getInstance().updateStreamInfoNow(); // updating stream status again
    }

    @Override
    public void onChannelFound() {
        Log.i("DABPlayer", "onChannelFound");
    }

    @Override
    public void onChannelLost() {
        Log.i("DABPlayer", "onChannelLost");
    }

    @Override
    public void onChannelNotFound() {
        Log.i("DABPlayer", "onChannelNotFound");
    }

    @Override
    public void onChannelScanProgressChanged(boolean b, int i) {
        Log.i("DABPlayer", "onChannelScanProgressChanged:" + " isScanning:" + b + ", progress:" + i);
    }

    @Override
    public void onChannelSignalReceived(ArrayList<DABChannel> arrayList) {
        Log.i("DABPlayer", "onChannelSignalReceived:" + " channels count:" + arrayList.size());

    }

    @Override
    public void onDABError() {
        Log.i("DABPlayer", "onDABError");
        // A DAB error leaves nothing playing, so the control returns to its stopped look.
        mainControl.setActivated(true);
    }

    @Override
    public void onDABPrepare(boolean b) {
        Log.i("DABPlayer", "onDABPrepare");
        // Preparing is treated like playing, so the control flips to its playing look before
        // onDABStart arrives.
        mainControl.setActivated(false);
    }

    @Override
    public void onDABStart() {
        Log.i("DABPlayer", "onDABStart");
        mainControl.setActivated(false);
    }

    @Override
    public void onDABStop() {
        Log.i("DABPlayer", "onDABStop");
        mainControl.setActivated(true);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering keeps the long-lived Player and DAB singletons from holding on to a
        // detached view.
        unRegisterListeners();

    }

    @Override
    public void onHeadSetPlugged() {
        Log.i("DABPlayer", "onHeadSetPlugged");

    }

    @Override
    public void onHeadSetUnplugged() {
        Log.i("DABPlayer", "onHeadSetUnplugged");

    }

    @Override
    public void onImageChanged(Bitmap bitmap) {
        Log.i("DABPlayer", "onImageChanged");

    }

    @Override
    public void onStreamBuffering(PlayableDataObject dataObject, boolean isBuffering) {
        // The null check covers layouts that do not bind a buffering indicator.
        if (bufferingCircle != null)
            bufferingCircle.setVisibility(isBuffering ? VISIBLE : GONE);
    }

    @Override
    public void onStreamDataChanged(PlayableDataObject dataObject) {

    }

    @Override
    public void onStreamDataUpdated(PlayableDataObject updatedDataObject) {
        // While a cast session is connected, the local view is not refreshed from stream data.
        if (!((MainActivity) getContext()).isCastConnect()) {
            updatePlayingDetails(updatedDataObject);
        }
    }

    @Override
    public void onStreamError(PlayableDataObject dataObject, String message, Throwable throwable) {
        mainControl.setActivated(true);
    }

    @Override
    public void onStreamStart(final PlayableDataObject dataObject) {

        // With cast connected, local playback is stopped so audio only plays through cast, but the
        // control below still switches to its playing look.
        if (((MainActivity) getContext()).isCastConnect())
            Player.getInstance().stop();
        // Gives the ads SDK the current media URL, but only when media info is available.
        if (Player.getInstance().getCurrentMediaInfos() != null)
            Application.getResourceHelper().getAdsSdkImpl().onPlayerStarted(Player.getInstance().getCurrentMediaInfos().getUrl());
        mainControl.setActivated(false);

    }


    @Override
    public void onStreamStartFailed(PlayableDataObject dataObject) {
        mainControl.setActivated(true);
    }

    @Override
    public void onStreamStopped(PlayableDataObject dataObject, boolean isStopped) {
        ((MainActivity) getContext()).stopCast();
        mainControl.setActivated(true);
    }

    @Override
    public void onStreamTypeChanged(StreamType streamType) {

    }

    @Override
    public void onTextChanged(String s) {
        Log.i("DABPlayer", "onTextChanged:" + " text:" + s);
    }

    /**
     * A null object is ignored. The main control is selected only for PODCAST streams, so its look
     * can differ from live streams.
     */
    public void updatePlayingDetails(final PlayableDataObject updatedDataObject) {
        if (updatedDataObject != null) {
            title.setText(updatedDataObject.getTitle());
            subTitle.setText(updatedDataObject.getSubTitle());

            mainControl.setSelected(updatedDataObject.type() == StreamType.PODCAST);

            // The 200 ms delay gives the cover a chance to be measured. The null check covers runs
            // that happen after the view is gone.
            cover.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cover != null) {
                        int coverSize = cover.getHeight();
                        // If the cover is still unmeasured, its size comes from its tag: no tag
                        // gives 200, "mini_player_cover" gives 46 and "popup_player_cover" gives
                        // 300. Any other tag leaves it at 0. For example, an unmeasured mini cover
                        // is resized to 46 x 46.
                        if (coverSize == 0) {
                            if (cover.getTag() == null)
                                coverSize = 200;
                            else if (cover.getTag() instanceof String && StringUtils.equalsIgnoreCase(String.valueOf(cover.getTag()), "mini_player_cover"))
                                coverSize = 46;
                            else if (cover.getTag() instanceof String && StringUtils.equalsIgnoreCase(String.valueOf(cover.getTag()), "popup_player_cover"))
                                coverSize = 300;
                        }

                        // Only LIVE and BROADCAST streams use the player stream icon. Any other
                        // type, or a zero icon, falls back to the data object's fallback cover
                        // resource.
                        int streamIcon = 0;
                        if (updatedDataObject.type() == StreamType.LIVE || updatedDataObject.type() == StreamType.BROADCAST)
                            streamIcon = updatedDataObject.getPlayerStreamIcon();
                        if (streamIcon == 0)
                            streamIcon = updatedDataObject.getCoverFallbackResource(getContext());

                        // The same icon is used as the placeholder and as the error image, so a
                        // failed load still shows the stream's icon.
                        Picasso.with(getContext())
                                .load(updatedDataObject.getCover())
                                .error(streamIcon)
                                .placeholder(streamIcon)
                                .centerCrop()
                                .resize(coverSize, coverSize)
                                .transform(new RoundedImageTransformation(coverRoundFactor))
                                .into(cover);

                    }
                }
            }, 200);
        }
    }

    /**
     * If there is no data object, the click does nothing. If nothing is playing and no ad is
     * playing, it starts playback: through cast when connected, where the second playThroughCast
     * argument is true only for a "typ" of "podcast" ignoring case, and locally otherwise. In
     * every other case, including while an ad plays, it stops the data object.
     */
    OnClickListener mainControlClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Player.getInstance().dataObject() != null) {
                if ((!Player.getInstance().dataObject().isPlaying() && !Player.getInstance().builder().isAdPlaying()))
                    if (((MainActivity) getContext()).isCastConnect()) {
                        if (Player.getInstance().dataObject().getValue("typ").equalsIgnoreCase("podcast")) {
                            ((MainActivity) getContext()).playThroughCast(Player.getInstance().dataObject(), true, false);
                        } else {
                            ((MainActivity) getContext()).playThroughCast(Player.getInstance().dataObject(), false, false);
                        }
                    } else
                        Player.getInstance().dataObject().play(getContext());
                else
                    Player.getInstance().dataObject().stop();
            }
        }
    };


}
