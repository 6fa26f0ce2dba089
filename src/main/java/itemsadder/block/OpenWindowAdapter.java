/*
 * Adjusts the title in field 2 of outgoing open-window packets. A title queued in PendingTitles
 * for the player takes priority and is used once. Otherwise, when enabled, font images and
 * optionally text effects are applied, and the title is rewritten only if the flag comes back
 * true.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import net.kyori.adventure.text.Component;

class OpenWindowAdapter extends PacketAdapter {
    OpenWindowAdapter(FontImageChatHandler handler, PacketAdapter.AdapterParameteters parameteters) {
        super(parameteters);
    }

    @Override
    public void onPacketSending(PacketEvent e) {
        Object pending = PendingTitles.getPending(e.getPlayer());
        if (pending != null) {
            e.getPacket().getModifier().write(2, pending);
            // Cleared after use, so the queued title applies only to the next window opened.
            PendingTitles.clearPending(e.getPlayer());
            return;
        }
        if (ItemsAdderSettings.inventoryTitleFontImages) {
            Object nmsChatComponent = e.getPacket().getModifier().read(2);
            Component comp = ComponentConverter.toComponent(nmsChatComponent);
            if (comp == null) {
                PluginLogger.devLog("Disguised chat component is null, ignoring.");
                return;
            }
            MutableValue<Boolean> fontImageReference = MutableValue.of(false);
            // On this path font images are always replaced, while text effects depend on a
            // separate setting.
            Component replaced = FontImageReplacer.replaceFontImages(comp, fontImageReference);


            if (ItemsAdderSettings.inventoryTitleTextEffects) {
                replaced = TextEffectReplacer.applyTextEffects(replaced, fontImageReference);
            }

            if (fontImageReference.value) {
                e.getPacket().getModifier().write(2, ComponentConverter.toNms(replaced));
            }
        }
    }
}
