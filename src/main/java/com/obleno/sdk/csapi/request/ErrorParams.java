/*
 * Log map for a failed request, filled once at construction from the loader's current ad duration
 * and request URL, plus a fixed error text.
 */
package com.obleno.sdk.csapi.request;

import java.util.HashMap;

/**
 * Log parameters for a failed ad request.
 */
final class ErrorParams extends HashMap<String, Object> {
    final AdRequestTask task;

    ErrorParams(AdRequestTask task) {
        this.task = task;
        put(task.loader.durationKey, task.loader.adDuration);
        put(task.loader.errorKey, "no ad could be selected");
        put(task.loader.requestUrlKey, task.loader.requestUrl);
    }
}
