/*
 * Receives an activity result: request code, result code and returned Intent.
 */
package com.pelrivo.android.paloma.library.protocal;

import android.content.Intent;

public interface OnActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
