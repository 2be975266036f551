/*
 * Hashes the text's UTF-8 bytes and writes the digest as lowercase hex, two characters per byte:
 * 32 characters for MD5, 64 for SHA-256.
 */
package com.evrarel.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests of UTF-8 text: hash is MD5 (cache keys, pattern hashes), digest is SHA-256.
 */
public class HashUtils {

    public static String hash(String text) {
        return hex("MD5", text);
    }

    public static String digest(String text) {
        return hex("SHA-256", text);
    }

    private static String hex(String algorithm, String text) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte into its unsigned value, so byte -1
                // prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
