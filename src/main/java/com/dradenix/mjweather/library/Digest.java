/*
 * Hashes text with MessageDigest and writes each digest byte as two hex digits, which gives a
 * fixed 32-character string.
 */
package com.dradenix.mjweather.library;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 digest of a text's UTF-8 bytes, as lowercase hex.
 */
public class Digest {
    public static String encodeParams(String params) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(params.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff turns a negative byte such as -1 into 255, which prints as ff.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
