/*
 * Maps a game protocol number to the numeric IDs of two packets, and resolves both once for the
 * running server's protocol into static constants. Each lookup is a chain of equality checks with
 * no default case, so an unlisted protocol throws.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.Version;

public final class PacketIdTable
{
    /**
     * These values are computed during class initialization; if the server's protocol is not
     * listed, the RuntimeException surfaces as an ExceptionInInitializerError on first use of the
     * class, and later accesses fail with NoClassDefFoundError.
     */
    public static final int spawnPacketId = spawnPacketIdFor(Version.get().protocol);
    public static final int metadataPacketId = metadataPacketIdFor(Version.get().protocol);

    public static int spawnPacketIdFor(int protocolVersion)
    {
        if (protocolVersion == Version.v1_20_6.protocol) return 0x70;
        if (protocolVersion == Version.v1_21.protocol) return 0x70;
        if (protocolVersion == Version.v1_21_1.protocol) return 0x70;
        if (protocolVersion == Version.v1_21_3.protocol) return 0x77;
        if (protocolVersion == Version.v1_21_4.protocol) return 0x77;
        if (protocolVersion == Version.v1_21_5.protocol) return 0x76;
        if (protocolVersion == Version.v1_21_6.protocol) return 0x76;
        if (protocolVersion == Version.v1_21_7.protocol) return 0x76;
        if (protocolVersion == Version.v1_21_8.protocol) return 0x76;

        throw new RuntimeException("Can't find packet ID for current game protocol!");
    }

    /**
     * Example: a protocol equal to Version.v1_21_4.protocol returns 0x5D here and 0x77 from
     * spawnPacketIdFor; several protocols share one ID, so supporting a new version means adding a
     * line to both methods.
     */
    public static int metadataPacketIdFor(int protocolVersion)
    {
        if (protocolVersion == Version.v1_20_6.protocol) return 0x58;
        if (protocolVersion == Version.v1_21.protocol) return 0x58;
        if (protocolVersion == Version.v1_21_1.protocol) return 0x58;
        if (protocolVersion == Version.v1_21_3.protocol) return 0x5D;
        if (protocolVersion == Version.v1_21_4.protocol) return 0x5D;
        if (protocolVersion == Version.v1_21_5.protocol) return 0x5C;
        if (protocolVersion == Version.v1_21_6.protocol) return 0x5C;
        if (protocolVersion == Version.v1_21_7.protocol) return 0x5C;
        if (protocolVersion == Version.v1_21_8.protocol) return 0x5C;

        throw new RuntimeException("Can't find packet ID for current game protocol!");
    }
}
