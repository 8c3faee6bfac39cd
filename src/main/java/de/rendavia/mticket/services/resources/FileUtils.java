package de.rendavia.mticket.services.resources;

import java.io.File;

/**
 * Where content-addressed resource files live: a file is named by its SHA-1 hash, below a
 * directory named by the hash's first two characters.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static String getPathForSha1(String storageDir, String sha1) {
        return storageDir + File.separator + sha1.substring(0, 2) + File.separator + sha1;
    }
}
