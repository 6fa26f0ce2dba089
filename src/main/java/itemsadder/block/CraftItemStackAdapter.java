/*
 * Reads and rewrites Bukkit item stacks through their native server stacks, mostly by editing data
 * components. Most methods take a native copy with CraftItemStack.asNMSCopy, change components
 * such as profile, food, attribute modifiers, jukebox song or custom data, then write back by
 * copying the mirrored ItemMeta onto the caller's stack. As a result the caller's stack changes
 * only through its meta. Comparison helpers key on the "itemsadder" compound inside custom data.
 * setNbtString takes either component-format or legacy item data and runs the legacy form through
 * the data fixer first. updateInventoryTitle resends the open-screen packet.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.nbt.NCompound;
import beer.devs.fastnbt.nms.nbt.NItem;

import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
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
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.util.datafix.fixes.References;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.AdventureModePredicate;
import net.minecraft.world.item.EitherHolder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.component.Unbreakable;

import org.apache.commons.lang.reflect.FieldUtils;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.craftbukkit.util.CraftMagicNumbers;
import org.bukkit.craftbukkit.util.CraftNamespacedKey;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CraftItemStackAdapter implements NbtItemAdapter {

    /**
     * Looked up once with forced access, so getNmsStack can read the handle by reflection when it
     * is not public.
     */
    public static final Field handleField = FieldUtils.getField(CraftItemStack.class, "handle", true);
    /**
     * Computed at class load: when the handle field is public it is read directly, with no
     * reflective call on each use.
     */
    private static final boolean handleAccessible = Modifier.isPublic(handleField.getModifiers());

    /**
     * Returns the live native stack behind the craft stack, not a copy, so edits to it show on
     * that stack. If the reflective read fails, the trace is printed and null is returned;
     * copyData checks for that null.
     */
    public static ItemStack getNmsStack(CraftItemStack bukkitStack) {
        if(handleAccessible) {
            return bukkitStack.handle;
        } else {
            try {
                return (ItemStack) handleField.get(bukkitStack);
            } catch (IllegalAccessException e) {
                new RuntimeException("Error reading handle field of CraftItemStack.", e).printStackTrace();
            }
            return null;
        }
    }
	
    @Override
    public void updateInventoryTitle(org.bukkit.entity.Player player, Component component) {
        ServerPlayer nsp = ((CraftPlayer) player).getHandle();
        // Reuses the open menu's container id and type with the new title, so the client relabels
        // the current screen rather than opening another one.
        ClientboundOpenScreenPacket packet = new ClientboundOpenScreenPacket(
                nsp.containerMenu.containerId,
                nsp.containerMenu.getType(),
                (net.minecraft.network.chat.Component) ComponentConverter.toNmsComponent(component));
        nsp.connection.send(packet);
        // Resends the inventory contents after the screen packet.
        player.updateInventory();
    }

    @Override
    public int getHeldSlot(org.bukkit.entity.Player player) {
        // Reads the container id of the menu the native player has open.
        return ((CraftPlayer) player).getHandle().containerMenu.containerId;
    }
    
    @Override
    public String getMaterialId(Material material) {
        // Returns the description id of the native item mapped to the material.
        return CraftMagicNumbers.getItem(material).getDescriptionId();
    }

    /**
     * True only when a custom data component exists and has a top-level "itemsadder" key; a stack
     * without custom data gives false.
     */
    public static boolean hasItemsAdderData(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.contains("itemsadder");
    }

    @Override
    public void setCustomId(org.bukkit.inventory.ItemStack bukkitItem, String texturedStr) {
        // Works on a copy; the result reaches bukkitItem only through the setItemMeta call at the
        // end.
        ItemStack nmsItem = CraftItemStack.asNMSCopy(bukkitItem);
        PropertyMap map = new PropertyMap();
        // Stores the given string as the "textures" property. The profile has no name and a fresh
        // random UUID, so each call produces a different profile.
        map.put("textures", new Property("textures", texturedStr, null));
        nmsItem.set(
                DataComponents.PROFILE,
                new ResolvableProfile(Optional.empty(), Optional.of(UUID.randomUUID()), map)
        );
        bukkitItem.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());
    }

    /**
     * Player base attack speed, read once from the default player attribute builder and shared by
     * every getAttributeAmount call.
     */
    static double baseAttackSpeed = Player.createAttributes().build().getBaseValue(Attributes.ATTACK_SPEED);

    @Override
    public Double getAttributeValue(org.bukkit.inventory.ItemStack item) {
        // Passing the base attack speed modifier id makes the result the total attack speed the
        // item gives.
        return getAttributeAmount(item, Item.BASE_ATTACK_SPEED_ID);
    }

    /**
     * Reads the item type's default components, not the stack's own patch, so modifiers changed on
     * a single stack are ignored. It returns at the first modifier whose id matches, adding
     * baseAttackSpeed whatever attribute was asked for. For example, a base of 4.0 and a modifier
     * of -2.4 give 1.6. It returns null when the type has no modifiers or none match.
     */
    public Double getAttributeAmount(org.bukkit.inventory.ItemStack item, ResourceLocation attributeName) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        net.minecraft.world.item.Item nmsItemItem = (net.minecraft.world.item.Item) nmsItem.getItem();
        Object attributeModifiers = nmsItemItem.components().get(DataComponents.ATTRIBUTE_MODIFIERS);
        if(attributeModifiers != null) {
            for(ItemAttributeModifiers.Entry entry : ((ItemAttributeModifiers) attributeModifiers).modifiers()) {
                if(entry.modifier().id().equals(attributeName)) {
                    return baseAttackSpeed + entry.modifier().amount();
                }
            }
        }
        return null;
    }

    @Override
    public void setNbtString(NItem item, String rawData) {
        // Registry key of the item's current material, written into the parsed data as its id so
        // the text cannot change the item type.
        String materialKey = CraftMagicNumbers.getItem(item.getItem().getType())
                .builtInRegistryHolder().key().location().toString();
        CompoundTag tag;
        try {
            // Parses SNBT text; a syntax error becomes an IllegalArgumentException and the item is
            // left untouched.
            tag = TagParser.parseTag(rawData);
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException("Invalid item data.", e);
        }

        // A "components" key marks modern stack data: id and count are overwritten from the
        // current item, then the result is merged and saved.
        if(tag.contains("components")) {
            tag.putString("id", materialKey);
            tag.putInt("count", item.getItem().getAmount());

            NCompound nc = new NCompound(tag);
            item.merge(nc.toBukkitItem());
            item.save();
        } else {
            // Legacy data may come either as a full stack or as the bare tag. In the bare case
            // every top-level key moves under "tag", so {display:{...}} becomes
            // {tag:{display:{...}}}.
            if(!tag.contains("tag")) {
                CompoundTag tag2 = new CompoundTag();
                // The keys are copied into a list first because entries are removed while
                // iterating.
                for(String key : new ArrayList<>(tag.getAllKeys())) {
                    tag2.put(key, tag.get(key));
                    tag.remove(key);
                }
                tag.put("tag", tag2);
            }
            tag.putString("id", materialKey);
            // The legacy format uses the capitalised "Count" key, unlike the "count" key in the
            // modern branch.
            tag.putInt("Count", item.getItem().getAmount());

            // run the legacy item data through the data fixer
            Dynamic dynamic = DataFixers
                    .getDataFixer()
                    .update(
                            References.ITEM_STACK,
                            new Dynamic(NbtOps.INSTANCE, tag),
                            3692, 3816
                    );

            ItemStackSnapshot nmsItem = ItemStackSnapshot
                    .parse(dynamic)
                    .get();

            ItemDataUpdater.update(nmsItem, dynamic);
            // Converts the updated snapshot back to a Dynamic so it can be merged the same way as
            // the modern branch.
            Dynamic newNmsData = nmsItem.toDynamic();

            NCompound n = new NCompound(newNmsData.getValue());
            item.merge(n.toBukkitItem());
            item.save();
        }
    }

    @Override
    public org.bukkit.inventory.ItemStack copyItem(org.bukkit.inventory.ItemStack bukkitStack) {
        // Despite its name, this method changes and returns the same bukkitStack it was given, by
        // way of setItemMeta. Damage is reset to 0 and several tooltips are hidden.
        ItemStack nmsStack = CraftItemStack.asNMSCopy(bukkitStack);
        nmsStack.setDamageValue(0);

        // The map is read once before any set call, so each get below sees the stack's original
        // value.
        DataComponentMap dataComponentMap = nmsStack.getComponents();

        // Each block below runs only when the component is present and re-sets it with its tooltip
        // hidden; missing components stay missing.
        ItemAttributeModifiers attributeModifiers = dataComponentMap.get(DataComponents.ATTRIBUTE_MODIFIERS);
        if(attributeModifiers != null) {
            nmsStack.set(DataComponents.ATTRIBUTE_MODIFIERS, attributeModifiers.withTooltip(false));
        }
        DyedItemColor dyedItemColor = dataComponentMap.get(DataComponents.DYED_COLOR);
        if(dyedItemColor != null) {
            nmsStack.set(DataComponents.DYED_COLOR, dyedItemColor.withTooltip(false));
        }
        ArmorTrim armorTrim = dataComponentMap.get(DataComponents.TRIM);
        if(armorTrim != null) {
            nmsStack.set(DataComponents.TRIM, armorTrim.withTooltip(false));
        }
        Unbreakable unbreakable = dataComponentMap.get(DataComponents.UNBREAKABLE);
        if(unbreakable != null) {
            nmsStack.set(DataComponents.UNBREAKABLE, unbreakable.withTooltip(false));
        }
        AdventureModePredicate adventureModePredicate = dataComponentMap.get(DataComponents.CAN_BREAK);
        if(adventureModePredicate != null) {
            nmsStack.set(DataComponents.CAN_BREAK, adventureModePredicate.withTooltip(false));
        }

        nmsStack.set(DataComponents.LORE, null);

        bukkitStack.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());

        return bukkitStack;
    }

    @Override
    public void copyData(@NotNull org.bukkit.inventory.ItemStack copyFromBukkit, @NotNull org.bukkit.inventory.ItemStack copyToBukkit) {
        // Stacks that are not craft stacks are copied into one so getNmsStack has a handle to
        // read.
        CraftItemStack copyToCraft = (copyToBukkit instanceof CraftItemStack) ?
                (CraftItemStack) copyToBukkit : CraftItemStack.asCraftCopy(copyToBukkit);
        CraftItemStack copyFromCraft = (copyFromBukkit instanceof CraftItemStack) ?
                (CraftItemStack) copyFromBukkit : CraftItemStack.asCraftCopy(copyFromBukkit);

        ItemStack toNms = getNmsStack(copyToCraft);
        ItemStack fromNms = getNmsStack(copyFromCraft);

        if (toNms == null) throw new NullPointerException("ItemStack toNms is null.");
        if (fromNms == null) throw new NullPointerException("ItemStack fromNms is null.");

        // Only custom data is carried over; every other component of the target stays as it was.
        if(fromNms.has(DataComponents.CUSTOM_DATA)) {
            CustomData toData = toNms.get(DataComponents.CUSTOM_DATA);
            CustomData fromData = fromNms.get(DataComponents.CUSTOM_DATA);

            if (toData == null) {
                // A target with no custom data gets a copy of the source tag, so later edits to
                // either stack do not touch the other.
                toNms.set(DataComponents.CUSTOM_DATA, CustomData.of(fromData.copyTag()));
            } else {
                // Merges the source tag into the target's existing tag in place. On a key clash
                // the source value wins, and nested compounds are merged recursively.
                toData.getUnsafe().merge(fromData.getUnsafe());
            }
        }

        // Needed because copyToCraft may be a new copy rather than copyToBukkit itself.
        copyToBukkit.setItemMeta(CraftItemStack.asCraftMirror(toNms).getItemMeta());
    }

    /**
     * Two stacks with no custom data count as the same. When only one has it they differ.
     * Otherwise both need an "itemsadder" compound with equal "id" and equal "namespace" strings.
     */
    public static boolean isSameItemsAdder(ItemStack nms1, ItemStack nms2) {
        CustomData data1 = nms1.get(DataComponents.CUSTOM_DATA);
        CustomData data2 = nms2.get(DataComponents.CUSTOM_DATA);
        if(data1 == null && data2 == null) return true;
        if(data1 == null || data2 == null) return false;

        Tag iaTag1 = data1.getUnsafe().get("itemsadder");
        Tag iaTag2 = data2.getUnsafe().get("itemsadder");

        if (iaTag1 instanceof CompoundTag ia1 && iaTag2 instanceof CompoundTag ia2) {
            return ia1.getString("id").equals(ia2.getString("id"))
                    && ia1.getString("namespace").equals(ia2.getString("namespace"));
        }

        return false;
    }

    /**
     * Only nutrition, saturation, edibleWhenFull and speedSeconds reach the food component, which
     * gets an empty optional and an empty list for its last two values and replaces any existing
     * food component.
     */
    @Override
    public void setCustomItemData(org.bukkit.inventory.ItemStack bukkitItem, int nutrition, float saturationModifier, boolean edibleWhenFull, int speedSeconds,
                                  @Nullable String consumeSound, @Nullable String consumeAnimation, @Nullable Boolean consumeParticles, @Nullable List effect) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(bukkitItem);
        nmsItem.set(
                DataComponents.FOOD,
                new FoodProperties(nutrition, saturationModifier, edibleWhenFull, speedSeconds, Optional.empty(), List.of())
        );

        bukkitItem.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());
    }

    @Override
    public void clearCustomData(org.bukkit.inventory.ItemStack bukkitItem) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(bukkitItem);

        // get returns the stack's effective value, including the item type's defaults, so EMPTY is
        // used only when neither supplies modifiers. Either way the component ends up with its
        // tooltip hidden.
        ItemAttributeModifiers current = nmsItem.get(DataComponents.ATTRIBUTE_MODIFIERS);
        if (current != null) {
            nmsItem.set(DataComponents.ATTRIBUTE_MODIFIERS, current.withTooltip(false));
        } else {
            nmsItem.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY.withTooltip(false));
        }

        bukkitItem.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());
    }

    @Override
    public void setFontKey(org.bukkit.inventory.ItemStack bukkitItem, @Nullable NamespacedKey fontKey) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(bukkitItem);
        if (fontKey != null) {
            CraftNamespacedKey.toMinecraft(fontKey);

            // The key's namespace:key string is parsed as a jukebox song registry key, and the
            // tooltip flag is set to true.
            JukeboxPlayable jukeboxPlayable = new JukeboxPlayable(
                    new EitherHolder<>(ResourceKey.create(Registries.JUKEBOX_SONG, ResourceLocation.parse(fontKey.asString()))),
                    true
            );

            nmsItem.set(DataComponents.JUKEBOX_PLAYABLE, jukeboxPlayable);
        } else {
            // A null key removes the jukebox component, so the call can also clear an earlier
            // value.
            nmsItem.remove(DataComponents.JUKEBOX_PLAYABLE);
        }

        bukkitItem.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());
    }

    @Override
    public boolean isSimilarItem(org.bukkit.inventory.ItemStack item1, org.bukkit.inventory.ItemStack item2) {
        // Both comparisons work on copies, so clearing display data below leaves the caller's
        // stacks as they were.
        ItemStack nms1 = CraftItemStack.asNMSCopy(item1);
        ItemStack nms2 = CraftItemStack.asNMSCopy(item2);

        // Items without ItemsAdder data never count as similar, even to an identical stack.
        if(!hasItemsAdderData(nms1) || !hasItemsAdderData(nms2)) return false;

        clearDisplayData(nms1);
        clearDisplayData(nms2);

        CustomData data1 = nms1.get(DataComponents.CUSTOM_DATA);
        CustomData data2 = nms2.get(DataComponents.CUSTOM_DATA);
        if(data1 == null && data2 == null) return true;
        if(data1 == null || data2 == null) return false;

        // The patch holds the stack's differences from its item type's defaults. A match therefore
        // needs the whole remaining patch, custom data included, to be equal; neither the item
        // type nor the count is compared here.
        return nms1.getComponentsPatch().equals(nms2.getComponentsPatch());
    }

    /**
     * Strips the name, lore, damage and enchantment components, so renamed, worn or enchanted
     * stacks can still compare as similar in isSimilarItem.
     */
    private static void clearDisplayData(ItemStack nmsItem) {
        nmsItem.remove(DataComponents.CUSTOM_NAME);
        nmsItem.remove(DataComponents.ITEM_NAME);
        nmsItem.remove(DataComponents.LORE);

        nmsItem.remove(DataComponents.DAMAGE);
        nmsItem.remove(DataComponents.ENCHANTMENTS);
        nmsItem.remove(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        nmsItem.remove(DataComponents.STORED_ENCHANTMENTS);
    }

}
