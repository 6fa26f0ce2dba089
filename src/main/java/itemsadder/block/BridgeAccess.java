/*
 * Gives callers one shared entry point to a version-specific WorldBridge obtained from
 * NmsProvider, plus static helpers. Instance methods forward block-data and registry lookups to
 * that bridge. parseKey asks the bridge first and parses the string itself only when the bridge
 * returns null.
 */
package itemsadder.block;

import itemsadder.m.NmsProvider;
import com.comphenix.protocol.wrappers.EnumWrappers;

import org.apache.commons.lang.StringUtils;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.jetbrains.annotations.Nullable;

public class BridgeAccess {

    public final WorldBridge bridge;

    private static BridgeAccess instance = null;

    BridgeAccess() {
        this.bridge = NmsProvider.createInstance(WorldBridge.class);
    }

    /**
     * Built on the first call and reused by every later call, so the bridge is created only once.
     */
    public static BridgeAccess getInstance() {
        if (instance == null) {
            instance = new BridgeAccess();
        }
        return instance;
    }

    public static boolean supportsWorld(World world) {
        return getInstance().bridge.supportsWorld(world);
    }

    /**
     * Any constant other than the six axis directions maps to BlockFace.SELF; a null argument
     * throws, as switching on a null enum does in Java.
     */
    public static BlockFace toBlockFace(EnumWrappers.Direction direction) {
        switch (direction) {
            case UP -> {
                return BlockFace.UP;
            }
            case DOWN -> {
                return BlockFace.DOWN;
            }
            case NORTH -> {
                return BlockFace.NORTH;
            }
            case SOUTH -> {
                return BlockFace.SOUTH;
            }
            case WEST -> {
                return BlockFace.WEST;
            }
            case EAST -> {
                return BlockFace.EAST;
            }
            default -> {
                return BlockFace.SELF;
            }
        }
    }

    public Object readBlockData(Block block) {
        return bridge.readBlockData(block);
    }

    public Object getRegistryEntry(NamespacedKey blockKey) {
        return bridge.getRegistryEntry(blockKey);
    }

    @Nullable
    public static NamespacedKey parseKey(String location) {
        NamespacedKey key = getInstance().bridge.parseKey(location);
        if (key != null) {
            return key;
        }

        // The fallback accepts exactly one colon with both halves made only of lowercase letters:
        // "foo:bar" yields foo:bar, while "foo:bar2", "a:b:c" and "foo" all give null.
        if (location.contains(":")) {
            String[] split = location.split(":");
            if (split.length == 2) {
                if (StringUtils.isAllLowerCase(split[0]) && StringUtils.isAllLowerCase(split[1])) {
                    return new NamespacedKey(split[0], split[1]);
                }
            } else {
                return null;
            }
        }
        return null;
    }

}
