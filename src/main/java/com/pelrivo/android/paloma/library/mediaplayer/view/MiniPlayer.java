/*
 * Compact player bar that builds its layout from mini_player and hands the bound views to
 * PlayerView, which fills and updates them. Tapping anywhere on the bar opens the activity's popup
 * player.
 */
package com.pelrivo.android.paloma.library.mediaplayer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;

import org.apache.commons.lang.StringUtils;

public class MiniPlayer extends PlayerView {

    public MiniPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiniPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MiniPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    void init() {
        inflate(getContext(), R.layout.mini_player, this);
        cover = (ImageView) findViewById(R.id.mini_player_cover);
        // Small rounding factor that updatePlayingDetails passes to RoundedImageTransformation for
        // the cover.
        coverRoundFactor = 0.05f;
        title = (TextView) findViewById(R.id.mini_player_title);
        subTitle = (TextView) findViewById(R.id.mini_player_sub_title);
        mainControl = (ImageView) findViewById(R.id.mini_player_main_control);
        bufferingCircle = (ProgressBar) findViewById(R.id.mini_player_buffering_circle);

        // The cast to MainActivity requires this view to be inflated with that activity as its
        // context.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).getPopupPlayer().show();
            }
        });
    }
    /**
     * Null or empty text leaves the current subtitle untouched, and nothing happens before init
     * has bound subTitle.
     */
    public void setSpotTimeLeftText(String timeLeft) {
        if (StringUtils.isNotEmpty(timeLeft) && subTitle != null)
            subTitle.setText(timeLeft);
    }
}
