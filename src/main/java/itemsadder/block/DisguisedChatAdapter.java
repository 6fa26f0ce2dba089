/*
 * Converts the component in field 0 of outgoing disguised chat packets, replacing font images and
 * then text effects. With caching on, a key from the raw component's hash looks up an earlier
 * rewritten packet in the owner's messageCache. A hit copies that packet's field 0 and skips all
 * conversion. A packet is rewritten, and cached, only when the replacers leave the shared flag
 * true.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;

import java.util.Objects;

import net.kyori.adventure.text.Component;

class DisguisedChatAdapter extends PacketAdapter {

    /**
     * Supplies messageCache, which SystemChatAdapter also writes into with its own keys.
     */
    final FontImageChatHandler owner;

    DisguisedChatAdapter(FontImageChatHandler owner, PacketAdapter.AdapterParameteters parameteters) {
        super(parameteters);
        this.owner = owner;
    }

    @Override
    public void onPacketSending(PacketEvent e) {
        PacketContainer packet = e.getPacket();
        int hash = -1;

        if (ItemsAdderSettings.cacheFontImagesAndEffects) {
            PacketContainer cachedPacket;
            StructureModifier<Object> mod = e.getPacket().getModifier();
            Object rawComponent = mod.read(0);
            // Objects.hash wraps the single value in an array: a null component gives 31*1+0 = 31,
            // and a component hash h gives 31 + h.
            hash = Objects.hash(rawComponent == null ? null : rawComponent.hashCode());
            cachedPacket = owner.messageCache.getIfPresent(hash);
            if (cachedPacket != null) {
                mod.write(0, cachedPacket.getModifier().read(0));
                return;
            }
        }

        Object nmsChatComponent = packet.getModifier().read(0);
        Component comp = ComponentConverter.toComponent(nmsChatComponent);

        if (comp == null) {
            PluginLogger.devLog("Disguised chat component is null, ignoring.");
            return;
        }
        // Passed into both replacers. Its final value alone decides whether the packet is
        // rewritten and cached.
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


        // If the flag stays false, the packet goes out unchanged and nothing is cached, so the
        // same message is converted again on each send.
        if (fontImageReference.value) {
            packet.getModifier().write(0, ComponentConverter.toNms(comp));
            if (ItemsAdderSettings.cacheFontImagesAndEffects) {
                // The whole packet is stored, but later hits read only its field 0. Entries expire
                // 20 seconds after being written.
                owner.messageCache.put(hash, packet);
            }
        }
    }
}
