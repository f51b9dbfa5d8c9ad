/*
 * Keeps card images on disk as PNG files named by the MD5 hex of their URL, in a directory that is
 * resolved once and kept in a static field. getIconPath builds every file path, isCacheIcon checks
 * whether the file exists, and saveBitmap writes a bitmap there. startLoadImage ties these
 * together: it reports the card's image state, asks ImageLoader for a missing image, and saves and
 * recycles the bitmap when the response arrives.
 */
package com.ixvotec.appcard;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixvotec.report.NeituiCardReport;
import com.ixvotec.webview.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageCache {
    /**
     * Stays empty while the directory cannot be opened, so each getIconPath call tries again until
     * it succeeds.
     */
    private static String cachePath = null;

    private static String cacheDirName = "/appcard/";

    /**
     * Each byte is masked to 0 to 255 and written as two lowercase hex digits, so 0x0A becomes
     * "0a" and a 16-byte MD5 becomes 32 characters.
     */
    private static String toHex(byte[] bytes) {
        final StringBuilder builder = new StringBuilder();
        int i;
        for (i = 0; i < bytes.length; i++) {
            String hexString = Integer.toHexString(0xFF & bytes[i]);
            if (hexString.length() == 1) {
                builder.append('0');
            }
            builder.append(hexString);
        }
        return builder.toString();
    }

    /**
     * bmp must not be null. The result is true only when compress succeeds and the stream closes
     * without an IOException.
     */
    private static boolean saveBitmap(Bitmap bmp, String url) {
        boolean ret = false;
        if (bmp.isRecycled() || TextUtils.isEmpty(url)) {
            return ret;
        }

        BufferedOutputStream bos = null;
        File saveFile = null;
        try {
            String file = getIconPath(url);
            if (TextUtils.isEmpty(file)){
                return ret;
            }
            saveFile = new File(file);
            bos = new BufferedOutputStream(new FileOutputStream(saveFile));
            boolean compressed = bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            // The stream is closed inside the try so that a close failure skips setting ret. The
            // close in finally covers exception paths.
            bos.close();
            ret = compressed;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A file not fully written would count as cached for good, so it goes.
            if (!ret && saveFile != null) {
                saveFile.delete();
            }
        }
        return ret;
    }

    /**
     * 获取icon的路径
     *
     * @param url 请求的url
     * @return icon的路径，缓存目录不可用时为null
     */
    public static String getIconPath(String url) {
        if (TextUtils.isEmpty(cachePath)) {
            // The returned directory is joined straight to the key, so it has to end with a
            // separator for the images to land inside it.
            cachePath = FileUtils.FilesDir.openFileInFilesDir(cacheDirName, ".nomedia");
        }

        String file=null;
        if (!TextUtils.isEmpty(cachePath)){
            file=cachePath+getKeyForDisk(url)+".png";
        }
        return file;
    }


    /**
     * Hashes the key's bytes in the platform default charset. If MD5 is unavailable, the decimal
     * hashCode is used instead, which can carry a minus sign. A null key throws.
     */
    public static String getKeyForDisk(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = toHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    /**
     * 检测icon是否已经下载到本地
     */
    public static boolean isCacheIcon(String url) {
        boolean saved = false;

        String file = getIconPath(url);
        if (!TextUtils.isEmpty(file)) {
            // Only existence is checked, not content.
            saved = (new File(file)).exists();
        }
        return saved;
    }


    /**
     * Does nothing when image_url is empty or already cached. Any exception, including one from a
     * report call, is printed and swallowed.
     */
    public static void startLoadImage(final AwardCard card, final String section, boolean networkAvailable,
                                      boolean neverShow) {

        try {
            // Report codes come from these branches: 1 when the image is missing, then 6 when
            // neverShow, 5 without network, 2 when saved, 4 when saving fails.
            if (!TextUtils.isEmpty(card.image_url) && !isCacheIcon(card.image_url)) {
                NeituiCardReport.reportNeituiCard(CardUtils.getSectionType(section), card.card_id, card.pkg, 1);

                if (neverShow) {
                    NeituiCardReport.reportNeituiCard(CardUtils.getSectionType(section), card.card_id, card.pkg, 6);
                } else {
                    if (!networkAvailable) {
                        NeituiCardReport.reportNeituiCard(CardUtils.getSectionType(section), card.card_id, card.pkg, 5);
                    } else {
                        // The surrounding try covers the callback only if it runs before
                        // requestImage returns. A null bitmap ends without a second report.
                        ImageLoader.getInstance().requestImage(section, card,
                                new ImageLoader.ImageResponseListener() {
                                    @Override
                                    public void onImageResponse(Bitmap bitmap) {
                                        if (bitmap != null) {
                                            int code = ImageCache.saveBitmap(bitmap, card.image_url) ? 2
                                                    : 4;
                                            // The bitmap is recycled right after it is saved, so
                                            // it must not be used after this callback.
                                            bitmap.recycle();
                                            NeituiCardReport.reportNeituiCard(
                                                    CardUtils.getSectionType(section), card.card_id,
                                                    card.pkg, code);
                                        }
                                    }
                                });
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
