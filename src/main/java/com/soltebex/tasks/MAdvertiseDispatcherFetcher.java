/*
 * Fetches the dispatcher response for an app id on a background thread and reports the outcome
 * once to a listener. fetch stores the listener and starts the thread, or fails at once when the
 * app id or context is missing. run sends the request with Expires and advertising-id headers and
 * chooses success or failure. Either notify method then calls reset, which clears the listener and
 * context, so isFinished turns true; an outside reset before the result arrives turns the callback
 * into a log line.
 */
package com.soltebex.tasks;

import android.content.Context;

import com.soltebex.endpoints.Endpoints;
import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.util.ClassChecker;
import com.soltebex.util.HttpClient;
import com.soltebex.util.HttpResponse;
import com.soltebex.util.Logger;

import java.util.HashMap;

public class MAdvertiseDispatcherFetcher implements Runnable {
    private boolean started = false;
    private MAdvertiseDispatcherFetcherListener listener;
    private Context context;
    private String appId, expires;

    public MAdvertiseDispatcherFetcher(Context context, String appId, String expires) {
        this.appId = appId;
        this.expires = expires;
        this.context = context;
    }

    public void fetch(MAdvertiseDispatcherFetcherListener listener) {
        this.listener = listener;
        // A null listener does nothing: no thread starts and started keeps its previous value.
        if (listener != null) {
            started = true;
            if (appId != null && !appId.isEmpty() && context != null) {
                new Thread(this).start();
            } else {
                // This failure is reported on the calling thread, while every other result comes
                // from the worker thread.
                notifyFailure(new Exception("App id and init context should not be null or empty."));
            }
        }
    }

    public boolean isFinished() {
        // Before fetch this is false, and after fetch it stays false until a notify method clears
        // the listener, at which point it becomes true.
        return listener == null && started;
    }

    @Override
    public void run() {
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Expires", expires);

            String advertisingId = DeviceUtils.getAdvertisingId(this.context);
            Logger.debug("MAdvertiseFetcherTAG","Advertising id: "+advertisingId);

            headers.put("android-id",advertisingId);

            HttpResponse res = HttpClient.request(Endpoints.DispatcherUrls.dispatcherUrl(appId), headers);
            // Success needs a non-empty body, status 200 and a body accepted by isValidResponse; a
            // 200 with a rejected body still reports failure, with status code 200 in the message.
            if ((res.getBody() != null) && !(res.getBody().equals("")) && (res.getStatusCode() == 200)) {
                if (ClassChecker.isValidResponse(res.getBody())) {
                    notifySuccess(res);
                } else {
                    notifyFailure(new Exception("Failed with status code: " + res.getStatusCode()));
                }
            } else {
                notifyFailure(new Exception("Failed with status code: " + res.getStatusCode()));
            }
        } catch (Exception e) {
            // Any exception, including one from the advertising id lookup or the request itself,
            // is reported as a failure.
            notifyFailure(e);
        }
    }

    public void reset() {
        listener = null;
        context = null;
    }

    private void notifySuccess(HttpResponse httpResponse) {
        if (listener != null) {
            listener.onDispatcherFetchSucceeded(httpResponse, appId);
        } else {
            Logger.debug("MAdvertiseFetcherTAG","Interrupted app id: "+appId+" , Result: Success.");
        }
        reset();
    }

    private void notifyFailure(Exception e) {
        if (listener != null) {
            listener.onDispatcherFetchFailed(e);
        } else {
            Logger.debug("MAdvertiseFetcherTAG","Interrupted app id: "+appId+" , Result: Failure.");
        }
        reset();
    }

    public interface MAdvertiseDispatcherFetcherListener {
        void onDispatcherFetchSucceeded(HttpResponse httpResponse, String appId);
        void onDispatcherFetchFailed(Exception e);
    }
}
