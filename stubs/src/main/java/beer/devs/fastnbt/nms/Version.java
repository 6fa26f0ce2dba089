// Stand-in for the fastnbt library (beer.devs.fastnbt): the game versions it knows, with their protocol numbers.
package beer.devs.fastnbt.nms;

import org.bukkit.Bukkit;

public enum Version {
    v1_17_R1(755),
    v1_20_5(766),
    v1_20_6(766),
    v1_21(767),
    v1_21_1(767),
    v1_21_3(768),
    v1_21_4(769),
    v1_21_5(770),
    v1_21_6(771),
    v1_21_7(772),
    v1_21_8(772);

    /** The protocol number; versions are compared by it. */
    public final int id;
    public final int protocol;

    Version(int protocol) {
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
