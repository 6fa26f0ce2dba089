// Stand-in for Denizen (com.denizenscript): an item value, with the tags and mechanisms other plug-ins add.
package com.denizenscript.denizen.objects;

import com.denizenscript.denizencore.objects.ObjectTag;
import com.denizenscript.denizencore.tags.ObjectTagProcessor;
import org.bukkit.inventory.ItemStack;

public class ItemTag implements ObjectTag {
    public static final ObjectTagProcessor<ItemTag> tagProcessor = new ObjectTagProcessor<>();

    private ItemStack item;

    public ItemTag(ItemStack item) {
        this.item = item;
    }

    public ItemStack getItemStack() {
        return item;
    }

    public void setItemStack(ItemStack item) {
        this.item = item;
    }
}
