package itemsadder.block;

import io.papermc.paper.adventure.PaperAdventure;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * Converts text between plain strings with '&amp;' / '§' colour codes, MiniMessage, Adventure
 * components, Bungee components, JSON and the game's own chat components.
 */
public class ComponentConverter {
    public static final TextColor DEFAULT_COLOR = NamedTextColor.WHITE;
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();
    private static Audiences audiences;

    /**
     * Paper players and senders are audiences themselves.
     */
    public static class Audiences {
        public Audience player(Player player) {
            return player;
        }
    }

    public static void init(Plugin plugin) {
        audiences = new Audiences();
    }

    public static void shutdown() {
        audiences = null;
    }

    public static Audiences getAudiences() {
        return audiences != null ? audiences : new Audiences();
    }

    public static String colorize(String text) {
        return text == null ? null : ChatColor.translateAlternateColorCodes('&', text);
    }

    public static String formatString(String text) {
        return colorize(text);
    }

    /**
     * Text with colour codes is read as legacy text, other text as MiniMessage.
     */
    public static Component toComponent(String text) {
        if (text == null) return Component.empty();
        String colored = colorize(text);
        if (colored.indexOf(ChatColor.COLOR_CHAR) >= 0) {
            return LEGACY.deserialize(colored);
        }
        return MINI_MESSAGE.deserialize(text);
    }

    /**
     * Accepts an Adventure component, a string, or one of the game's chat components; null for
     * anything else.
     */
    @Nullable
    public static Component toComponent(Object value) {
        if (value instanceof Component component) return component;
        if (value instanceof String text) return toComponent(text);
        if (value instanceof net.minecraft.network.chat.Component nms) return PaperAdventure.asAdventure(nms);
        return null;
    }

    public static Component toComponentFormatted(String text) {
        return toComponent(text);
    }

    public static Component toColoredComponent(String text) {
        return toComponent(text);
    }

    public static Component fromString(String text) {
        return toComponent(text);
    }

    public static Component fromLegacy(String text) {
        return LEGACY.deserialize(colorize(text));
    }

    public static Component deserialize(String miniMessage) {
        return MINI_MESSAGE.deserialize(miniMessage);
    }

    public static Component parse(String miniMessage) {
        return deserialize(miniMessage);
    }

    public static Component parseMiniMessage(String miniMessage) {
        return deserialize(miniMessage);
    }

    public static Component fromJson(String json) {
        return GsonComponentSerializer.gson().deserialize(json);
    }

    public static String toJson(Component component) {
        return GsonComponentSerializer.gson().serialize(component);
    }

    public static String toLegacyText(Component component) {
        return LEGACY.serialize(component);
    }

    public static String toPlainText(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public static String toPlainString(Component component) {
        return toPlainText(component);
    }

    public static String asString(Component component) {
        return toPlainText(component);
    }

    /**
     * Through legacy text: colours and decorations are kept, click and hover events are not.
     */
    public static BaseComponent[] toBungee(Component component) {
        return TextComponent.fromLegacyText(toLegacyText(component));
    }

    public static BaseComponent[] toBaseComponent(Component component) {
        return toBungee(component);
    }

    /**
     * The game's own chat component for this text.
     */
    public static Object toNms(Component component) {
        return PaperAdventure.asVanilla(component);
    }

    public static Object toNative(Component component) {
        return toNms(component);
    }

    public static Object toNmsComponent(Component component) {
        return toNms(component);
    }
}
