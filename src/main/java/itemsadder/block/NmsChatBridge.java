/*
 * Implements the message service on the server's internal chat classes: Bukkit players are
 * unwrapped to their server handles, and action-bar packets, dialogs or book items are sent
 * through them. Conversion methods translate between raw text, the internal component type and
 * Adventure components, returning false or null for an argument of the wrong type, while
 * sendComponent and getPacketContent cast without checking. The dialog method assembles a fixed
 * welcome layout, and openBook defers to Paper's own book support when present, building an
 * internal written book otherwise.
 */
package itemsadder.block;

import io.papermc.paper.adventure.PaperAdventure;

import java.awt.Color;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Optional;

import net.kyori.adventure.inventory.Book;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.SignedMessageBody.Packed;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.PlainTextContents.LiteralContents;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.dialog.ActionButton;
import net.minecraft.server.dialog.CommonButtonData;
import net.minecraft.server.dialog.CommonDialogData;
import net.minecraft.server.dialog.DialogAction;
import net.minecraft.server.dialog.MultiActionDialog;
import net.minecraft.server.dialog.action.StaticAction;
import net.minecraft.server.dialog.body.ItemBody;
import net.minecraft.server.dialog.body.PlainMessage;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class NmsChatBridge implements MessageService {
    /**
     * Built once and reused by every clearActionBar call; a single space, not empty text, is what
     * gets sent.
     */
    private static final Component SPACER = CraftChatMessage.fromStringOrNull(" ");

    @Override
    public void sendActionBar(Player bukkitPlayer, String message) {
        ServerPlayer player = ((CraftPlayer) bukkitPlayer).getHandle();
        player.g.send(new ClientboundSetActionBarTextPacket((net.minecraft.network.chat.Component) this.literal(message)));
    }

    @Override
    public void sendComponent(Player bukkitPlayer, Object component) {
        Component comp = (Component) component;
        ServerPlayer player = ((CraftPlayer) bukkitPlayer).getHandle();
        player.g.send(new ClientboundSetActionBarTextPacket(comp));
    }

    @Override
    public void clearActionBar(Player bukkitPlayer) {
        ServerPlayer player = ((CraftPlayer) bukkitPlayer).getHandle();
        player.g.send(new ClientboundSetActionBarTextPacket(SPACER));
    }

    @Override
    public Object literal(String text) {
        return MutableComponent.create(new LiteralContents(text));
    }

    @Override
    public Object styledLiteral(String text, int color) {
        // The color is a packed RGB int applied to the whole text, e.g. 0xFF0000 colours all of it
        // red.
        return MutableComponent.create(new LiteralContents(text)).withStyle(Style.EMPTY.withColor(color));
    }

    @Override
    public boolean containsText(Object component, String search) {
        // Matches against the flattened plain string, so text split across sibling components
        // still matches and styling is ignored; non-components give false.
        return component instanceof Component ? ((Component) component).getString().contains(search) : false;
    }

    @Override
    public String getPacketContent(Object packet) {
        // Expects a packed signed message body and returns its plain content; other types throw
        // ClassCastException.
        return ((Packed) packet).content();
    }

    @Override
    @Nullable
    public net.kyori.adventure.text.Component toAdventure(Object component) {
        // Null here means the argument was not an internal component, not that conversion failed.
        return component instanceof Component ? PaperAdventure.asAdventure((Component) component) : null;
    }

    @Override
    @Nullable
    public Object toVanilla(Object adventure) {
        // Mirrors toAdventure: anything other than an Adventure component yields null.
        return adventure instanceof net.kyori.adventure.text.Component ? PaperAdventure.asVanilla((net.kyori.adventure.text.Component) adventure) : null;
    }

    @Override
    public void open(Player bukkitPlayer) {
        MultiActionDialog dialog;
        try {
            // The layout is fixed: a title of 150 spaces, a concrete-block item body at 16 by 16,
            // a bold gradient heading parsed from MiniMessage, welcome text, blank spacer messages
            // and a closing hint, passing 200 to every message body and 150 to every button, and
            // three buttons that each open a link.
            dialog = new MultiActionDialog(
                    new CommonDialogData(
                            net.minecraft.network.chat.Component.literal(" ".repeat(150)),
                            Optional.empty(),
                            true, false, DialogAction.b, List.of(

                            new ItemBody(CraftItemStack.asNMSCopy(new org.bukkit.inventory.ItemStack(Material.PURPLE_CONCRETE)), Optional.empty(), false, false, 16, 16),
                            new PlainMessage(((Component) ComponentConverter.toNative(ComponentConverter.parseMiniMessage("<gradient:#ac52d4:#6c3484>ItemsAdder</gradient>"))).copy().withStyle(net.minecraft.ChatFormatting.BOLD), 200),
                            new PlainMessage(net.minecraft.network.chat.Component.literal("Welcome!").append("\n")
                                    .append(net.minecraft.network.chat.Component.literal("Thanks for buying my plugin! ").withColor(Color.YELLOW.getRGB()))
                                    .append(net.minecraft.network.chat.Component.literal("<3").withColor(Color.RED.getRGB()))
                                    .append("\n\n")
                                    .append(net.minecraft.network.chat.Component.literal("Before using the plugin you have to finish the installation (it's easy)."))
                                    , 200),
                            new PlainMessage(net.minecraft.network.chat.Component.literal("Have fun! :D"), 200),
                            new PlainMessage(net.minecraft.network.chat.Component.empty(), 200),
                            new PlainMessage(net.minecraft.network.chat.Component.empty(), 200),
                            new PlainMessage(net.minecraft.network.chat.Component.empty(), 200),
                            new PlainMessage(net.minecraft.network.chat.Component.literal("(press ESC to close)"), 200)
                    ), List.of()),
                    List.of(
                            new ActionButton(new CommonButtonData(net.minecraft.network.chat.Component.literal("Hosting Tutorial"), Optional.empty(), 150),
                                    Optional.of(new StaticAction(new net.minecraft.network.chat.ClickEvent.OpenUrl(new URI("https://links.example/ia-host-pack")))))
                            , new ActionButton(new CommonButtonData(net.minecraft.network.chat.Component.literal("First Installation"), Optional.empty(), 150),
                            Optional.of(new StaticAction(new net.minecraft.network.chat.ClickEvent.OpenUrl(new URI("https://links.example/ia-welcome-first-install")))))
                            , new ActionButton(new CommonButtonData(net.minecraft.network.chat.Component.literal("Wiki"), Optional.empty(), 150),
                            Optional.of(new StaticAction(new net.minecraft.network.chat.ClickEvent.OpenUrl(new URI("https://links.example/ia-welcome-wiki")))))
                    ),
                    Optional.empty(), 1);
        } catch (URISyntaxException e) {
            // Only URI construction declares URISyntaxException; with fixed literal addresses any
            // parse failure surfaces as an unchecked exception.
            throw new RuntimeException(e);
        }

        // The dialog is wrapped in a direct holder rather than looked up from a registry before
        // being handed to the player handle.
        ServerPlayer serverPlayer = ((CraftPlayer) bukkitPlayer).getHandle();
        serverPlayer.b(Holder.direct(dialog));
    }

    @Override
    public void openBook(Player player, Book book) {
        // On Paper the Adventure book opens directly; the item path below runs only on other
        // servers.
        if (ReflectionUtil.isPaperServer()) {
            player.openBook(book);
            return;
        }

        // Title and author are flattened to plain strings and lose their styling, while each page
        // keeps its styling by conversion to an internal component; every value is wrapped
        // pass-through with no filtered variant.
        WrittenBookContent contents = new WrittenBookContent(
                Filterable.passThrough(ComponentConverter.toPlainString(book.title())),
                ComponentConverter.toPlainString(book.author()),
                0,
                book.pages().stream().map(raw -> Filterable.passThrough((Component) ComponentConverter.toNative(raw))).toList(), true);
        // The written book content set on the next line is what the player opens.
        net.minecraft.world.item.ItemStack itemStack = Items.WRITTEN_BOOK.m();
        itemStack.set(DataComponents.WRITTEN_BOOK_CONTENT, contents);
        player.openBook(CraftItemStack.asCraftMirror(itemStack));
    }
}
