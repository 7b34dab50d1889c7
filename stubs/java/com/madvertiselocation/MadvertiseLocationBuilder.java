// Stand-in for the madvertise location library's configuration builder (not served by any registry here).
package com.madvertiselocation;

import android.content.Context;

public class MadvertiseLocationBuilder {

    final Context context;
    String appId;

    public MadvertiseLocationBuilder(Context context) {
        this.context = context;
    }

    public MadvertiseLocationBuilder appId(String appId) {
        this.appId = appId;
        return this;
    }

    public MadvertiseLocationBuilder build() {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("An app id is required");
        }
        return this;
    }
}
