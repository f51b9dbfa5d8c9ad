package com.ixvotec.util;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.webview.FileUtils;

import java.io.File;

/**
 * Utils for Picture Cache.
 */
public class PictureCacheUtils {
    /**
     * Get picture cache dir, creating its "iconcache" subfolder if needed.
     *
     * @return the app cache dir, or null.
     */
    public static File getPictureCacheDir() {
        File result = null;
        // GameApp.mContext must be set before this is called.
        File appCacheDir = GameApp.mContext.getCacheDir();
        if (appCacheDir != null) {
            File cacheDir = new File(appCacheDir.getAbsolutePath()
                    + "/iconcache/");
            if (!cacheDir.exists())
                cacheDir.mkdirs();
            // This returns the cache dir itself, not the iconcache subfolder; a failed mkdirs is
            // ignored.
            result = appCacheDir;
        }
        return result;
    }

    public static String getPictureParentDir() {
        return FileUtils.FilesDir.openFileInFilesDir("/iconcache/", ".nomedia");
    }
}
