/*
 * Holds per-trident state shared by the handler's tick loop and packet adapters: the trident, its
 * item display, the pickup mode (NONE at first) and a counter used for the loyalty timeout.
 */
package itemsadder.block;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Trident;
import org.jetbrains.annotations.Nullable;

class TridentEntry {
    public final ItemDisplay display;
    final Trident trident;
    @Nullable
    @Getter
    private Player picker;
    @Getter
    @Setter
    private PickupMode state;
    int pickupTicks;

    public TridentEntry(Trident trident, ItemDisplay display) {
        this.state = PickupMode.NONE;
        this.pickupTicks = 0;
        this.trident = trident;
        this.display = display;
    }

    public void startPickup(Player p) {
        this.state = PickupMode.PICKING_UP;
        this.picker = p;
    }

    /**
     * Returns null when the shooter is not a living entity.
     */
    @Nullable
    public LivingEntity getShooter() {
        return this.trident.getShooter() instanceof LivingEntity ? (LivingEntity)this.trident.getShooter() : null;
    }

    /**
     * Post-increment, so the first call returns 0.
     */
    public int getAndIncrementTicks() {
        return this.pickupTicks++;
    }
}
