/*
 * Connects the message service to server internals for the CraftBukkit revision it imports.
 * Action-bar text is wrapped in a vanilla packet and sent to the player, and plain strings become
 * literal vanilla components. Components convert to and from Adventure through Paper's bridge.
 * Components cross the interface as Object, so callers must pass vanilla components wherever a
 * cast is made. open builds a fresh multi-action dialog on each call and hands it to the player.
 * On Paper a book opens straight through Bukkit; elsewhere a written-book stack is built first.
 */
package itemsadder.block;

import java.awt.Color;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Optional;

import net.kyori.adventure.inventory.Book;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.SignedMessageBody;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.dialog.ActionButton;
import net.minecraft.server.dialog.CommonButtonData;
import net.minecraft.server.dialog.CommonDialogData;
import net.minecraft.server.dialog.DialogAction;
import net.minecraft.server.dialog.MultiActionDialog;
import net.minecraft.server.dialog.action.StaticAction;
import net.minecraft.server.dialog.body.ItemBody;
import net.minecraft.server.dialog.body.PlainMessage;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class ChatAdapterR5A implements MessageService {

    // Sent to overwrite the current action bar text
    private static final Component BLANK_LINE = CraftChatMessage.fromStringOrNull(" ");

    /**
     * The text goes through literal, so it is sent as one unstyled literal component.
     */
    @Override
    public void sendActionBar(Player player, String content) {
        ((CraftPlayer) player).getHandle().g.send(new ClientboundSetActionBarTextPacket((Component) literal(content)));
    }

    /**
     * The argument must be a vanilla Component; anything else fails the cast with
     * ClassCastException before a packet exists.
     */
    @Override
    public void sendComponent(Player player, Object component) {
        ((CraftPlayer) player).getHandle().g.send(new ClientboundSetActionBarTextPacket((Component) component));
    }

    /**
     * The single-space component is created once when the class loads and is reused by every
     * clear.
     */
    @Override
    public void clearActionBar(Player player) {
        ((CraftPlayer) player).getHandle().g.send(new ClientboundSetActionBarTextPacket(BLANK_LINE));
    }

    @Override
    public Object literal(String content) {
        // Both sendActionBar and callers outside this class rely on this returning a vanilla
        // component typed as Object.
        return MutableComponent.create(new PlainTextContents.LiteralContents(content));
    }

    @Override
    public Object styledLiteral(String content, int color) {
        // The color is a packed RGB int, so 0xFF0000 gives red text; starting from Style.EMPTY
        // adds no other styling.
        return MutableComponent.create(new PlainTextContents.LiteralContents(content))
                .withStyle(Style.EMPTY.withColor(color));
    }

    @Override
    public boolean containsText(Object component, String text) {
        // Returns false for null or non-Component input instead of throwing. The match is a
        // case-sensitive substring test on the flattened string, so text split across siblings
        // still counts: "Hel" plus "lo" contains "ell".
        return component instanceof Component comp && comp.getString().contains(text);
    }

    @Override
    public String getPacketContent(Object packet) {
        // The packet must be a SignedMessageBody.Packed, or the cast throws; content() gives the
        // plain message string.
        return ((SignedMessageBody.Packed) packet).content();
    }

    @Override
    public net.kyori.adventure.text.@Nullable Component toAdventure(Object component) {
        if (component instanceof Component comp)
            return io.papermc.paper.adventure.PaperAdventure.asAdventure(comp);
        // Non-vanilla input, null included, yields null rather than an exception.
        return null;
    }

    @Override
    public @Nullable Object toVanilla(Object component) {
        if (component instanceof net.kyori.adventure.text.Component comp)
            return io.papermc.paper.adventure.PaperAdventure.asVanilla(comp);
        // Input that is not an Adventure component yields null, mirroring toAdventure.
        return null;
    }

    // Shows the welcome dialog with links to the setup guides
    @Override
    public void open(Player player) {
        // The dialog is declared before the try so that it is still in scope when it is sent after
        // the try.
        MultiActionDialog dialog;
        // The try exists only because the URI constructor throws the checked URISyntaxException.
        try {
            // The title is 150 spaces, so no heading text shows. Body parts display in list order:
            // a purple concrete item, a bold gradient title parsed from tag markup by
            // ComponentConverter and copied so bold can be added, welcome text with yellow and red
            // pieces, a closing line, three empty messages for spacing, and a hint to press
            // escape. Each of the three buttons carries a StaticAction that opens a fixed web
            // address.
            dialog = new MultiActionDialog(
                    new CommonDialogData(
                            Component.literal(" ".repeat(150)),
                            Optional.empty(),
                            true,
                            false,
                            DialogAction.b,
                            List.of(
                                    new ItemBody(
                                            CraftItemStack.asNMSCopy(new ItemStack(Material.PURPLE_CONCRETE)),
                                            Optional.empty(),
                                            false,
                                            false,
                                            16,
                                            16
                                    ),
                                    new PlainMessage(
                                            ((Component) ComponentConverter.toNms(
                                                    ComponentConverter.parse("<gradient:#ac52d4:#6c3484>ItemsAdder</gradient>")
                                            )).copy().withStyle(ChatFormatting.BOLD), 200
                                    ),
                                    new PlainMessage(
                                            Component.literal("Welcome!").append("\n")
                                                    .append(Component.literal("Thanks for buying my plugin! ").withColor(Color.YELLOW.getRGB()))
                                                    .append(Component.literal("<3").withColor(Color.RED.getRGB()))
                                                    .append("\n\n")
                                                    .append(Component.literal("Before using the plugin you have to finish the installation (it's easy).")),
                                            200
                                    ),
                                    new PlainMessage(
                                            Component.literal("Have fun! :D"),
                                            200
                                    ),
                                    new PlainMessage(Component.empty(), 200),
                                    new PlainMessage(Component.empty(), 200),
                                    new PlainMessage(Component.empty(), 200),
                                    new PlainMessage(Component.literal("(press ESC to close)"), 200)
                            ),
                            List.of()
                    ),
                    List.of(
                            new ActionButton(
                                    new CommonButtonData(
                                            Component.literal("Hosting Tutorial"),
                                            Optional.empty(),
                                            150
                                    ),
                                    Optional.of(new StaticAction(new ClickEvent.OpenUrl(new URI("https://links.example/ia-host-pack"))))
                            ),
                            new ActionButton(
                                    new CommonButtonData(
                                            Component.literal("First Installation"),
                                            Optional.empty(),
                                            150
                                    ),
                                    Optional.of(new StaticAction(new ClickEvent.OpenUrl(new URI("https://links.example/ia-welcome-first-install"))))
                            ),
                            new ActionButton(
                                    new CommonButtonData(
                                            Component.literal("Wiki"),
                                            Optional.empty(),
                                            150
                                    ),
                                    Optional.of(new StaticAction(new ClickEvent.OpenUrl(new URI("https://links.example/ia-welcome-wiki"))))
                            )
                    ),
                    Optional.empty(),
                    1
            );
        } catch (URISyntaxException e) {
            // Wrapping the checked exception lets open keep its plain signature. It can only fire
            // if one of the fixed addresses were malformed, and then no dialog is sent; after the
            // try the dialog is passed to the player's handle inside a direct holder.
            throw new RuntimeException(e);
        }

        ((CraftPlayer) player).getHandle().b(Holder.direct(dialog));
    }

    @Override
    public void openBook(Player player, Book book) {
        // On Paper, Bukkit accepts the Adventure Book directly.
        if (ReflectionUtil.isPaperServer()) {
            player.openBook(book);
            // Returning here keeps Paper from also running the manual build below.
            return;
        }
        // Elsewhere the book content is built by hand on a vanilla item stack
        WrittenBookContent writtenbookcontent = new WrittenBookContent(Filterable.passThrough(ComponentConverter.asString(book.title())),
                ComponentConverter.asString(book.author()),
                0,
                book.pages().stream()
                        .map(component -> Filterable.passThrough((Component) ComponentConverter.toNms(component)))
                        .toList(),
                true);

        // The stack comes from the written-book item, so the content set next matches its kind.
        net.minecraft.world.item.ItemStack nmsItemStack = Items.WRITTEN_BOOK.m();
        // Title and author are flattened to plain strings by ComponentConverter.asString. Each
        // page is converted to a vanilla component and wrapped with Filterable.passThrough. The
        // result replaces the stack's written-book content.
        nmsItemStack.set(DataComponents.WRITTEN_BOOK_CONTENT, writtenbookcontent);

        // The vanilla stack is wrapped as a Bukkit stack so that Bukkit's openBook can take it.
        player.openBook(CraftItemStack.asCraftMirror(nmsItemStack));
    }
}
