/*
 * Runs a media browser service for car head units: it publishes a single "root" listing of
 * channels and plays the chosen channel through the player holder, while the media session takes
 * transport controls. onCreate builds the session and player, reads the project name from manifest
 * meta-data and registers three receivers; onDestroy and onTaskRemoved undo that. Playback always
 * goes through play, which starts only when audio focus is granted and stores the channel id in a
 * shared preference so that resume, skip and reconnect can reuse it. The channel list is fetched
 * when online and cached as JSON for offline browsing.
 */
package com.pelrivo.automotiveutils.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.browse.MediaBrowser
import android.media.session.MediaSession
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.service.media.MediaBrowserService
import android.support.annotation.RequiresApi
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelrivo.automotiveutils.autolisting.ChannelHelperNew
import com.pelrivo.automotiveutils.autolisting.StreamGenerator
import com.pelrivo.automotiveutils.exoplayer.PlayerHolderNew
import com.pelrivo.automotiveutils.interfaces.StreamListener
import com.pelrivo.automotiveutils.models.ChannelModel
import com.pelrivo.automotiveutils.utils.ServiceManager
import com.pelrivo.automotiveutils.utils.Util
import com.pelrivo.automotiveutils.utils.lazyAndroid
import it.czerwinski.android.delegates.sharedpreferences.stringSharedPreference
import java.util.ArrayList
import java.util.Timer
import kotlin.properties.Delegates

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class AutoService :
        MediaBrowserService(),
        AudioManager.OnAudioFocusChangeListener,
        StreamListener.Notify {

    /**
     * Persisted id of the channel last asked for; empty means none. It is reset to empty on
     * teardown, so a later network change does not restart playback.
     */
    private var lastMediaId by stringSharedPreference("pref_last_media_id", "")

    /**
     * Lazy so the player holder is built only after onCreate has set session; reading the notNull
     * session earlier throws IllegalStateException.
     */
    private val playerHolder by lazyAndroid { PlayerHolderNew(this, session, this) }
    private val audioManager: AudioManager by lazyAndroid { getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    /**
     * Kept on API 26+ so abandonAudioFocus can hand back the same request object that was granted.
     */
    private var focusRequest: AudioFocusRequest? = null
    private var session by Delegates.notNull<MediaSession>()
    private lateinit var timer: Timer
    /**
     * Set when the user pauses, so NetworkReceiver does not resume playback the user stopped.
     */
    private var pausedByUser = false

    private val mediaStatusReceiver = MediaConnectionReceiver()
    private val noisyReceiver = NoisyReceiver()
    private val networkReceiver = NetworkReceiver()
    /**
     * Lets onDestroy skip unregistering when onTaskRemoved has already done so.
     */
    private var receiversRegistered = false

    private val channels = ArrayList<ChannelModel>()
    /**
     * Project name from manifest meta-data; it picks the stream list StreamGenerator builds and
     * the voice-search behaviour. It stays empty when the meta-data cannot be read.
     */
    private var whichProject : String= ""


    /**
     * Returns the AudioManager result code. play compares it with AUDIOFOCUS_GAIN, which has the
     * same value as AUDIOFOCUS_REQUEST_GRANTED, so only a granted request starts playback.
     */
    private fun requestAudioFocus(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Delayed gain is refused, so the result is either granted or failed, never delayed.
            focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(this)
                    .setAcceptsDelayedFocusGain(false)
                    .build()
            audioManager.requestAudioFocus(focusRequest!!)
        } else {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        }
    }

    private fun abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest != null)
                audioManager.abandonAudioFocusRequest(focusRequest!!)
        } else {
            audioManager.abandonAudioFocus(this)
        }
    }

    /**
     * Lets the stream layer ask connected browsers to reload the root listing.
     */
    override fun notifyChildren() = this.notifyChildrenChanged("root")

    override fun onAudioFocusChange(focusChange: Int) {
        // Other changes, such as ducking, leave the player as it is.
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                //AUDIOFOCUS_GAIN
                playerHolder.continuePlaying()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                //AUDIOFOCUS_LOSS_TRANSIENT
                playerHolder.pausePlaying()
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                //AUDIOFOCUS_LOSS
                playerHolder.stopPlaying()
            }
        }
    }

    override fun onCreate() {
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder()
                .permitAll().build())
        super.onCreate()
        timer = Timer()
        session = MediaSession(this, "AutoService")
        sessionToken = session.sessionToken
        session.setCallback(SessionCallback())
        session.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS or MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS)
        playerHolder.createPlayer()

        // A missing package or a missing meta-data bundle (the NullPointerException case) is
        // logged and leaves the name empty.
        whichProject = try {
            packageManager
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    .metaData
                    .getString("which_project").toString()

        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("errer", "Failed to load meta-data, NameNotFound: " + e.message)
            ""
        } catch (e: NullPointerException) {
            Log.e("errer", "Failed to load meta-data, NullPointer: " + e.message)
            ""
        }

        registerReceiver(mediaStatusReceiver, IntentFilter("com.google.android.gms.car.media.STATUS"))
        registerReceiver(noisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        receiversRegistered = true
    }

    override fun onDestroy() {
        if (receiversRegistered) {
            unregisterReceiver(mediaStatusReceiver)
            unregisterReceiver(noisyReceiver)
            unregisterReceiver(networkReceiver)
            receiversRegistered = false
        }
        playerHolder.releasePlayer()
        session.release()
        timer.cancel()
        timer.purge()
        lastMediaId = ""
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        // The extras ask the car UI to show both browsable and playable items in list style (hint
        // value 1).
        return BrowserRoot("root", Bundle().apply {
            putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true)
            putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1)
            putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1)
        })
    }

    override fun onLoadChildren(parentMediaId: String, result: Result<MutableList<MediaBrowser.MediaItem>>) {
        // detach() is required before a result can be sent outside the normal return; here the
        // list is built synchronously and sent at the end.
        result.detach()
        // Cleared on each call, so the listing holds only the latest fetch or cache, with no
        // entries left from earlier loads. The same listing is returned for every parentMediaId.
        channels.clear()
        if (Util.isConnected(this)) {
            channels.addAll(StreamGenerator.generateUrl(this, whichProject))
            // commit writes synchronously, so the cache is stored before the listing is sent.
            this.getSharedPreferences("key", Context.MODE_PRIVATE).apply {
                edit().apply {
                    putString("channelList", Gson().toJson(channels))
                    commit()
                }
            }
        } else {
            // Offline: fall back to the last cached channel list
            val sharedPrefs =
                    this.getSharedPreferences("key", Context.MODE_PRIVATE)
            val gson = Gson()
            val json = sharedPrefs.getString("channelList", null)
            // With no cache saved yet, channels stays empty and an empty listing is sent.
            json?.let { jsonString ->
                val type = object : TypeToken<List<ChannelModel>>() {}.type
                val sales: List<ChannelModel> = gson.fromJson(jsonString, type)
                channels.addAll(sales)
            }
        }
        result.sendResult(ChannelHelperNew.createChildrenListing(channels, this))
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        unregisterReceiver(mediaStatusReceiver)
        unregisterReceiver(noisyReceiver)
        unregisterReceiver(networkReceiver)
        receiversRegistered = false
        playerHolder.releasePlayer()
        session.release()
        timer.cancel()
        timer.purge()
        lastMediaId = ""
    }

    /**
     * If focus is refused, nothing changes, including lastMediaId. For example, a skip while
     * another app holds focus leaves the previous id stored.
     */
    fun play(mediaId: String) {
        if (requestAudioFocus() == AudioManager.AUDIOFOCUS_GAIN) {
            session.setActive(true)
            lastMediaId = mediaId
            pausedByUser = false
            playerHolder.startPlaying(ChannelHelperNew.getChannelForId(mediaId), whichProject)
        }
    }

    private inner class SessionCallback : MediaSession.Callback() {
        override fun onPlay() = play(lastMediaId)

        /**
         * Stops rather than pauses the player, and flags the pause so that a network change does
         * not resume it.
         */
        override fun onPause() {
            playerHolder.stopPlaying()
            pausedByUser = true
        }

        override fun onSkipToNext() {
            // Next and previous ids are computed from lastMediaId, so they follow the channel last
            // requested.
            val mediaId: String = ChannelHelperNew.getNextMediaId(lastMediaId)
            play(mediaId)
        }

        override fun onSkipToPrevious() {
            val mediaId: String = ChannelHelperNew.getPreviousMediaId(lastMediaId)
            play(mediaId)
        }

        /**
         * Abandons focus and deactivates the session before stopping; stopSelf then ends the
         * service, and onDestroy releases the player and session.
         */
        override fun onStop() {
            abandonAudioFocus()
            session.isActive = false
            playerHolder.stopPlaying()
            stopSelf()
            timer.purge()
            timer.cancel()
        }


        fun playFromId(mediaId: String) {
            // Stored before play, so it persists even if focus is refused and play returns without
            // playing.
            lastMediaId = mediaId
            play(mediaId)
        }

        override fun onPlayFromSearch(query: String?, extras: Bundle?) {
            Log.d("onPlayFromSearch", query)
            // Only for this project does the query choose the channel. A blank query or
            // "livestream" (spaces removed, case ignored) plays the main channel, and any other
            // query is normalised the same way and used as a media id, e.g. "Live Stream" becomes
            // "livestream". Every other project plays one fixed id.
            if (whichProject == "paloma") {
                if (query.isNullOrEmpty()) {
                    play("paloma")
                } else if (query.replace(" ", "").toLowerCase() == "livestream") {
                    play("paloma")
                } else {
                    play(query.replace(" ", "").toLowerCase())
                }

            } else {
                play("defjay")
            }
        }

        override fun onPlayFromMediaId(mediaId: String, extras: Bundle) {
            // Selecting a channel always plays it, including the id that is already last.
            playFromId(mediaId)
        }

        override fun onPrepare() {
            super.onPrepare()
            Log.d("onPrepare", "onPrepare()")
        }
    }

    private inner class MediaConnectionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any status other than connected, including a missing extra, stops playback.
            if (intent.getStringExtra("media_connection_status") != "media_connected")
                playerHolder.stopPlaying()
        }
    }

    private inner class NoisyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // For example, when headphones are unplugged; the player is stopped rather than
            // paused.
            if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY)
                playerHolder.stopPlaying()
        }
    }

    private inner class NetworkReceiver : BroadcastReceiver() {
        fun isOnline(context: Context): Boolean {
            return ServiceManager(context).isNetworkAvailable()
        }

        override fun onReceive(context: Context, intent: Intent) {
            // When the network comes back, the root listing is reloaded. The last channel then
            // resumes unless the user paused it or no id has been stored since the last reset.
            if ((isOnline(context))) {
                this@AutoService.notifyChildrenChanged("root")
                if (lastMediaId.isNotEmpty() && !pausedByUser)
                    play(lastMediaId)
            }
        }
    }

    companion object
}
