// Stand-in for the Retency audience SDK (not served by any registry here): keeps the publisher id and sends nothing.
package com.retency;

import android.content.Context;

public class RetencySDK {

    private final Context context;
    private String publisherId;

    public RetencySDK(Context context) {
        this.context = context;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public void call() {
        if (publisherId == null || publisherId.isEmpty()) {
            throw new IllegalStateException("A publisher id is required");
        }
    }
}
