/*
 * Runs when an ad starts playing and covers two moments at once. It sends AdImpression and then
 * AdVideoStart tracking for its response, and removes its own DelayedTask from the loader's static
 * pendingTasks list so resume will not post it again. Finally it notifies IMPRESSION followed by
 * STARTED.
 */
package com.obleno.sdk.csapi.request;

import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.Iterator;

final public class ImpressionTask implements Runnable {
    final PodcastAdLoader loader;
    final AdResponse response;

    public ImpressionTask(PodcastAdLoader loader, PodcastAdLoader adLoader, AdResponse response) {
        this.loader = loader;
        this.response = response;
    }

    @Override
    public final void run()
    {
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoCSAPI", "Track Event! eventName = AdImpression");
        PodcastAdLoader.trackEvent(this.response, "AdImpression");

        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoCSAPI", "Track Event! eventName = AdVideoStart");
        PodcastAdLoader.trackEvent(this.response, "AdVideoStart");

        Iterator it = this.loader.pendingTasks.iterator();

        DelayedTask removeMe = null;
        while(it.hasNext()){
            // DelayedTask entries point at their runnable, so reference equality finds this task's
            // own entry and no other.
            DelayedTask task = (DelayedTask)it.next();
            if(task.runnable == this)
            {
                removeMe = task;
                break;
            }
        }
        this.loader.pendingTasks.remove(removeMe);

        this.loader.notifyAdEvent(OblenoAdEvent.AdEventType.IMPRESSION);
        this.loader.notifyAdEvent(OblenoAdEvent.AdEventType.STARTED);
    }
}
