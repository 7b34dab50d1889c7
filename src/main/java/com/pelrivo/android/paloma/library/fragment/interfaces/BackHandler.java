/*
 * Declares the single no-argument, no-result callback onBackPressed that implementing classes must
 * provide.
 */
package com.pelrivo.android.paloma.library.fragment.interfaces;

public interface BackHandler
{
    /* ********************************************************************
     * Public Methods *
     **********************************************************************/
    void onBackPressed();
}
