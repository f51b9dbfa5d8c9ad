package com.ixvotec.base.util.bitmap;

import android.graphics.Bitmap;

/**
 * Result of loading one image.
 */
public interface BitmapLoadListener {

    /** The image was loaded and saved at finalPath. */
    void onSuccessed(Bitmap bmp, String extInfo, String finalPath);

    /** Loading link into localPath failed. */
    void onFailed(String link, String localPath);
}
