package itemsadder.block;

import java.util.Comparator;
import java.util.List;

public class VersionSorter { // Orders strings by the number they contain
    static String nonNumericPattern = "[^\\d.]";

    public static int parseVersionNumber(String version) { // "Version 6" -> 6
        version = version.replaceAll(nonNumericPattern, "");
        if (version.isEmpty()) return 0;
        try {
            return Integer.parseInt(version);
        }
        catch(NumberFormatException e) {
            return 0;
        }
    }

    public static Comparator comparator() {
        return Comparator.comparingDouble(VersionSorter::parseVersionNumber);
    }

    public static List sortVersions(List list) {
        list.sort(comparator());
        return list;
    }
}
