/*
 * Stores a file's modification time in a user-defined file attribute, and later checks whether the
 * file's current modification time still equals that stored value. storeTimestampAttribute has to
 * run first, because verifyTimestampAttribute returns false until the attribute exists.
 */
package dev.lone.itemsadder.resourcepack;

import com.google.common.primitives.Longs;

import itemsadder.block.PluginLogger;

import java.io.File;
import java.nio.file.Files;

public class FileTimestampAttributes {
    public static void storeTimestampAttribute(File file, String attributeName) {
        try {
            long timestamp = getLastModifiedOrNow(file);

            // The value is written as Guava's 8-byte big-endian form in the user: view. The
            // modification time is then set to that same value, so a later verify compares equal.
            Files.setAttribute(file.toPath(), "user:" + attributeName, Longs.toByteArray(timestamp));
            final boolean success = file.setLastModified(timestamp);
            if (!success) {
                throw new RuntimeException("Failed to set file lastModified attribute. Check your FTP permissions.");
            }


        } catch (Throwable e) {
            PluginLogger.error("Can't set file file attribute " + attributeName + ": " + file.getAbsolutePath(), e);
        }
    }

    public static boolean verifyTimestampAttribute(File file, String attributeName) {
        try {
            // Any failure lands in the catch and yields false, such as a file system without user
            // attributes or an attribute that was never stored.
            long fileAttribute = Longs.fromByteArray((byte[]) Files.getAttribute(file.toPath(), "user:" + attributeName));
            return fileAttribute == file.lastModified();

        } catch (Throwable ignored) {
        }

        return false;
    }

    private static long getLastModifiedOrNow(File file) {
        long timestamp = file.lastModified();
        if (timestamp < 0) {
            timestamp = System.currentTimeMillis();
        }
        return timestamp;
    }
}
