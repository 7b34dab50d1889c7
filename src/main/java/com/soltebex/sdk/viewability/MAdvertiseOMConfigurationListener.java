package com.soltebex.sdk.viewability;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Told by an ad web view when its viewability session can take the views that cover the ad, and
 * when the ad is ready to count an impression.
 */
public interface MAdvertiseOMConfigurationListener {

    void notifyImpressionReadyOn(@NonNull View view);

    void notifyObstructionsOn(@NonNull View view);
}
