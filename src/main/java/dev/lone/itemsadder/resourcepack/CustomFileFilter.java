package dev.lone.itemsadder.resourcepack;

import itemsadder.block.Tagged;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * Accepts existing files whose path has no component starting with a dot and whose extension is
 * not in the ignore set; extension matching ignores case.
 */
@Tagged
public class CustomFileFilter implements IOFileFilter {

    private final Set<String> ignoreExts = new HashSet<>();

    public CustomFileFilter(Iterable<String> ignoreFileExts) {
        if (ignoreFileExts != null) {
            for (String extension : ignoreFileExts) {
                if (extension != null && !extension.isBlank()) {
                    // Extensions are stored lower-cased so that "PNG" and "png" match the same
                    // entry; null and blank entries are dropped.
                    ignoreExts.add(extension.toLowerCase(Locale.ROOT));
                }
            }
        }
    }

    @Override
    public boolean accept(File file) {
        return isValid(file);
    }

    @Override
    public boolean accept(File dir, String name) {
        return isValid(new File(dir, name));
    }

    private boolean isValid(File file) {
        if (file == null || !file.exists())
            return false;

        // Check for hidden path parts
        File parent = file;
        // Walks every ancestor, so a file inside any dot-named directory is rejected, not only
        // dot-named files.
        while (parent != null) {
            if (parent.getName().startsWith(".")) {
                return false;
            }
            parent = parent.getParentFile();
        }

        String name = file.getName();
        int dotIndex = name.lastIndexOf('.');
        // A name with no dot, or ending in a dot such as "file.", has no extension and is always
        // accepted.
        if (dotIndex == -1 || dotIndex >= name.length() - 1) {
            return true;
        }

        String ext = name.substring(dotIndex + 1).toLowerCase(Locale.ROOT);
        return (!ignoreExts.contains(ext));
    }

    /**
     * Recurses into all subdirectories, while the filter applies only to files.
     */
    public static Collection listFiles(File dir, Iterable ignoreFileExts) {
        return FileUtils.listFiles(dir, new CustomFileFilter(ignoreFileExts), TrueFileFilter.INSTANCE);
    }
}
