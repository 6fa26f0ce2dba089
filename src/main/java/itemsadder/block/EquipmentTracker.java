package itemsadder.block;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.jetbrains.annotations.Nullable;

/**
 * Remembers, per player, the custom item held and the custom items in the equipment slots, as
 * the item events report them.
 */
public class EquipmentTracker {
    private final Map<UUID, CustomItem> held = new HashMap<>();
    private final Map<UUID, Map<EquipmentSlot, CustomItem>> slots = new HashMap<>();

    public void update(CustomItem item, Player player, boolean isHeld) {
        if (isHeld) {
            this.held.put(player.getUniqueId(), item);
        } else if (item.equals(this.held.get(player.getUniqueId()))) {
            this.held.remove(player.getUniqueId());
        }
    }

    public void updateDelayed(CustomItem item, Player player, boolean isHeld, long delayTicks) {
        SchedulerUtils.runSyncLater(() -> this.update(item, player, isHeld), delayTicks);
    }

    @Nullable
    public CustomItem getHeld(Player player) {
        return this.held.get(player.getUniqueId());
    }

    public void set(Player player, CustomItem item, EquipmentSlot slot) {
        this.slots.computeIfAbsent(player.getUniqueId(), k -> new EnumMap<>(EquipmentSlot.class)).put(slot, item);
    }

    public void clear(Player player, EquipmentSlot slot) {
        Map<EquipmentSlot, CustomItem> playerSlots = this.slots.get(player.getUniqueId());
        if (playerSlots != null) playerSlots.remove(slot);
    }
}
