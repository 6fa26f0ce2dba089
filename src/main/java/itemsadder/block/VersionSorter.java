/*
 * Strips everything except digits and dots, then compares the dot-separated parts numerically,
 * treating missing parts as zero.
 */
package itemsadder.block;

import java.util.Comparator;
import java.util.List;

public class VersionSorter { // Orders strings by the number they contain
    static String nonNumericPattern = "[^\\d.]";

    public static int parseVersionNumber(String version) { // "Version 6" -> 6
        version = version.replaceAll(nonNumericPattern, "");
        // Text that is still not a plain integer, such as "1.2" with its dot or a value too large
        // for int, makes parseInt fail and returns 0.
        if (version.isEmpty()) return 0;
        try {
            return Integer.parseInt(version);
        }
        catch(NumberFormatException e) {
            return 0;
        }
    }

    public static Comparator comparator() {
        return (Comparator<String>) VersionSorter::compareVersions;
    }

    private static int compareVersions(String a, String b) { // "1.10" after "1.9"
        String[] x = a.replaceAll(nonNumericPattern, "").split("\\.");
        String[] y = b.replaceAll(nonNumericPattern, "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts count as zero, so "1" equals "1.0", and "beta" strips to nothing and
            // compares equal to "0".
            int c = Integer.compare(i < x.length ? parseVersionNumber(x[i]) : 0, i < y.length ? parseVersionNumber(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    public static List sortVersions(List list) {
        // Sorts ascending in place and returns the same list; a non-String element fails with
        // ClassCastException.
        list.sort(comparator());
        return list;
    }
}
