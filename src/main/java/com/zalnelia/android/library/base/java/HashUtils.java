package com.zalnelia.android.library.base.java;

import android.support.annotation.NonNull;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {

    private HashUtils() {
        // Unused
    }

    /**
     * @return The lowercase hex of the SHA-256 digest of the UTF-8 bytes of {@code text}.
     */
    @NonNull
    public static String getCustomHashV1(@NonNull final String text) {
        final byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (final NoSuchAlgorithmException e) {
            // Every Java and Android runtime has SHA-256.
            throw new IllegalStateException(e);
        }
        final StringBuilder hash = new StringBuilder();
        for (final byte b : digest) {
            hash.append(String.format("%02x", b));
        }
        return hash.toString();
    }
}
