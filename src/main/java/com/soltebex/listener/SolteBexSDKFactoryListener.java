package com.soltebex.listener;

/**
 * Told how the start of the SDK ends. Callbacks arrive on the main thread.
 */
public interface SolteBexSDKFactoryListener {

    void onSolteBexSDKFactoryDidFailInitialization(Exception e);

    void onSolteBexSDKFactoryDidFinishInitializing();

    /**
     * The dispatcher sent a configuration that differs from the one stored before.
     */
    void onSolteBexSDKFactoryDidResetConfig();
}
