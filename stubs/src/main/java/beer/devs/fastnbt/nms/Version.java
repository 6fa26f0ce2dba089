// Stand-in for the fastnbt library (beer.devs.fastnbt): the game versions it knows, with their protocol numbers.
package beer.devs.fastnbt.nms;

import org.bukkit.Bukkit;

public enum Version {
    v1_17_R1("1.17", 755),
    v1_20_5("1.20.5", 766),
    v1_20_6("1.20.6", 766),
    v1_21("1.21", 767),
    v1_21_1("1.21.1", 767),
    v1_21_3("1.21.3", 768),
    v1_21_4("1.21.4", 769),
    v1_21_5("1.21.5", 770),
    v1_21_6("1.21.6", 771),
    v1_21_7("1.21.7", 772),
    v1_21_8("1.21.8", 772);

    /** The game version text, e.g. "1.21.8". */
    public final String name;
    /** The protocol number; versions are compared by it. */
    public final int id;
    public final int protocol;

    Version(String name, int protocol) {
        this.name = name;
        this.id = protocol;
        this.protocol = protocol;
    }

    private static Version current;

    /** The running server's version, read from its version string (e.g. "... (MC: 1.21.8)"). */
    public static Version get() {
        if (current == null) {
            String text = Bukkit.getServer().getVersion();
            int mc = text.indexOf("MC: ");
            String name = "v" + (mc < 0 ? text.split("-")[0] : text.substring(mc + 4, text.indexOf(')', mc))).replace('.', '_');
            for (Version version : values()) {
                if (version.name().equals(name)) {
                    current = version;
                }
            }
            if (current == null) {
                current = values()[values().length - 1];
            }
        }
        return current;
    }

    public static boolean isAtLeast(Version version) {
        return get().ordinal() >= version.ordinal();
    }

    public static boolean isOlderThan(Version version) {
        return get().ordinal() < version.ordinal();
    }

    public static boolean isNewerThan(Version version) {
        return get().ordinal() > version.ordinal();
    }
}
