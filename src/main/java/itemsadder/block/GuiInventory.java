package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * A chest GUI of the plug-in: items can't be taken out, and a click on a slot runs the handler
 * set for it.
 */
public class GuiInventory implements InventoryHolder {
    private static boolean listening;

    private final Inventory inventory;
    private final Map<Integer, Consumer<InventoryClickEvent>> handlers = new HashMap<>();

    public GuiInventory(int size, String title) {
        this.inventory = Bukkit.createInventory(this, size, title);
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        return this.inventory;
    }

    public void setItem(int slot, ItemStack item) {
        this.inventory.setItem(slot, item);
        this.handlers.remove(slot);
    }

    public void setItem(int slot, ItemStack item, Consumer<InventoryClickEvent> handler) {
        this.inventory.setItem(slot, item);
        this.handlers.put(slot, handler);
    }

    /** Puts the item in the first empty slot; does nothing when the inventory is full. */
    public void addItem(ItemStack item, Consumer<InventoryClickEvent> handler) {
        int slot = this.inventory.firstEmpty();
        if (slot >= 0) this.setItem(slot, item, handler);
    }

    public void open(Player player) {
        if (!listening) {
            listening = true;
            Bukkit.getPluginManager().registerEvents(new ClickListener(), Main.getInstance());
        }
        player.openInventory(this.inventory);
    }

    static class ClickListener implements Listener {
        @EventHandler
        private void onClick(InventoryClickEvent event) {
            if (!(event.getInventory().getHolder() instanceof GuiInventory gui)) return;
            event.setCancelled(true);
            if (event.getRawSlot() < 0 || event.getRawSlot() >= gui.inventory.getSize()) return;
            Consumer<InventoryClickEvent> handler = gui.handlers.get(event.getRawSlot());
            if (handler != null) handler.accept(event);
        }

        @EventHandler
        private void onDrag(InventoryDragEvent event) {
            if (event.getInventory().getHolder() instanceof GuiInventory) event.setCancelled(true);
        }
    }
}
