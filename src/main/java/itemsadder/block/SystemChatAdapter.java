/*
 * Converts the component in field 0 of outgoing system chat packets, as DisguisedChatAdapter does:
 * font images first, then text effects. The result is written back only when the shared flag is
 * set. Packets whose boolean field MessageFacade reports true pass through untouched. Cache keys
 * and copies go through MessageFacade, into the messageCache also used by the disguised-chat
 * adapter.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import net.kyori.adventure.text.Component;

class SystemChatAdapter extends PacketAdapter {

    final FontImageChatHandler owner;

    SystemChatAdapter(FontImageChatHandler owner, PacketAdapter.AdapterParameteters parameteters) {
        super(parameteters);
        this.owner = owner;
    }

    @Override
    public void onPacketSending(PacketEvent e) {
        PacketContainer packet = e.getPacket();
        if (MessageFacade.getBooleanField(packet)) {
            return;
        }
        // Cache puts happen only with caching on, and then this value has already been replaced by
        // a real hash.
        int hash = -1;

        if (ItemsAdderSettings.cacheFontImagesAndEffects) {
            hash = MessageFacade.hashFirstField(packet);
            PacketContainer cachedPacket = owner.messageCache.getIfPresent(hash);
            if (cachedPacket != null) {
                // A hit copies the cached first field over this packet and skips conversion.
                MessageFacade.copyFirstField(cachedPacket, packet);
                return;
            }
        }

        Object nmsChatComponent = packet.getModifier().read(0);
        Component comp = ComponentConverter.toComponent(nmsChatComponent);
        if (comp == null) {
            PluginLogger.devLog("System chat component is null, ignoring.");
            return;
        }
        MutableValue<Boolean> fontImageReference = MutableValue.of(false);
        if (ItemsAdderSettings.fontImagesChatEnabled) {
            comp = FontImageReplacer.replaceFontImages(
                    null,
                    comp,
                    ItemsAdderSettings.fontImagesHoverSuggestion,
                    FontImageChatHandler.fontImageHoverText,
                    fontImageReference
            );
        }

        if (ItemsAdderSettings.textEffectsChatEnabled) {
            comp = TextEffectReplacer.applyTextEffects(comp, fontImageReference);
        }

        // When the flag stays false, the result is neither written nor cached.
        if (fontImageReference.value) {
            packet.getModifier().write(0, ComponentConverter.toNms(comp));
            if (ItemsAdderSettings.cacheFontImagesAndEffects) {
                owner.messageCache.put(hash, packet);
            }
        }
    }
}
