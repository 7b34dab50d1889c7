// Stand-in for the Vectaury location SDK (not served by any registry here): starts nothing.
package io.vectaury.android.sdk;

import android.app.Application;

public class Vectaury {

    public static void start(Application application, String apiKey) {
        if (application == null || apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("An application and an API key are required");
        }
    }
}
