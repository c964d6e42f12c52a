package com.velralin.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The login key's source: a one-way digest (SHA-256, 64 hex digits) of the user name and password.
 */
public class CryptSession {

    public static String getKey(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
