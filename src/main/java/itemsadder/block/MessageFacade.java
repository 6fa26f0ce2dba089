/*
 * Static entry point to a MessageService that NmsProvider creates for the running server:
 * action-bar and text calls all go through one shared instance, and three packet helpers read or
 * copy ProtocolLib fields directly without the service.
 */
package itemsadder.block;

import itemsadder.m.NmsProvider;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;

import java.util.Objects;

import org.bukkit.entity.Player;

public final class MessageFacade {
    /**
     * Initialising this constant calls getInstance, so loading the class already creates the
     * service; instance has no initializer of its own, so the object stored here is kept.
     */
    public static final Object EMPTY_TEXT = literal("");

    private final MessageService service;
    private static MessageFacade instance;

    private static MessageFacade getInstance() {
        return instance == null ? (instance = new MessageFacade()) : instance;
    }

    public static MessageService getService() {
        return getInstance().service;
    }

    MessageFacade() {
        service = NmsProvider.createInstance(MessageService.class);
    }

    public static void clearActionBar(Player player) {
        getInstance().service.clearActionBar(player);
    }

    public static void sendActionBar(Player player, String message) {
        getInstance().service.sendActionBar(player, message);
    }

    public static void sendComponent(Player player, Object message) {
        getInstance().service.sendComponent(player, message);
    }

    public static Object literal(String text) {
        return getInstance().service.literal(text);
    }

    public static Object styledLiteral(String text, int color) {
        return getInstance().service.styledLiteral(text, color);
    }

    public static boolean getBooleanField(PacketContainer container) {
        Boolean value = container.getBooleans().readSafely(0);
        // A null from readSafely becomes false.
        if (value == null) return false;
        return value;
    }

    public static Integer hashFirstField(PacketContainer container) {
        StructureModifier<Object> modifier = container.getModifier();
        // Objects.hash of one value is 31 plus its hash, so a first-field hash of 10 gives 41 and
        // a null field gives 31.
        return Objects.hash(modifier.read(0) == null ? null : modifier.read(0).hashCode());
    }

    // Copies the first field of the existing container into the first field of the replacement
    public static void copyFirstField(PacketContainer container, PacketContainer replacement) {
        StructureModifier<Object> modifier = container.getModifier();
        StructureModifier<Object> replacementModifier = replacement.getModifier();
        replacementModifier.write(0, modifier.read(0));
    }
}
