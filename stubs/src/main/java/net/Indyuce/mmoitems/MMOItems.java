// Stand-in for MMOItems (net.Indyuce.mmoitems) and its plug-in object (launcher: "MMOItems"). Items are added
// with addItem(type, id, item), and on enable from its files item/<TYPE>.yml ("<ID>: {base: {material: STONE}}");
// the items it gives carry their type and id in their persistent data.
package net.Indyuce.mmoitems;

import net.Indyuce.mmoitems.api.Type;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MMOItems extends JavaPlugin {
    public static MMOItems plugin;

    private static final NamespacedKey TYPE = new NamespacedKey("mmoitems", "type");
    private static final NamespacedKey ID = new NamespacedKey("mmoitems", "id");

    private final TypeManager types = new TypeManager();
    private final Map<String, ItemStack> items = new ConcurrentHashMap<>();

    public MMOItems() {
        plugin = this;
    }

    public TypeManager getTypes() {
        return types;
    }

    public void addItem(String type, String id, ItemStack item) {
        ItemStack tagged = item.clone();
        ItemMeta meta = tagged.getItemMeta();
        meta.getPersistentDataContainer().set(TYPE, PersistentDataType.STRING, type);
        meta.getPersistentDataContainer().set(ID, PersistentDataType.STRING, id);
        tagged.setItemMeta(meta);
        items.put(types.register(type).getId() + ":" + id, tagged);
    }

    public ItemStack getItem(Type type, String id) {
        ItemStack item = items.get(type.getId() + ":" + id);
        return item == null ? null : item.clone();
    }

    private static String read(ItemStack item, NamespacedKey key) {
        return item == null || !item.hasItemMeta() ? null
                : item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING);
    }

    public static String getTypeName(ItemStack item) {
        return read(item, TYPE);
    }

    public static String getID(ItemStack item) {
        return read(item, ID);
    }

    @Override
    public void onEnable() {
        File[] files = new File(getDataFolder(), "item").listFiles((dir, name) -> name.endsWith(".yml"));
        for (File file : files == null ? new File[0] : files) {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            for (String id : yaml.getKeys(false)) {
                addItem(file.getName().replace(".yml", "").toUpperCase(), id, new ItemStack(Material.valueOf(yaml.getString(id + ".base.material"))));
            }
        }
    }
}
