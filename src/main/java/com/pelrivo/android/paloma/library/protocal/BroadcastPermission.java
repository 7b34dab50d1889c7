package com.pelrivo.android.paloma.library.protocal;

/**
 * Lets a broadcast say whether it may be saved to storage.
 */
public interface BroadcastPermission {
    /**
     * @return True if you are allowed to save that broadcast (for example if it's not aired yet)
     */
    boolean isBroadcastDownloadable();
}
