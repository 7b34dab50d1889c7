/*
 * Opens a full-screen VideoView for the URL passed in the intent, with standard playback controls.
 * It finishes itself when the intent has no URL, when playback ends, or when the player reports an
 * error.
 */
package com.soltebex.sdk;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video an MRAID ad asks for ("video_url" extra) full screen and closes when it ends or
 * fails.
 */
public class MNGVideoPlayerActivity extends Activity {

    public static final String EXTRA_VIDEO_URL = "video_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        // Without a URL there is nothing to play, so the activity closes at once.
        if (url == null) {
            finish();
            return;
        }
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        setContentView(videoView);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }
}
