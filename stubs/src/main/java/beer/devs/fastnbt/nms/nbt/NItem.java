// Stand-in for the fastnbt library (beer.devs.fastnbt): an item stack's custom NBT. The compound lives in the
// item's persistent data under "fastnbt:custom_data"; save() writes it back to the same item stack.
package beer.devs.fastnbt.nms.nbt;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class NItem extends NCompound {
    private static final NamespacedKey KEY = new NamespacedKey("fastnbt", "custom_data");

    private final transient ItemStack item;
    private transient Component customName;
    private transient boolean customNameChanged;

    public NItem(ItemStack item) {
        this.item = item;
        String stored = read(item);
        if (stored != null) {
            values = fromBase64(stored).values;
        }
    }

    private static String read(ItemStack item) {
        if (item == null || item.getType() == Material.AIR || !item.hasItemMeta()) {
            return null;
        }
        return item.getItemMeta().getPersistentDataContainer().get(KEY, PersistentDataType.STRING);
    }

    public static boolean hasNBT(ItemStack item) {
        return read(item) != null;
    }

    public ItemStack getItem() {
        return item;
    }

    public void merge(ItemStack other) {
        merge(new NItem(other));
    }

    public void save() {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        if (values.isEmpty()) {
            meta.getPersistentDataContainer().remove(KEY);
        } else {
            meta.getPersistentDataContainer().set(KEY, PersistentDataType.STRING, toBase64());
        }
        if (customNameChanged) {
            meta.displayName(customName);
        }
        item.setItemMeta(meta);
    }

    /** The custom name as JSON text, or null when the item has none. */
    public String getCustomNameJson() {
        ItemMeta meta = item.getItemMeta();
        return meta == null || !meta.hasDisplayName() ? null : GsonComponentSerializer.gson().serialize(meta.displayName());
    }

    public void setCustomName(String json) {
        customName = json == null || json.isEmpty() ? null : GsonComponentSerializer.gson().deserialize(json);
        customNameChanged = true;
    }

    /** The item-name component as JSON text, or null when the item has none. */
    public String getItemName() {
        ItemMeta meta = item.getItemMeta();
        return meta == null || !meta.hasItemName() ? null : GsonComponentSerializer.gson().serialize(meta.itemName());
    }

    /** An item as text: its type, amount and custom NBT (other meta is not kept). */
    public static String bukkitItemToCompoundStr(ItemStack item) {
        JsonObject json = new JsonObject();
        json.addProperty("id", item.getType().name());
        json.addProperty("count", item.getAmount());
        String stored = read(item);
        if (stored != null) {
            json.addProperty("custom_data", stored);
        }
        return json.toString();
    }

    public static ItemStack compoundStrToBukkitItem(Object text) {
        JsonObject json = JsonParser.parseString(String.valueOf(text)).getAsJsonObject();
        ItemStack item = new ItemStack(Material.valueOf(json.get("id").getAsString()), json.get("count").getAsInt());
        if (json.has("custom_data")) {
            NItem nItem = new NItem(item);
            nItem.values = fromBase64(json.get("custom_data").getAsString()).values;
            nItem.save();
        }
        return item;
    }
}
