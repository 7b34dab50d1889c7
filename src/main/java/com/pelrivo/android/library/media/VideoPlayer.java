/*
 * Plays a video from a URI string, either through a view intent handled by another app or by
 * starting this activity, which reads the URI from an intent extra, plays it in the layout's
 * VideoView and closes when playback ends.
 */
package com.pelrivo.android.library.media;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.pelrivo.android.library.R;
import com.pelrivo.android.library.util.Log;

import org.apache.commons.lang.StringUtils;

public class VideoPlayer extends Activity implements MediaPlayer.OnCompletionListener {
  private static final String TAG = VideoPlayer.class.getSimpleName();
  public static final String VIDEO_URI = "VIDEO_URI";

  private VideoView videoView = null;

  /**
   * plays a video
   * 
   * @param context context
   * @param videoUri video uri
   * @param useExternalPlayer yes/no 
   */
  public static void playVideo(Activity context, String videoUri, boolean useExternalPlayer) {
    Intent intent;
    if (useExternalPlayer) {
      intent = new Intent(Intent.ACTION_VIEW);
      // The wildcard video type lets the system pick any app that accepts video for this URI.
      intent.setDataAndType(Uri.parse(videoUri), "video/*");
    } else {
      intent = new Intent(context, VideoPlayer.class);
      // onCreate reads the URI back from this string extra.
      intent.putExtra(VideoPlayer.VIDEO_URI, videoUri);
    }
    context.startActivity(intent);
  }

  @Override
  public void onCompletion(MediaPlayer player) {
    // onCreate registers this activity as the listener, so the player closes once the video ends.
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.videoplayer);

    String videoUri = getIntent().getStringExtra(VIDEO_URI);
    // A missing or empty extra throws before any view is set up.
    if (StringUtils.isEmpty(videoUri)) {
      throw new IllegalArgumentException("missing video uri in extras with key " + VIDEO_URI);
    }
    videoView = (VideoView) findViewById(R.id.videoview);
    videoView.setOnCompletionListener(this);

    Log.d(TAG, "play video with uri: " + videoUri);
    videoView.setVideoURI(Uri.parse(videoUri));
    videoView.start();
  }
}
