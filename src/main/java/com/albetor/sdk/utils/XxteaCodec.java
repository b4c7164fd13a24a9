/*
 * Turns a string into Base64 ciphertext and back with the XXTEA block cipher, keyed by the UTF-8
 * bytes of a string key. encrypt goes from the string to UTF-8 bytes, then to little-endian int
 * words with the byte length appended as an extra word, then through encryptInts and back to bytes
 * and Base64. decrypt runs the same path in reverse and uses that length word to trim the padding.
 * Both return null for a null text or key, and they swallow failures inside their try blocks and
 * return null then.
 */
package com.albetor.sdk.utils;

import android.util.Base64;

/**
 * XXTEA encryption with Base64 text encoding.
 */
public final class XxteaCodec {

    private static final String charsetUtf8 = "utf-8";
    private static final String empty = "";

    private XxteaCodec() {
    }

    /**
     * An empty string encrypts to an empty Base64 string, because encryptBytes returns a
     * zero-length array unchanged.
     */
    public static String encrypt(String str, String key) {
        if (str == null || key == null) {
            return null;
        }
        String result = null;
        try {
            byte[] strBytes = str.getBytes(charsetUtf8);
            byte[] keyBytes = key.getBytes(charsetUtf8);
            byte[] encrypt = encryptBytes(strBytes, keyBytes);
            result = Base64.encodeToString(encrypt, Base64.NO_WRAP);
        } catch (Throwable t) {
        }
        return result;
    }

    public static String decrypt(String str, String key) {
        if (str == null || key == null) {
            return null;
        }
        String result = null;
        byte[] decodeBytes = Base64.decode(str, Base64.NO_WRAP);
        try {
            byte[] decodeKeyBytes = key.getBytes(charsetUtf8);

            byte[] decrypt = decryptBytes(decodeBytes, decodeKeyBytes);
            result = new String(decrypt, charsetUtf8);
        } catch (Throwable t) {
        }
        return result;
    }

    private static int[] encryptInts(int[] v, int[] k) {
        int n = v.length - 1;

        // A one-word array (n == 0) is returned unchanged; encryptBytes always appends a length
        // word, so non-empty input has at least two words.
        if (n > 0) {
            // Keys under four words are zero-padded to four; e.g. a 5-byte key packs into 2 words,
            // then becomes [w0, w1, 0, 0]. Only indexes 0..3 are read, since p & 3 ^ e stays in
            // that range.
            if (k.length < 4) {
                int[] key = new int[4];

                System.arraycopy(k, 0, key, 0, k.length);
                k = key;
            }

            int z = v[n], y = v[0], sum = 0, e;
            int DELTA = 0x9e3779b9;
            // Round count shrinks as the data grows: for 3 words (n = 2) it is 6 + 52 / 3 = 6 + 17
            // = 23 rounds.
            int q = 6 + 52 / (n + 1);

            while (q-- > 0) {
                sum += DELTA;
                e = (sum >>> 2) & 3;
                int p;

                for (p=0; p<n; p++) {
                    y = v[p+1];
                    z = v[p] += ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
                }

                y = v[0];
                // After the loop p equals n, so the last word's key index is n & 3 ^ e.
                z = v[n] += ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
            }
        }

        return v;
    }

    private static int[] decryptInts(int[] v, int[] k) {
        int n = v.length - 1;

        if (n > 0) {
            if (k.length < 4) {
                int[] key = new int[4];

                System.arraycopy(k, 0, key, 0, k.length);
                k = key;
            }

            int z = v[n], y = v[0], sum, e;
            int DELTA = 0x9e3779b9;
            int q = 6 + 52 / (n + 1);

            // sum starts at q rounds' worth of DELTA, wrapping in int arithmetic, and drops by
            // DELTA each round, so the loop ends at 0 after exactly q rounds.
            sum = q * DELTA;

            while (sum != 0) {
                e = (sum >>> 2) & 3;
                int p;

                // Words are undone in the reverse of encryptInts' order: v[n] down to v[1] here,
                // then v[0], which uses key index e because p is 0 by then.
                for (p=n; p>0; p--) {
                    z = v[p-1];
                    y = v[p] -= ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
                }

                z = v[n];
                y = v[0] -= ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
                sum -= DELTA;
            }
        }

        return v;
    }

    private static byte[] encryptBytes(byte[] str, byte[] key) {
        if (0 == str.length) {
            return str;
        }
        return intsToBytes(encryptInts(bytesToInts(str, true), bytesToInts(key, false)), false);
    }

    private static byte[] decryptBytes(byte[] str, byte[] key) {
        if (0 == str.length) {
            return str;
        }
        return intsToBytes(decryptInts(bytesToInts(str, false), bytesToInts(key, false)), true);
    }

    private static int[] bytesToInts(byte[] bytes, boolean includeLength) {
        // Rounds up to whole words: 5 bytes give 2 words, and with includeLength the result is
        // [w0, w1, 5].
        int n = (((bytes.length & 3) == 0) ? (bytes.length >>> 2) : ((bytes.length >>> 2) + 1));
        int[] result;

        if (includeLength) {
            result = new int[n + 1];
            result[n] = bytes.length;
        } else {
            result = new int[n];
        }

        n = bytes.length;

        for (int i=0; i<n; i++) {
            // Little-endian packing: byte i goes into word i / 4 at bit 8 * (i % 4).
            result[i >>> 2] |= (0x000000ff & bytes[i]) << ((i & 3) << 3);
        }

        return result;
    }

    private static byte[] intsToBytes(int[] ints, boolean includeLength) {
        int n = ints.length << 2;

        if (includeLength) {
            // The output is cut to the stored byte length. A length larger than all the words can
            // hold gives null, which decrypt turns into null through its catch.
            n = ints[ints.length - 1];

            if (n > (ints.length << 2)) {
                return null;
            }
        }

        byte[] result = new byte[n];

        for (int i=0; i<n; i++) {
            result[i] = (byte) (ints[i >>> 2] >>> ((i & 3) << 3));
        }

        return result;
    }
}
