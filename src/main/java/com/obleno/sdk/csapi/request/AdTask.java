package com.obleno.sdk.csapi.request;

/**
 * Work done in two steps: execute on a worker thread, then finish on the main thread.
 */
public interface AdTask {

    void execute();

    void finish();
}
