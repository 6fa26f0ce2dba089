/*
 * Applies text effects and font images to outgoing player chat packets before the client sees
 * them. The message is read as a component from one packet field. If that field is null, it is
 * read instead as JSON from the field just below it. The result passes through the effect replacer
 * and then the font-image replacer, and is written back to the component field.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.Version;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;

import net.kyori.adventure.text.Component;

class ChatAdapter extends PacketAdapter {

    ChatAdapter(FontImageChatHandler handler, PacketAdapter.AdapterParameteters parameteters) {
        super(parameteters);
    }

    @Override
    public void onPacketSending(PacketEvent e) {
        PacketContainer packet = e.getPacket();
        if (packet.getChatTypes().read(0) == EnumWrappers.ChatType.GAME_INFO) { // Continue if not action bar
            return;
        }
        // The index is 5 from Version.v1_21_5 onward and 4 before. The write at the end repeats
        // the same choice, so the two must stay in step.
        Object nmsChatComponent = packet.getModifier().read((Version.isAtLeast(Version.v1_21_5)) ? 5 : 4);
        Component comp;
        if (nmsChatComponent == null) {
            // The fallback reads one index lower and converts that value to JSON. If neither
            // string check finds a candidate, the packet goes out unchanged without parsing the
            // JSON.
            nmsChatComponent = packet.getModifier().read((Version.isAtLeast(Version.v1_21_5)) ? 4 : 3);
            String json = MessageFacade.getService().getPacketContent(nmsChatComponent);

            if (!TextEffectReplacer.containsTag(json) && !FontImageReplacer.hasMultipleColons(json)) {
                return;
            }
            comp = ComponentConverter.fromJson(json);
        } else {
            comp = ComponentConverter.toComponent(nmsChatComponent);
        }

        // Both sources can produce null, and the packet is then left as it was.
        if (comp == null) {
            PluginLogger.error("Disguised chat component is null, this is a bug.");
            return;
        }

        // Here effects run before font images, the reverse of the order in DisguisedChatAdapter
        // and SystemChatAdapter.
        if (ItemsAdderSettings.textEffectsChatEnabled) {
            comp = TextEffectReplacer.applyTextEffects(comp);
        }

        if (ItemsAdderSettings.fontImagesChatEnabled) {
            comp = FontImageReplacer.replaceFontImages(
                    comp,
                    ItemsAdderSettings.fontImagesHoverSuggestion,
                    FontImageChatHandler.fontImageHoverText
            );
        }

        Object nms = ComponentConverter.toNms(comp);
        // The converted text is always written to the component index, even when it was read from
        // the fallback field.
        packet.getModifier().write((Version.isAtLeast(Version.v1_21_5)) ? 5 : 4, nms);
    }
}
