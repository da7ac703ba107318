/*
 * Hashes text with SHA-1 and writes the 20-byte digest as 40 lower-case hex characters.
 */
package com.jalreza.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1 {

    /**
     * Returns the lower-case hex SHA-1 of the UTF-8 bytes of text.
     */
    public static String generate(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // & 0xff turns the signed byte into an int from 0 to 255, so -1 prints "ff"; %02x
            // pads, so 10 prints "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
