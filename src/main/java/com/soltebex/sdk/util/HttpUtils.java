package com.soltebex.sdk.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The single way the SDK opens HTTP connections.
 */
public class HttpUtils {

    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * Opens a GET connection with the SDK's user agent and 10 s connect and read timeouts. The
     * request is sent when the caller reads the response.
     */
    public static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestProperty("User-Agent", DeviceUtils.getUserAgent());
        return connection;
    }
}
