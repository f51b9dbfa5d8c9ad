/*
 * Stream helpers built around one private copy loop. download and copyFile each open their
 * streams, run copy, and release everything through close, which ignores errors. download writes
 * to a sibling .tmp file and renames it onto the target only after the body is written and the
 * file closed.
 */
package com.ixvotec.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Close, copy and download helpers.
 */
public class IoUtil {

    /**
     * Null is ignored and an IOException from close is dropped, so this can run in finally blocks
     * without hiding an earlier exception.
     */
    public static void close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
        }
    }

    /**
     * Fetches url (an http(s) URL answering 200) into target through a temporary file, so that
     * target is either whole or untouched.
     */
    public static void download(String url, File target) throws IOException {
        File tmp = new File(target.getPath() + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200, for example 404, ends the download with an IOException
            // such as "HTTP 404" before tmp is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            copy(in, out);
            // Closing before the rename makes a failed final write throw here; setting out to null
            // stops the finally block from closing it again.
            out.close();
            out = null;
            tmp.renameTo(target);
        } finally {
            close(in);
            close(out);
            // After a successful rename tmp no longer exists; after an earlier failure this
            // removes the partial file.
            tmp.delete();
            conn.disconnect();
        }
    }

    /**
     * Copies src byte for byte into dst, replacing what dst held.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // Passing false opens dst for overwrite, truncating it first.
            out = new FileOutputStream(dst, false);
            copy(in, out);
            out.flush();
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Reads in 8 KB chunks until end of stream; it neither flushes nor closes, leaving both
     * streams to the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
