/*
 * Carries one ad request through two phases. execute calls the loader's fetchAds and keeps either
 * the returned list or an OblenoSDKError built from any Throwable. finish, which has to come after
 * execute, turns those two fields into callbacks: it picks the error path or the success path and
 * calls whichever of the single-ad and multi-ad handlers are non-null. It then logs through
 * ErrorParams or SuccessParams, which read the loader's latest request URL, ad duration and data
 * length.
 */
package com.obleno.sdk.csapi.request;

import com.obleno.sdk.OblenoSDKError;
import com.obleno.sdk.csapi.AdRequestParameters;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.csapi.handlers.AdMultiRequestHandlerInterface;
import com.obleno.sdk.csapi.handlers.AdRequestHandlerInterface;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;


final class AdRequestTask implements AdTask
{
    final PodcastAdLoader                               loader;
    final AdRequestParameters                           parameters;
    final AdRequestHandlerInterface                     responseHandler;
    final AdMultiRequestHandlerInterface                multiResponseHandler;
    /**
     * Stays null when fetchAds returns null, for example when the referrer or server checks reject
     * the parameters, and finish reads that as a failure; package-visible so SuccessParams can
     * count the entries.
     */
    ArrayList<AdResponse>                               responses;

    private OblenoSDKError                             error;

    AdRequestTask(PodcastAdLoader loader,
                         AdRequestParameters parameters,
                         AdRequestHandlerInterface arhi,
                         AdMultiRequestHandlerInterface amrhi)
    {
        this.loader = loader;
        this.parameters = parameters;
        this.responseHandler = arhi;
        this.multiResponseHandler = amrhi;
        this.error = null;
    }

    @Override
    public void execute()
    {
        try
        {
            responses = loader.fetchAds(parameters);
        }
        catch (final Throwable e) {
            Logger.log(LoggingBehavior.ERRORS, PodcastAdLoader.TAG, "Exception type: " + e.getClass().getSimpleName() + " with message: " + e.getMessage());
            error = new OblenoSDKError(e.getClass().getSimpleName() + " e=" + e.getMessage());
        }
    }

    @Override
    public void finish()
    {
        if (error != null || responses == null)
        {
            if (null == error) {
                error = new OblenoSDKError("no response from the ad request: the request timed out or host unreachable, etc");
            }
            if (null != responseHandler)
            {
                responseHandler.onResponseError(error);
            }
            if (null != multiResponseHandler)
            {
                multiResponseHandler.onResponseError(error);
            }
            Logger.log(LoggingBehavior.NETWORK_REQUESTS, PodcastAdLoader.TAG, "finished-ad-req-error", Logger.Category.FETCHING_ADS, "Finished ad request: no ad could be selected", new ErrorParams(this));
        }
        else
        {
            if (null != responseHandler) {
                // Single-ad handlers get only the first entry; the loader's listener creates a
                // list only when at least one bundle exists, so a non-null list has an entry.
                responseHandler.onResponseReady(responses.get(0));
            }
            if(multiResponseHandler!=null) {
                multiResponseHandler.onMultiResponseReady(responses);
            }
            Logger.log(LoggingBehavior.NETWORK_REQUESTS, PodcastAdLoader.TAG, "finished-ad-req", Logger.Category.FETCHING_ADS, "Finished ad request", new SuccessParams(this));
        }
    }
}
