package itemsadder.block;

/**
 * Wrapper type known to NmsProvider; the tree has no implementation of it.
 */
public interface MerchantPacketHandler {
    /** Rewrites the trades of a merchant window packet for the player. */
    default void handlePacket(com.comphenix.protocol.events.PacketEvent event) {
    }

    default void resetPlayer(org.bukkit.entity.Player player) {
    }
}
