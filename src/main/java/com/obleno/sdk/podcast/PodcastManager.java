package com.obleno.sdk.podcast;

/**
 * Inserts and tracks the ads of podcast playbacks. Positions are in milliseconds of the podcast.
 */
public interface PodcastManager {

    void decoratePodcastURL(String url, PodcastUrlListener listener);

    void onStartPlayingPodcast(String filePath);

    void onPausePlayingPodcast(long position);

    void onResumePlayingPodcast(long position);

    void onPodcastPositionChange(long position);

    void onStopPlayingPodcast();

    void removePodcast(String filePath);

    void setPlaybackSpeed(float speed);
}
