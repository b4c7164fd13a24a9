/*
 * Gzip-compresses a byte array in memory.
 */
package com.albetor.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * 文件/数据工具
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * gzip压缩
     */
    public static byte[] gzip(byte[] data) throws IOException {
        // The stream is closed before toByteArray because close writes the gzip trailer; reading
        // earlier would return an incomplete stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(data);
        } finally {
            gzip.close();
        }
        return out.toByteArray();
    }
}
