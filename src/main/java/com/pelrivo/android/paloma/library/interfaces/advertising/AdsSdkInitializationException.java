/*
 * Checked exception declared by the init methods of KonsoleAdsInterface; its four constructors
 * pass the message and cause straight to Exception.
 */
package com.pelrivo.android.paloma.library.interfaces.advertising;

public class AdsSdkInitializationException extends Exception {
    public AdsSdkInitializationException() {
        super();
    }

    public AdsSdkInitializationException(String message) {
        super(message);
    }

    public AdsSdkInitializationException(String message, Throwable cause) {
        super(message, cause);
    }

    public AdsSdkInitializationException(Throwable cause) {
        super(cause);
    }
}
