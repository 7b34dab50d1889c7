/*
 * Handles the broadcasts sent by the media notification's buttons. It matches the intent's action
 * string and calls the player's current item, which is looked up from Player on each broadcast.
 */
package com.pelrivo.android.paloma.library.mediaplayer.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.data.PodcastEpisodeDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.notification.MediaNotification;

/**
 * Carries out the actions of the media notification on the player's current item: play, pause,
 * stop, the previous or next episode, and the notification being swiped away.
 */
public class MediaActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The swipe-away is handled before the item lookup, so it reaches MediaNotification even
        // when nothing is loaded.
        if ("mediaplayer.cleared".equals(action)) {
            MediaNotification.getInstance().setCleared();
            return;
        }

        PlayableDataObject dataObject = Player.getInstance().dataObject();
        // With no current item, or an intent without an action, the broadcast does nothing.
        if (dataObject == null || action == null) {
            return;
        }
        switch (action) {
            case "mediaplayer.play":
                // The application context is passed because it outlives this onReceive call.
                dataObject.play(context.getApplicationContext());
                break;
            case "mediaplayer.pause":
            // Pause and stop_cast both end playback through stop.
            case "mediaplayer.stop_cast":
                dataObject.stop();
                break;
            case "mediaplayer.skip.back":
                // Skipping applies only to podcast episodes; other items ignore both skip actions.
                if (dataObject instanceof PodcastEpisodeDataObject) {
                    ((PodcastEpisodeDataObject) dataObject).playPrevious(context.getApplicationContext());
                }
                break;
            case "mediaplayer.skip.forward":
                if (dataObject instanceof PodcastEpisodeDataObject) {
                    ((PodcastEpisodeDataObject) dataObject).playNext(context.getApplicationContext());
                }
                break;
            default:
                break;
        }
    }
}
