/*
 * Hashes strings with SHA-1 and files with MD5, both written as lower-case hex. A missing
 * algorithm is rethrown unchecked, because every Java platform must provide both.
 */
package com.fennotix.common.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests as lower-case hex.
 */
public class ToolUtil {

    private ToolUtil() {
    }

    public static String getStringSha1(String text) {
        try {
            return toHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The MD5 of a file's bytes.
     */
    public static String getFileMD5(String filePath) throws IOException {
        // try-with-resources closes the file even when a read fails, and the 8 KB chunks mean a
        // large file is never held in memory whole.
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // %02x pads each byte to two digits and formats it as unsigned, so byte -1 becomes ff
            // and byte 10 becomes 0a.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
