package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.BlockPosition;

import dev.lone.itemsadder.Main;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

/**
 * Text typed by a player into a sign editor that is shown only to them.
 */
public class TextInputFactory {
    private final Map<UUID, TextInput> open = new ConcurrentHashMap<>();
    private boolean listening;

    public TextInput createTextInput(Player player, List<String> lines) {
        return new TextInput(player, lines);
    }

    private void listen() {
        if (listening) return;
        listening = true;
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(Main.getInstance(), PacketType.Play.Client.UPDATE_SIGN) {
            @Override
            public void onPacketReceiving(PacketEvent event) {
                TextInput input = open.remove(event.getPlayer().getUniqueId());
                if (input == null) return;
                event.setCancelled(true);
                List<String> lines = Arrays.asList(event.getPacket().getStringArrays().read(0));
                Bukkit.getScheduler().runTask(Main.getInstance(), () -> input.close(lines));
            }
        });
    }

    public class TextInput {
        private final Player player;
        private final List<String> lines;
        private BiFunction<Player, List<String>, Boolean> onInput;
        private Location location;

        TextInput(Player player, List<String> lines) {
            this.player = player;
            this.lines = lines;
        }

        public TextInput prepare() {
            listen();
            location = player.getLocation().getBlock().getLocation();
            location.setY(Math.max(location.getWorld().getMinHeight(), location.getY() - 4));
            return this;
        }

        public TextInput onInput(BiFunction<Player, List<String>, Boolean> onInput) {
            this.onInput = onInput;
            return this;
        }

        public void open() {
            player.sendBlockChange(location, Material.OAK_SIGN.createBlockData());
            PacketContainer packet = new PacketContainer(PacketType.Play.Server.OPEN_SIGN_EDITOR);
            packet.getBlockPositionModifier().write(0, new BlockPosition(location));
            packet.getBooleans().write(0, true);
            ProtocolLibrary.getProtocolManager().sendServerPacket(player, packet);
            open.put(player.getUniqueId(), this);
        }

        void close(List<String> typed) {
            player.sendBlockChange(location, location.getBlock().getBlockData());
            if (onInput != null) {
                onInput.apply(player, typed);
            }
        }
    }
}
