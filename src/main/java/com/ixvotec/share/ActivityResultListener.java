/*
 * Callback contract receiving an activity result's request code, result code and returned Intent.
 */
package com.ixvotec.share;

import android.content.Intent;

public interface ActivityResultListener {
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
