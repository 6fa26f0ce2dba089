// Stand-in for the fastnbt library (beer.devs.fastnbt): its item and data-component helpers.
package beer.devs.fastnbt.nms.nbt;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import java.util.ArrayList;
import java.util.List;

public final class NBT {
    public static final Items item = new Items();
    public static final DataComponents dataComponents = new DataComponents();

    private NBT() {
    }

    public static final class Items {
        /** The server's own item stack for this one; the stand-in's stacks are already the server's. */
        public ItemStack convertToCraft(ItemStack stack) {
            return stack;
        }
    }

    public static final class DataComponents {
        public void copyLore(ItemStack from, ItemStack to) {
            ItemMeta source = from.getItemMeta();
            ItemMeta target = to.getItemMeta();
            target.lore(source.lore());
            to.setItemMeta(target);
        }

        /** Adds lines, each JSON text, at the end of the lore. */
        public void appendLoreJson(ItemStack stack, List<String> lines) {
            ItemMeta meta = stack.getItemMeta();
            List<Component> lore = meta.lore() == null ? new ArrayList<>() : new ArrayList<>(meta.lore());
            for (String line : lines) {
                lore.add(GsonComponentSerializer.gson().deserialize(line));
            }
            meta.lore(lore);
            stack.setItemMeta(meta);
        }
    }
}
