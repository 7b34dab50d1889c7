/*
 * Runs at the third-quartile point of an ad: sends AdVideoThirdQuartile tracking for its response,
 * removes the DelayedTask wrapping itself from the static pendingTasks list shared by all loaders
 * so resume will not post it again, then notifies THIRD_QUARTILE.
 */
package com.obleno.sdk.csapi.request;

import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.Iterator;

final public class ThirdQuartileTask implements Runnable {
    final PodcastAdLoader loader;
    final AdResponse response;

    public ThirdQuartileTask(PodcastAdLoader loader, PodcastAdLoader adLoader, AdResponse response) {
        this.loader = loader;
        this.response = response;
    }

    @Override
    public final void run()
    {
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoCSAPI", "Track Event! eventName = AdVideoThirdQuartile");
        PodcastAdLoader.trackEvent(this.response, "AdVideoThirdQuartile");

        // Searched by reference to this runnable; the entry found is removed only after the loop
        // ends, which keeps the iteration valid.
        Iterator it = this.loader.pendingTasks.iterator();

        DelayedTask removeMe = null;
        while(it.hasNext()){
            DelayedTask task = (DelayedTask)it.next();
            if(task.runnable == this)
            {
                removeMe = task;
                break;
            }
        }
        this.loader.pendingTasks.remove(removeMe);

        this.loader.notifyAdEvent(OblenoAdEvent.AdEventType.THIRD_QUARTILE);
    }
}
