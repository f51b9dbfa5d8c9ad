package com.ixvotec.webview;

import android.util.Log;

import com.ixvotec.tile2.GameApp;

import java.io.File;
import java.io.IOException;

/**
 * File helpers for cached web and card images.
 */
public class FileUtils {

    /**
     * Directories under the app's files directory.
     */
    public static class FilesDir {

        /**
         * Creates {@code <filesDir><dirName>} and an empty {@code fileName} in it (e.g. ".nomedia").
         * Returns the directory's absolute path ending in "/", or null on failure.
         */
        public static String openFileInFilesDir(String dirName, String fileName) {
            try {
                File dir = new File(GameApp.mContext.getFilesDir(), dirName);
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    return null;
                }
                File file = new File(dir, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                String path = dir.getAbsolutePath();
                return path.endsWith("/") ? path : path + "/";
            } catch (IOException e) {
                Log.e("FileUtils", "openFileInFilesDir failed: " + e);
                return null;
            } catch (RuntimeException e) {
                Log.e("FileUtils", "openFileInFilesDir failed: " + e);
                return null;
            }
        }
    }
}
