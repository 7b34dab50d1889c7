package com.zalmebex.android.defjay;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's TabHost: Robolectric's own shadows of TabHost and its TabSpec keep the tabs in lists
 * of their own and never put their indicators into the TabWidget; these, named in
 * robolectric.properties, replace them, so every call reaches the real TabHost as on a device.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpecShadow {
	}
}
