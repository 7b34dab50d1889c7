/*
 * Log map for a successful request, built from the loader's duration, data length and URL plus the
 * response count, so the task's responses must be non-null when it is made.
 */
package com.obleno.sdk.csapi.request;

import java.util.HashMap;

/**
 * Log parameters for a successful ad request.
 */
final class SuccessParams extends HashMap<String, Object> {
    final AdRequestTask task;

    SuccessParams(AdRequestTask task) {
        this.task = task;
        put(task.loader.durationKey, task.loader.adDuration);
        put(task.loader.adsReceivedKey, task.responses.size());
        put(task.loader.dataLengthKey, task.loader.dataLength);
        put(task.loader.requestUrlKey, task.loader.requestUrl);
    }
}
