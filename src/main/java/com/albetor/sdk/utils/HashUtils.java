/*
 * Turns bytes or strings into lowercase hex digests: md5Hex runs MessageDigest MD5 and formats the
 * 16 result bytes through toHex, while crc32Hex formats the CRC32 value with Long.toHexString.
 */
package com.albetor.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

/**
 * MD5算法工具类。
 */
public final class HashUtils {
    private static int NIBBLE_SHIFT = 4;
    private static int NIBBLE_MASK = 0x0f;

    private HashUtils() {
        super();
    }

    public static String md5Hex(String message) {
        // Encodes with the platform default charset, so non-ASCII text can hash differently across
        // devices.
        return md5Hex(message.getBytes());
    }

    public static String md5Hex(byte[] message) {

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(message);
            byte[] md5 = digest.digest();

            return toHex(md5);
        } catch (NoSuchAlgorithmException e) {
            // Returns null rather than throwing when no MD5 provider exists.
            return null;
        }
    }

    public static String crc32Hex(byte[] message) {
        CRC32 crc = new CRC32();
        crc.update(message);

        // No zero padding: a CRC of 0x0000abcd gives "abcd", not eight characters.
        return Long.toHexString(crc.getValue());
    }

    private static String toHex(byte[] bytes) {
        char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};

        int length = bytes.length;
        char[] result = new char[length << 1];

        int i = 0;
        for (int j = 0; j < length; j++) {
            byte b = bytes[j];
            // High nibble first; the mask after the sign-extending shift keeps negative bytes
            // correct, so -1 gives "ff".
            result[i++] = HEX_CHARS[b >>> NIBBLE_SHIFT & NIBBLE_MASK];
            result[i++] = HEX_CHARS[b & NIBBLE_MASK];
        }

        return new String(result);
    }

}
