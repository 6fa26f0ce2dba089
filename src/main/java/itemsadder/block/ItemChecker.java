/*
 * Adapts Bukkit items and players to the server's internal item and packet types, using the
 * component-based item format. Most item methods follow one pattern: copy the Bukkit stack to an
 * internal stack, change its data components, then write the result back as item meta on the
 * caller's Bukkit stack, so that object is updated in place. setNbtString parses NBT text and
 * handles two layouts: data with a "components" key is merged directly, and older data is rebuilt
 * and run through the game's data fixer first. Identity checks read an "itemsadder" entry inside
 * the custom data component. isSimilarItem compares component patches after stripping cosmetic and
 * wear components.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.nbt.NCompound;
import beer.devs.fastnbt.nms.nbt.NItem;

import com.mojang.authlib.properties.Property;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.authlib.properties.PropertyMap;
import com.mojang.serialization.Dynamic;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.util.datafix.fixes.References;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.AdventureModePredicate;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.component.Unbreakable;

import org.apache.commons.lang.reflect.FieldUtils;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R4.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_20_R4.util.CraftMagicNumbers;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemChecker implements NbtItemAdapter {

    /**
     * Looked up once with forced access so getNmsHandle can read the field reflectively when it is
     * not public. handleIsPublic is computed once at class load from the field's modifiers.
     */
    public static final Field handleField = FieldUtils.getField(CraftItemStack.class, "handle", true);
    private static final boolean handleIsPublic = Modifier.isPublic(handleField.getModifiers());
    /**
     * Returns the internal stack behind a CraftItemStack rather than a copy, so changes to it show
     * on that Bukkit stack. It uses direct access when the field is public and reflection
     * otherwise. A reflective access failure prints the trace and returns null, which copyData
     * turns into a NullPointerException.
     */
    public static ItemStack getNmsHandle(CraftItemStack bukkitStack) {
        if(handleIsPublic) {
            return bukkitStack.handle;
        }
        else {
            try {
                return (ItemStack) handleField.get(bukkitStack);
            } catch (IllegalAccessException e) {
                new RuntimeException("Error reading handle field of CraftItemStack.", e).printStackTrace();
                return null;
            }
        }
    }

    @Override
    public void updateInventoryTitle(org.bukkit.entity.Player player, Component title) {
        // Sends an open-screen packet that reuses the open container's id and menu type with the
        // new title, so the client retitles the screen already shown. updateInventory then resends
        // the contents.
        ServerPlayer handle = ((CraftPlayer) player).getHandle();
        MenuType<?> menuType = handle.cb.getType();
        ClientboundOpenScreenPacket packet = new ClientboundOpenScreenPacket(handle.cb.containerId, menuType, (net.minecraft.network.chat.Component) ComponentConverter.toNmsComponent(title));
        ServerGamePacketListenerImpl connection = handle.connection;
        connection.send(packet);
        player.updateInventory();
    }
    @Override
    public int getHeldSlot(org.bukkit.entity.Player player) {
        return ((CraftPlayer) player).getHandle().cb.containerId;
    }

    @Override
    public String getMaterialId(Material material) {
        return CraftMagicNumbers.getItem(material).getDescriptionId();
    }
    @Override
    public void setNbtString(NItem handle, String data) {
        // The existing item's registry key is written into the parsed data later, so the material
        // of the item always overrides any id given in data.
        final String id = CraftMagicNumbers.getItem(handle.getItem().getType()).builtInRegistryHolder().key().location().toString();
        final CompoundTag comp;
        try {
            // Malformed text raises IllegalArgumentException, which carries the original string
            // and the parser's exception.
            comp = TagParser.parseTag(data);
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException("Invalid NBT data: " + data, e);
        }
        // A "components" key marks data already in the component layout. Only id and lowercase
        // "count" are filled in before merging.
        if (comp.contains("components")) {
            comp.putString("id", id);
            comp.putInt("count", handle.getItem().getAmount());
            handle.merge(new NCompound(comp).toBukkitItem());
            handle.save();
        } else {
            // Legacy format: move all root keys under "tag" before running the data fixer
            if (!comp.contains("tag")) {
                final CompoundTag loc = new CompoundTag();
                // Iterates over a copy of the key set because the loop removes keys from comp. For
                // example, {display:{...}} becomes {tag:{display:{...}}}.
                for (final String key : new ArrayList<>(comp.getAllKeys())) {
                    loc.put(key, comp.get(key));
                    comp.remove(key);
                }
                comp.put("tag", loc);
            }
            comp.putString("id", id);
            // The old layout uses capitalised "Count", unlike the component branch above.
            comp.putInt("Count", handle.getItem().getAmount());
            // Runs the item-stack fixer between these two data versions, turning the wrapped
            // old-layout tag into component form.
            Dynamic<Tag> old = DataFixers.getDataFixer().update(References.ITEM_STACK, new Dynamic<>(NbtOps.INSTANCE, comp), 3692, 3816);
            Optional<DynamicItemData> parsed = DynamicItemData.parse(old);
            // If parse yields an empty Optional, get() throws NoSuchElementException and nothing
            // is merged.
            DynamicItemData itemData = parsed.get();
            DataFixUpdater.update(itemData, old);
            Dynamic<Tag> updated = itemData.toDynamic();
            handle.merge(new NCompound(updated.getValue()).toBukkitItem());
            handle.save();
        }
    }
    /**
     * True only when the stack has custom data containing an "itemsadder" key of any tag type.
     * Stacks without custom data return false.
     */
    public static boolean isItemsAdderItem(ItemStack stack) {
        if(stack.has(DataComponents.CUSTOM_DATA)) {

            CustomData data = stack.get(DataComponents.CUSTOM_DATA);
            CompoundTag tag = data.getUnsafe();

            return tag.contains("itemsadder");
        }
        else {
            return false;
        }
    }

    @Override
    public void setCustomId(org.bukkit.inventory.ItemStack item, String customId) {
        // Stores customId as the value of a "textures" property in a profile with no name and a
        // fresh random UUID. Two calls with the same customId therefore still produce different
        // profile ids. The item's meta is then replaced from the modified copy.
        ItemStack stack = CraftItemStack.asNMSCopy(item);
        PropertyMap propertyMap = new PropertyMap();
        propertyMap.put("textures", new Property("textures", customId, null));
        ResolvableProfile profile = new ResolvableProfile(Optional.empty(), Optional.of(UUID.randomUUID()), propertyMap);
        stack.set(DataComponents.PROFILE, profile);
        item.setItemMeta(CraftItemStack.asCraftMirror(stack).getItemMeta());
    }
    /**
     * Read once at class load. findAttackSpeed adds a modifier amount to this base.
     */
    static double baseAttackSpeed = Player.fQ().build().getBaseValue(Attributes.ATTACK_SPEED);

    @Override
    public Double getAttributeValue(org.bukkit.inventory.ItemStack item) {
        return findAttackSpeed(item, Item.f);
    }

    /**
     * Reads modifiers from the item type's default components, not from the stack's own, so
     * per-stack attribute changes do not affect the result. It returns the base plus the first
     * modifier whose id equals BASE_ATTACK_SPEED_ID; for example, a base of 4.0 and an amount of
     * -2.4 give 1.6. Returns null when no modifier matches.
     */
    public Double findAttackSpeed(org.bukkit.inventory.ItemStack item, UUID uuid) {
        ItemStack stack = CraftItemStack.asNMSCopy(item);
        ItemAttributeModifiers modifiers = stack.getItem().components().get(DataComponents.ATTRIBUTE_MODIFIERS);
        if(modifiers != null) {
            for(ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
                if(entry.modifier().id().equals(Item.BASE_ATTACK_SPEED_ID)) {
                    return baseAttackSpeed + entry.modifier().amount();
                }
            }
        }
        return null;
    }
    @Override
    public org.bukkit.inventory.ItemStack copyItem(org.bukkit.inventory.ItemStack bukkitItem) {
        // Works on a copy and resets its damage to 0. It hides the tooltips of attribute
        // modifiers, dye, trim, unbreakable and can-break, where present, and passes null for
        // lore. It then writes the meta onto the same Bukkit instance it was given and returns
        // that instance.
        ItemStack stack = CraftItemStack.asNMSCopy(bukkitItem);
        stack.setDamageValue(0);
        DataComponentMap map = stack.getComponents();

        ItemAttributeModifiers modifiers = map.get(DataComponents.ATTRIBUTE_MODIFIERS);
        if(modifiers != null) {
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS, modifiers.withTooltip(false));
        }
        DyedItemColor color = map.get(DataComponents.DYED_COLOR);
        if(color != null) {
            stack.set(DataComponents.DYED_COLOR, color.withTooltip(false));
        }
        ArmorTrim trim = map.get(DataComponents.TRIM);
        if(trim != null) {
            stack.set(DataComponents.TRIM, trim.withTooltip(false));
        }
        Unbreakable unbreakable = map.get(DataComponents.UNBREAKABLE);
        if(unbreakable != null) {
            stack.set(DataComponents.UNBREAKABLE, unbreakable.withTooltip(false));
        }
        AdventureModePredicate canBreak = map.get(DataComponents.CAN_BREAK);
        if(canBreak != null) {
            stack.set(DataComponents.CAN_BREAK, canBreak.withTooltip(false));
        }
        stack.set(DataComponents.LORE, null);
        bukkitItem.setItemMeta(CraftItemStack.asCraftMirror(stack).getItemMeta());
        return bukkitItem;
    }
    @Override
    public void copyData(@NotNull org.bukkit.inventory.ItemStack from, @NotNull org.bukkit.inventory.ItemStack to) {

        // Non-Craft stacks are wrapped in a CraftItemStack copy so getNmsHandle can read them. For
        // such a target, edits land on the copy and reach the caller only through the final
        // setItemMeta.
        CraftItemStack toBukkit = !(to instanceof CraftItemStack) ? CraftItemStack.asCraftCopy(to) : (CraftItemStack) to;
        CraftItemStack fromBukkit = !(from instanceof CraftItemStack) ? CraftItemStack.asCraftCopy(from) : (CraftItemStack) from;
        ItemStack toNms = getNmsHandle(toBukkit);
        ItemStack fromNms = getNmsHandle(fromBukkit);
        if(toNms == null) throw new NullPointerException("ItemStack toNms is null.");
        if(fromNms == null) throw new NullPointerException("ItemStack fromNms is null.");

        // When the source has custom data, its tag is merged into the target's tag, creating an
        // empty one first if the target has none. Keys present in both take the source's value,
        // and nested compounds are merged.
        if(fromNms.has(DataComponents.CUSTOM_DATA)) {
            CustomData nmsTag = toNms.get(DataComponents.CUSTOM_DATA);
            if(nmsTag == null) {
                nmsTag = CustomData.of(new CompoundTag());
                toNms.set(DataComponents.CUSTOM_DATA, nmsTag);
            }
            // getUnsafe gives the component's own tag, so merging into it changes the data already
            // set on toNms without another set call.
            CompoundTag nmsTagCompound = nmsTag.getUnsafe();
            nmsTagCompound.merge(fromNms.get(DataComponents.CUSTOM_DATA).getUnsafe());
        }
        to.setItemMeta(CraftItemStack.asCraftMirror(toNms).getItemMeta());
    }

    /**
     * Two stacks without custom data count as the same. If only one has custom data, or either
     * lacks an "itemsadder" compound, they differ. Otherwise the "id" and "namespace" strings are
     * compared.
     */
    public static boolean sameItemsAdderId(ItemStack a, ItemStack b) {
        CustomData dataA = a.get(DataComponents.CUSTOM_DATA);
        CustomData dataB = b.get(DataComponents.CUSTOM_DATA);

        if (dataA == null && dataB == null) {
            return true;
        }
        if (dataA == null || dataB == null) {
            return false;
        }

        Tag tagA = dataA.getUnsafe().get("itemsadder");
        Tag tagB = dataB.getUnsafe().get("itemsadder");

        if (!(tagA instanceof CompoundTag ca) || !(tagB instanceof CompoundTag cb)) {
            return false;
        }

        return ca.getString("id").equals(cb.getString("id"))
                && ca.getString("namespace").equals(cb.getString("namespace"));
    }

    @Override
    public void setCustomItemData(org.bukkit.inventory.ItemStack item, int nutrition, float saturationModifier, boolean canAlwaysEat, int consumeSeconds, @Nullable String animation, @Nullable String consumeSound, @Nullable Boolean hasParticles, @Nullable List sideEffects) {
        // Builds a food component from nutrition, saturation, always-eat and consume seconds, with
        // an empty effect list, and replaces the item's meta with the result.
        ItemStack stack = CraftItemStack.asNMSCopy(item);
        stack.set(DataComponents.FOOD, new FoodProperties(nutrition, saturationModifier, canAlwaysEat, consumeSeconds, List.of()));
        item.setItemMeta(CraftItemStack.asCraftMirror(stack).getItemMeta());
    }

    @Override
    public void clearCustomData(org.bukkit.inventory.ItemStack item) {
        // When the stack has no attribute modifiers, an empty list with the tooltip hidden is set
        // instead. Either way, the stack ends up with an explicit attribute modifier component
        // whose tooltip is hidden.
        ItemStack stack = CraftItemStack.asNMSCopy(item);
        ItemAttributeModifiers modifiers = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
        if(modifiers != null) {
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS, modifiers.withTooltip(false));
        }
        else {
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY.withTooltip(false));
        }
        item.setItemMeta(CraftItemStack.asCraftMirror(stack).getItemMeta());
    }

    @Override
    public boolean isSimilarItem(org.bukkit.inventory.ItemStack a, org.bukkit.inventory.ItemStack b) {
        // Both stacks must carry ItemsAdder data; otherwise the result is false, even for
        // identical vanilla items. After names, lore, damage, enchantments, glint and stored
        // enchantments are stripped from the copies, the whole component patches are compared. Any
        // other difference, including in custom data, makes the items unequal.
        ItemStack itemA = CraftItemStack.asNMSCopy(a);
        ItemStack itemB = CraftItemStack.asNMSCopy(b);
        if (isItemsAdderItem(itemA) && isItemsAdderItem(itemB)) {
            stripNonEssentialComponents(itemA);
            stripNonEssentialComponents(itemB);
            CustomData dataA = itemA.get(DataComponents.CUSTOM_DATA);
            CustomData dataB = itemB.get(DataComponents.CUSTOM_DATA);
            if (dataA == null && dataB == null) {
                return true;
            }
            if (dataA != null && dataB != null) {
                return itemA.getComponentsPatch().equals(itemB.getComponentsPatch());
            }
            return false;
        }
        return false;
    }

    /**
     * Removes components in place from the given stack. isSimilarItem passes copies made by
     * asNMSCopy, so the Bukkit items are left unchanged.
     */
    private static void stripNonEssentialComponents(ItemStack stack) {
        stack.remove(DataComponents.CUSTOM_NAME); // Rename
        stack.remove(DataComponents.ITEM_NAME);   // Rename override
        stack.remove(DataComponents.LORE);        // Lore/description
        stack.remove(DataComponents.DAMAGE);      // Durability
        stack.remove(DataComponents.ENCHANTMENTS); // Enchantments
        stack.remove(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        stack.remove(DataComponents.STORED_ENCHANTMENTS); // Enchanted books
    }
}
