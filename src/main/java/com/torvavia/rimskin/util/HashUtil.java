package com.torvavia.rimskin.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public final class HashUtil {

    private HashUtil() {}

    /**
     * Lowercase hex SHA-256 of the file's bytes, or null when the file can't be read.
     */
    public static String sha256(Path file) {
        try {
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-256")
                            .digest(Files.readAllBytes(file))
            );
        } catch (IOException | NoSuchAlgorithmException exception) {
            return null;
        }
    }
}
