package com.pelrivo.android.paloma.library.protocal;

/**
 * Implemented by the host so it can react to navigation drawer selections.
 */
public interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(int position);
}
