package com.obleno.sdk.podcast;

import java.net.URL;

/**
 * One URL for the podcast downloader to fetch.
 */
public class UrlRequest {
    public final URL url;

    public UrlRequest(URL url) {
        this.url = url;
    }
}
