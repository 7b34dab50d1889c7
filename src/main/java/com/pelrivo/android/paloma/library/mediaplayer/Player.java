package com.pelrivo.android.paloma.library.mediaplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.pelrivo.android.paloma.library.mediaplayer.listener.handlers.PlayerListener;
import com.pelrivo.android.paloma.library.mediaplayer.methods.PlayerFunction;
import com.pelrivo.android.paloma.library.mediaplayer.notification.MediaNotification;
import com.pelrivo.media.library.service.ExoPlayerService;

/**
 * Holds the app's one PlayerFunction and its binding to ExoPlayerService. Once the service is
 * connected, its playback callbacks reach the stream listeners through a PlayerListener.
 */
public class Player {
    private static final String TAG = Player.class.getSimpleName();

    private static final PlayerFunction instance = new PlayerFunction();
    private static final PlayerListener playerListener = new PlayerListener();

    /**
     * Both flags tell whether the service is connected; they are always set together.
     */
    public static boolean isServiceConnected;
    public static boolean servicebound;

    /**
     * True from bind until unbind, while the binding is requested, even before it connects.
     */
    private static boolean bindRequested;

    /**
     * The listener is registered before the service is handed to the player, because that may
     * start a pending play whose callbacks must already arrive.
     */
    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A host that connects without the service's binder leaves the player waiting.
            if (!(binder instanceof ExoPlayerService.LocalBinder)) {
                Log.w(TAG, "connected without the player service: " + name);
                return;
            }
            ExoPlayerService service = ((ExoPlayerService.LocalBinder) binder).getService();
            service.unregisterListener(playerListener);
            service.registerListener(playerListener);
            isServiceConnected = true;
            servicebound = true;
            instance.service(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isServiceConnected = false;
            servicebound = false;
            instance.service(null);
        }
    };

    private Player() {
    }

    public static PlayerFunction getInstance() {
        return instance;
    }

    public static MediaNotification notification() {
        return MediaNotification.getInstance();
    }

    /**
     * Binds ExoPlayerService, which creates it if needed, and starts the PlayerWatcherService.
     * Calls while a binding is requested do nothing.
     */
    public static void bind(Context context) {
        if (bindRequested) {
            return;
        }
        bindRequested = context.bindService(new Intent(context, ExoPlayerService.class), connection, Context.BIND_AUTO_CREATE);
        try {
            context.startService(new Intent(context, PlayerWatcherService.class));
        } catch (IllegalStateException e) {
            // a process started in the background may not start services
            Log.w(TAG, "can't start the PlayerWatcherService", e);
        }
    }

    /**
     * Unbinds the service if it is bound; the player then has no service until the next bind.
     */
    public static void unbind(Context context) {
        if (bindRequested) {
            bindRequested = false;
            context.unbindService(connection);
        }
        isServiceConnected = false;
        servicebound = false;
        instance.service(null);
    }
}
