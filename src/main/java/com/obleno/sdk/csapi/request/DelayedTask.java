package com.obleno.sdk.csapi.request;

/**
 * A tracking task and the content time, in milliseconds from the start of playback, at which
 * {@link PodcastAdLoader#resume()} runs it. Add it to {@link PodcastAdLoader#pendingTasks}.
 */
public class DelayedTask {
    public final Runnable runnable;
    public final long delayMillis;

    public DelayedTask(Runnable runnable, long delayMillis) {
        this.runnable = runnable;
        this.delayMillis = delayMillis;
    }
}
