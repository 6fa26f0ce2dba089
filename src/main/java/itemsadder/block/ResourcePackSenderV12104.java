/*
 * Implements the resource pack contract against the server's internal classes. sendPack builds a
 * push packet and sends it through the player handle's f. setServerPack checks the hash and id,
 * builds a ServerResourcePackInfo and stores it as an Optional in the field of the server
 * properties whose type matches properties.T, and clearServerPack stores an empty Optional there.
 * A missing UUID string is replaced by a name-based UUID from the URL's UTF-8 bytes in both
 * methods, so one URL always maps to one id.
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
import net.minecraft.server.dedicated.DedicatedServerProperties;

import org.bukkit.craftbukkit.v1_21_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R4.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class ResourcePackSenderV12104 implements ResourcePackSender {
    /**
     * A non-empty uuid is parsed with UUID.fromString, so a malformed string throws
     * IllegalArgumentException here instead of being logged. A null result from fromStringOrNull
     * becomes an empty prompt Optional.
     */
    @Override
    public void sendPack(Player player, String url, @Nullable String uuid, String hash, boolean required, String prompt) {
        ((CraftPlayer)player).getHandle().f.send(new ClientboundResourcePackPushPacket(uuid == null || uuid.isEmpty() ? UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)) : UUID.fromString(uuid), url, hash, required, Optional.ofNullable(CraftChatMessage.fromStringOrNull(prompt, true))));
    }

    /**
     * Exactly 40 hex digits in either case, the length of a hex SHA-1 digest. A mismatch only
     * triggers a warning.
     */
    private static final Pattern HASH_PATTERN = Pattern.compile("^[a-fA-F0-9]{40}$");

    @Override
    public void setServerPack(String url, @Nullable String uuid, String hash, boolean required, Component prompt) {
        DedicatedServer server = (DedicatedServer) MinecraftServer.getServer();

        Optional<MinecraftServer.ServerResourcePackInfo> data;
        // With no URL the server pack is removed by writing an empty Optional, the same state
        // clearServerPack leaves.
        if (url.isEmpty()) {
            data = Optional.empty();
        } else {
            // Neither hash case stops the method; the pack info is built with whatever hash was
            // given.
            if (hash.isEmpty()) {
                PluginLogger.warn("You specified a resource pack without providing an hash. Pack will be updated on the client only if you change the URL of the pack.");
            } else if (!HASH_PATTERN.matcher(hash).matches()) {
                PluginLogger.warn("Invalid resourcepack hash: " + hash);
            }

            net.minecraft.network.chat.Component _prompt = (net.minecraft.network.chat.Component) ComponentConverter.toNmsComponent(prompt);
            final UUID id;
            // Example: a missing id for a URL with bytes b gives UUID.nameUUIDFromBytes(b), a
            // version 3 UUID, so restarting with the same URL keeps the same id.
            if (uuid==null || uuid.isEmpty()) {
                id = UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8));
                PluginLogger.warn("resource-pack-id missing, using default: " + id);
            } else {
                try {
                    id = UUID.fromString(uuid);
                } catch (IllegalArgumentException e) {
                    PluginLogger.warn(MessageFormat.format("Failed to parse \"{0}\" into UUID", uuid));
                    // A malformed id aborts before the reflective write, so the server keeps its
                    // earlier pack setting.
                    return;
                }
            }

            data = Optional.of(new MinecraftServer.ServerResourcePackInfo(id, url, hash, required, _prompt));
        }

        // Replace the pack info held by the server properties through reflection
        DedicatedServerProperties properties = server.getProperties();
        Field field;

        // The field is found by the runtime class of the value in properties.T, not by name, and
        // the field found is what receives data.
        field = ReflectionUtil.findFieldByType(properties.getClass(), properties.T.getClass());
        // Needed so Field.set can write the field even if it is private or final.
        field.setAccessible(true);

        try {
            field.set(properties, data);
        } catch (IllegalAccessException e) {
            // Reflection failures surface as an unchecked exception rather than being logged and
            // ignored.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void clearServerPack() {
        DedicatedServer server = (DedicatedServer) MinecraftServer.getServer();
        DedicatedServerProperties properties = server.getProperties();
        Field field;

        field = ReflectionUtil.findFieldByType(properties.getClass(), properties.T.getClass());
        field.setAccessible(true);

        try {
            // Stores an empty Optional, the same result setServerPack gives for an empty URL, with
            // no checks or logging.
            field.set(properties, Optional.empty());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
