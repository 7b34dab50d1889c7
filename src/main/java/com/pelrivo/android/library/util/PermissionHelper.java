package com.pelrivo.android.library.util;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Asks for runtime permissions on behalf of fragments.
 */
public class PermissionHelper {

	private static final PermissionHelper instance = new PermissionHelper();

	public static PermissionHelper getInstance() {
		return instance;
	}

	/**
	 * @return true when the permission is granted already; otherwise the fragment asks for it
	 *         (the answer comes to its onRequestPermissionsResult with requestCode) and false
	 */
	public boolean askAndRequestPermission(Fragment fragment, int requestCode, String permission) {
		if (ContextCompat.checkSelfPermission(fragment.getContext(), permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		fragment.requestPermissions(new String[]{permission}, requestCode);
		return false;
	}
}
