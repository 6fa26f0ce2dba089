/*
 * Delivers resource pack push packets to a given player and manages the server-wide pack setting
 * held in the dedicated server's properties. Whenever no ID string is supplied, sendPack and
 * setServerPack both build a name-based UUID from the URL's UTF-8 bytes, so a given URL keeps the
 * same pack ID. Setting and clearing work by reflection: the properties field whose type matches
 * the runtime class of T's value is overwritten with either an Optional holding the pack info or
 * an empty Optional.
 */
package itemsadder.block;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class ResourcePackInjectorC implements ResourcePackSender {
    @Override
    public void sendPack(Player to, String url, @Nullable String uuidString, String hash, boolean required, String prompt) {
        // If uuidString is not null and not empty, it must be a valid UUID; otherwise
        // UUID.fromString throws IllegalArgumentException to the caller; an empty Optional is used
        // when the prompt converts to null.
        ClientboundResourcePackPushPacket packet = new ClientboundResourcePackPushPacket(
                uuidString == null || uuidString.isEmpty() ? UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)) : UUID.fromString(uuidString),
                url,
                hash,
                required,
                Optional.ofNullable(CraftChatMessage.fromStringOrNull(prompt, true)));
        ((CraftPlayer) to).getHandle().g.send(packet);
    }

    /**
     * Matches only strings of exactly 40 characters drawn from 0-9, a-f and A-F; a mismatch is
     * logged as a warning, but setup continues with that hash.
     */
    private static final Pattern HASH_PATTERN = Pattern.compile("^[a-fA-F0-9]{40}$");

    @Override
    public void setServerPack(String url, @Nullable String uuidString, String hash, boolean required, Component prompt) {
        DedicatedServer dedicatedServer = (DedicatedServer) MinecraftServer.getServer();
        Optional<MinecraftServer.ServerResourcePackInfo> resourcePack = Optional.empty();

        // Leaving the URL empty bypasses every check below and writes an empty Optional, which
        // clears the pack in the same way as clearServerPack.
        if (!url.isEmpty()) {
            if (hash.isEmpty()) {
                PluginLogger.warn("You specified a resource pack without providing an hash. Pack will be updated on the client only if you change the URL of the pack.");
            } else if (!HASH_PATTERN.matcher(hash).matches()) {
                PluginLogger.warn("Invalid resourcepack hash: " + hash);
            }

            net.minecraft.network.chat.Component promptComponent = (net.minecraft.network.chat.Component) ComponentConverter.toNms(prompt);
            UUID uuid;
            if(uuidString != null && !uuidString.isEmpty()) {
                try {
                    uuid = UUID.fromString(uuidString);
                } catch (IllegalArgumentException e) {
                    PluginLogger.warn(MessageFormat.format("Failed to parse \"{0}\" into UUID", uuidString));
                    // Leaving here skips the reflective write, so the earlier server pack setting
                    // remains.
                    return;
                }
            } else {
                // The URL alone determines this version-3 UUID, so a different URL gives a
                // different ID.
                uuid = UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8));
                PluginLogger.warn("resource-pack-id missing, using default: " + uuid);
            }

            resourcePack = Optional.of(new MinecraftServer.ServerResourcePackInfo(
                    uuid,
                    url,
                    hash,
                    required,
                    promptComponent));
        }

        // Locates the target field by the class of T's current value, makes it writable through
        // reflection, and converts an IllegalAccessException into an unchecked RuntimeException.
        Field serverResourcePackField = ReflectionUtil.findFieldByType(dedicatedServer.getProperties().getClass(), dedicatedServer.getProperties().T.getClass());
        serverResourcePackField.setAccessible(true);
        try {
            serverResourcePackField.set(dedicatedServer.getProperties(), resourcePack);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void clearServerPack() {
        DedicatedServer dedicatedServer = (DedicatedServer) MinecraftServer.getServer();

        Optional<MinecraftServer.ServerResourcePackInfo> resourcePack = Optional.empty();
        Field serverResourcePackField = ReflectionUtil.findFieldByType(dedicatedServer.getProperties().getClass(), dedicatedServer.getProperties().T.getClass());
        serverResourcePackField.setAccessible(true);
        try {
            serverResourcePackField.set(dedicatedServer.getProperties(), resourcePack);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
