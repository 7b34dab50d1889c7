/*
 * Supplies a station's cover bitmap and a reachability check. getBitmapImage maps a stream name to
 * a bundled drawable, or downloads the image for one name, and returns null when nothing matches
 * or loading fails. isConnected runs an external ping and reports whether it succeeded.
 */
package com.pelrivo.automotiveutils.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelrivo.automotiveutils.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Util {

    /**
     * Names are matched ignoring case, so FRESH and fresh give the same drawable; an unmatched
     * name returns null, and a null name throws NullPointerException.
     */
    public static Bitmap getBitmapImage(Context context, String streamName) {
        Bitmap streamImage = null;

        if (streamName.equalsIgnoreCase("fresh")) {
            streamImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.fresh);
        } else if (streamName.equalsIgnoreCase("kultschlager")) {
            streamImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.kultschlager);
        } else if (streamName.equalsIgnoreCase("partyschlager")) {
            streamImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.partyschlager);
        } else if (streamName.equalsIgnoreCase("paloma")) {
            streamImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.paloma);
        } else if (streamName.equalsIgnoreCase("volksmusik")) {
            streamImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.volksmusik);
        } else if (streamName.equalsIgnoreCase("kuschelschlager")) {
            streamImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.kuschelschlager);
        } else if (streamName.equalsIgnoreCase("defjay")) {
            streamImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.defjay);
        } else if (streamName.equalsIgnoreCase("xmas")) {
            // The xmas cover is not bundled and is loaded from the server instead
            try {
                // Blocks on the network read; try-with-resources closes the stream even if
                // decoding fails, and decodeStream yields null for data it cannot decode.
                try (InputStream in = new URL("http://cover-data.example/station/cover-xmas-400.png").openConnection().getInputStream()) {
                    streamImage = BitmapFactory.decodeStream(in);
                }
            } catch (IOException e) {

                // The failure is only printed, so callers get the same null as for an unknown
                // name.
                System.out.println(e);
            }
        }
        return streamImage;
    }

    /**
     * Blocks until a single ping of the connectivity_check_host setting finishes; true only when
     * the process exits with status 0.
     */
    public static boolean isConnected(Context context) throws InterruptedException, IOException {
        String command = "ping -c 1 " + context.getString(R.string.connectivity_check_host);
        // exec splits the command on whitespace, so the host string must be a single token.
        Process process = Runtime.getRuntime().exec(command);
        try {
            // waitFor blocks until ping exits, and ping exits nonzero when no reply arrives.
            return process.waitFor() == 0;
        } finally {
            // destroy also closes the process's pipe streams
            process.destroy();
        }
    }

}
