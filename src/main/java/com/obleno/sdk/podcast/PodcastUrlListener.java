package com.obleno.sdk.podcast;

/**
 * Gets, on the main thread, the URL to play a podcast from, or why there is none.
 */
public interface PodcastUrlListener {

    void onResult(String url);

    void onError(String message);
}
