/*
 * Implements MessageService on the server's internal chat classes through CraftBukkit's v1_21_R2
 * package: text becomes a literal Component, action bars go out as
 * ClientboundSetActionBarTextPacket through the player handle's f, and PaperAdventure converts
 * between vanilla and Adventure components.
 */
package itemsadder.block;

import io.papermc.paper.adventure.PaperAdventure;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.SignedMessageBody;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;

import org.bukkit.craftbukkit.v1_21_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R2.util.CraftChatMessage;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class MessageServiceR21 implements MessageService {
    /**
     * Holds a single space, is built once and is what every clearActionBar call sends.
     */
    private static final net.minecraft.network.chat.Component BLANK_ACTION_BAR = CraftChatMessage.fromStringOrNull(" ");

    @Override
    public void sendActionBar(Player player, String message) {
        sendComponent(player, literal(message));
    }

    /**
     * The cast throws ClassCastException unless the argument is a vanilla Component, such as
     * literal or styledLiteral return, and player must be a CraftPlayer.
     */
    @Override
    public void sendComponent(Player player, Object component) {
        ((CraftPlayer) player).getHandle().f.send(new ClientboundSetActionBarTextPacket((net.minecraft.network.chat.Component) component));
    }

    @Override
    public void clearActionBar(Player player) {
        ((CraftPlayer) player).getHandle().f.send(new ClientboundSetActionBarTextPacket(BLANK_ACTION_BAR));
    }

    @Override
    public Object literal(String text) {
        return MutableComponent.create(new PlainTextContents.LiteralContents(text));
    }

    @Override
    public Object styledLiteral(String text, int color) {
        return MutableComponent.create(new PlainTextContents.LiteralContents(text)).withStyle(Style.EMPTY.withColor(color));
    }

    @Override
    public boolean containsText(Object message, String text) {
        // Non-Component input gives false; otherwise the text from getString is searched.
        if (!(message instanceof net.minecraft.network.chat.Component component)) return false;
        return component.getString().contains(text);
    }

    /**
     * Only a SignedMessageBody.Packed is accepted; anything else throws ClassCastException.
     */
    @Override
    public String getPacketContent(Object message) {
        return ((SignedMessageBody.Packed) message).content();
    }

    /**
     * The imported Component is the vanilla type, so this converts vanilla to Adventure and
     * returns null for any other input.
     */
    @Override
    public @Nullable net.kyori.adventure.text.Component toAdventure(Object message) {
        if (message instanceof Component component) return PaperAdventure.asAdventure(component);
        return null;
    }

    @Override
    public @Nullable Object toVanilla(Object message) {
        if (message instanceof net.kyori.adventure.text.Component component) return PaperAdventure.asVanilla(component);
        return null;
    }
}
