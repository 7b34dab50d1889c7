package com.soltebex.util;

import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.util.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Blocking HTTP GET for the factory side; call it off the main thread.
 */
public class HttpClient {

    /**
     * Sends the headers and returns the reply whatever its status; the body of an error reply is
     * read too, and is null when there is none.
     */
    public static HttpResponse request(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = HttpUtils.openConnection(url);
        try {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? null : DeviceUtils.readStreamToString(in).trim();
            return new HttpResponse(status, body);
        } finally {
            connection.disconnect();
        }
    }
}
