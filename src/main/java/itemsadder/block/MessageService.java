/*
 * Contract for sending action-bar text and for building, inspecting and converting chat
 * components; components travel as Object so callers need no server-specific types.
 */
package itemsadder.block;

import net.kyori.adventure.inventory.Book;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public interface MessageService {
    void sendActionBar(Player player, String message);
    void sendComponent(Player player, Object message);
    void clearActionBar(Player player);
    Object literal(String text);
    Object styledLiteral(String text, int color);

    /**
     * Without an override every message reports no match.
     */
    default boolean containsText(Object message, String text) {
        return false;
    }

    String getPacketContent(Object message);

    Component toAdventure(Object message);

    /**
     * Nullable result, so callers must check it.
     */
    @Nullable Object toVanilla(Object message);

    default void open(Player player) {
        // Implementations that cannot show the welcome dialog inherit this exception.
        throw new RuntimeException("Not supported on this server version.");
    }

    /**
     * Goes through ComponentConverter's audience for the player rather than server internals.
     */
    default void openBook(Player player, Book book) {
        ComponentConverter.getAudiences().player(player).openBook(book);
    }
}
