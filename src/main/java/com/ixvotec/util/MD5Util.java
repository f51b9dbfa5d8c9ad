/*
 * Streams a file through MessageDigest in 8 KB chunks and hex-encodes the digest with toHex. Any
 * failure, including a missing file, gives an empty string.
 */
package com.ixvotec.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of a file.
 */
public class MD5Util {

    /**
     * Lower-case hex MD5 of the file at path, or "" when it cannot be read.
     */
    public static String fileToMD5(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            return "";
        } finally {
            IoUtil.close(in);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xF drops sign extension: byte 0xA3 is -93, -93 >> 4 is -6, and -6 &
            // 0xF is 10, giving 'a'; 0xA3 & 0xF then gives '3', so the pair is "a3".
            builder.append(Character.forDigit((b >> 4) & 0xF, 16));
            builder.append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString();
    }
}
