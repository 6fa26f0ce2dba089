/*
 * Bridges Bukkit item stacks and the server's internal item components for the plugin's custom
 * items. Most setters take an internal copy with asNMSCopy, set or clear data components on it,
 * then write the result back onto the caller's stack with setItemMeta from an asCraftMirror, so
 * the passed stack is changed in place. getNmsItem instead reaches the stack held in
 * CraftItemStack's handle field through reflection. Custom-item identity lives in the "itemsadder"
 * entry of the custom data component, which hasItemsAdderData, isSameAdderItem and isSimilarItem
 * inspect. setNbtString turns an SNBT string into item data and sends legacy input through the
 * data fixer first.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.nbt.NCompound;
import beer.devs.fastnbt.nms.nbt.NItem;

import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.mojang.serialization.Dynamic;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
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
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Unit;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.util.datafix.fixes.References;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.EitherHolder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.UseCooldown;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.ClearAllStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.item.consume_effects.PlaySoundConsumeEffect;
import net.minecraft.world.item.consume_effects.RemoveStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.TeleportRandomlyConsumeEffect;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;

import org.apache.commons.lang.reflect.FieldUtils;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.v1_21_R5.CraftEquipmentSlot;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_21_R5.potion.CraftPotionEffectType;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftMagicNumbers;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftNamespacedKey;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NmsItemAdapter implements NbtItemAdapter {

    /**
     * Resolved once when the class loads; the true argument lets FieldUtils search non-public
     * fields as well.
     */
    public static final Field handleField = FieldUtils.getField(CraftItemStack.class, "handle", true);
    /**
     * Cached so getNmsItem reads the field directly when it is public and uses reflection only
     * otherwise.
     */
    private static final boolean handleFieldPublic = Modifier.isPublic(handleField.getModifiers());

    /**
     * Returns the stack object held in the handle field itself, not a copy from asNMSCopy. A
     * failed reflective read prints the stack trace and returns null, which copyData turns into a
     * NullPointerException.
     */
    public static ItemStack getNmsItem(CraftItemStack itemStack) {
        if (handleFieldPublic) {
            return itemStack.handle;
        } else {
            try {
                return (ItemStack) handleField.get(itemStack);
            } catch (IllegalAccessException e) {
                new RuntimeException("Error reading handle field of CraftItemStack.", e).printStackTrace();
                return null;
            }
        }
    }

    @Override
    public void updateInventoryTitle(org.bukkit.entity.Player player, Component component) {
        ServerPlayer handle = ((CraftPlayer) player).getHandle();
        // Re-open the current container with a new title
        ClientboundOpenScreenPacket packet = new ClientboundOpenScreenPacket(handle.cn.l, handle.cn.getType(), (net.minecraft.network.chat.Component) ComponentConverter.toNmsComponent(component));
        handle.g.send(packet);
        // Runs after the packet is sent; Bukkit resends the player's inventory contents.
        player.updateInventory();
    }

    @Override
    public int getHeldSlot(org.bukkit.entity.Player player) {
        return ((CraftPlayer) player).getHandle().cn.l;
    }

    @Override
    public String getMaterialId(Material material) {
        return CraftMagicNumbers.getItem(material).j();
    }

    /**
     * False when the stack has no custom data component; otherwise only a top-level "itemsadder"
     * key counts.
     */
    public static boolean hasItemsAdderData(ItemStack itemStack) {
        CustomData customData = itemStack.get(DataComponents.CUSTOM_DATA);
        return customData != null && customData.contains("itemsadder");
    }

    @Override
    public void setCustomId(org.bukkit.inventory.ItemStack itemStack, String customId) {
        net.minecraft.world.item.ItemStack nms = CraftItemStack.asNMSCopy(itemStack);
        PropertyMap map = new PropertyMap();
        map.put("textures", new Property("textures", customId, null));
        // No name, a fresh random UUID on every call, and customId as the value of the "textures"
        // property, so two calls on one item give profiles with different UUIDs.
        ResolvableProfile profile = new ResolvableProfile(Optional.empty(), Optional.of(UUID.randomUUID()), map);
        nms.set(DataComponents.ak, profile);
        // The edits were made on a copy from asNMSCopy; only this setItemMeta carries them to the
        // caller's stack, and the other setters end the same way.
        itemStack.setItemMeta(CraftItemStack.asCraftMirror(nms).getItemMeta());
    }

    /**
     * Read once at class load and added to every value getAttributeModifierValue returns.
     */
    static double baseAttackSpeed = Player.gg().build().getBaseValue(Attributes.ATTACK_SPEED);
    @Override
    public Double getAttributeValue(org.bukkit.inventory.ItemStack itemStack) {
        return getAttributeModifierValue(itemStack, Item.i);
    }

    /**
     * Walks the modifiers in order and stops at the first whose modifier.b().a() equals key,
     * returning baseAttackSpeed plus modifier.b().b(); with a base of 4.0 and -2.4 that is 1.6. No
     * component or no match gives null, not a number.
     */
    public Double getAttributeModifierValue(org.bukkit.inventory.ItemStack itemStack, ResourceLocation key) {
        net.minecraft.world.item.ItemStack nmsItem = CraftItemStack.asNMSCopy(itemStack);
        ItemAttributeModifiers attributeModifiers = nmsItem.h().f().get(DataComponents.ATTRIBUTE_MODIFIERS);
        if (attributeModifiers!=null) {
            for (ItemAttributeModifiers.c modifier : attributeModifiers.modifiers()) {
                if (modifier.b().a().equals(key)) return baseAttackSpeed+modifier.b().b();
            }
        }
        return null;
    }

    @Override
    public void setNbtString(NItem tempItem, String nbtString) {
        // The id comes from the temp item's material, and both branches overwrite id and count
        // with the temp item's values, so the string cannot change the item's type or amount.
        String item = CraftMagicNumbers.getItem(tempItem.getItem().getType()).e().key().location().toString();
        CompoundTag parsed = TagParser.parseTag(nbtString);
        // A "components" key marks input already in the current layout, which is merged directly
        // without the data fixer.
        if (parsed.contains("components")) {
            parsed.putString("id", item);
            parsed.putInt("count", tempItem.getItem().getAmount());
            tempItem.merge(new NCompound(parsed).toBukkitItem());
            tempItem.save();
        } else {
            // Legacy format: move the loose keys under "tag" and upgrade through the data fixer
            if (!parsed.contains("tag")) {
                CompoundTag tag = new CompoundTag();
                // Iterates over a copy of the key set because the loop removes keys from parsed;
                // {display:{...}} becomes {tag:{display:{...}}}.
                for (String key : new ArrayList<>(parsed.getAllKeys())) {
                    tag.put(key, parsed.a(key));
                    parsed.remove(key);
                }
                parsed.put("tag", tag);
            }
            parsed.putString("id", item);
            // "Count" with a capital C, unlike "count" in the other branch, because this compound
            // goes to the data fixer in the legacy layout.
            parsed.putInt("Count", tempItem.getItem().getAmount());
            // Upgraded by the data fixer's ITEM_STACK rules from the first version number to the
            // second; both numbers are fixed here, not read from the input.
            Dynamic<Tag> dynamic = (Dynamic<Tag>) DataFixers.getDataFixer().update(
                    References.ITEM_STACK,
                    new Dynamic<>(NbtOps.INSTANCE, parsed),
                    3692,
                    3816
            );
            ItemStackData itemStackData = (ItemStackData) ItemStackData.parse(dynamic).get();
            ItemDataFixer.applyFixes(itemStackData, dynamic);
            // The fixed Dynamic's value is wrapped as a compound and merged into the temp item as
            // in the other branch.
            Dynamic<?> fixedDynamic = itemStackData.toDynamic();
            tempItem.merge(new NCompound(fixedDynamic.getValue()).toBukkitItem());
            tempItem.save();
        }
    }

    @Override
    public org.bukkit.inventory.ItemStack copyItem(org.bukkit.inventory.ItemStack itemStack) {
        net.minecraft.world.item.ItemStack nmsItem = CraftItemStack.asNMSCopy(itemStack);
        // Damage is reset to 0 on the copy before the tooltip display is built.
        nmsItem.setDamageValue(0);
        // Starts from TooltipDisplay.c and calls display.a with true only for those of the five
        // component types the item has, so the result depends on which are present.
        TooltipDisplay display = TooltipDisplay.c;
        DataComponentMap components = nmsItem.getComponents();

        if (components.get(DataComponents.CUSTOM_MODEL_DATA) != null) {
            display = display.a(DataComponents.CUSTOM_MODEL_DATA, true);
        }

        if (components.get(DataComponents.TRIM) != null) {
            display = display.a(DataComponents.TRIM, true);
        }

        if (components.get(DataComponents.PROFILE) != null) {
            display = display.a(DataComponents.PROFILE, true);
        }

        if (components.get(DataComponents.UNBREAKABLE) != null) {
            display = display.a(DataComponents.UNBREAKABLE, true);
        }

        if (components.get(DataComponents.ATTRIBUTE_MODIFIERS) != null) {
            display = display.a(DataComponents.ATTRIBUTE_MODIFIERS, true);
        }

        nmsItem.set(DataComponents.RARITY, null);
        nmsItem.set(DataComponents.TOOLTIP_DISPLAY, display);

        // Writes back onto the argument and returns that same object; no new stack is made.
        itemStack.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());

        return itemStack;
    }

    public static boolean isSameAdderItem(ItemStack stack1, ItemStack stack2) {
        CustomData custom1 = stack1.get(DataComponents.CUSTOM_DATA);
        CustomData custom2 = stack2.get(DataComponents.CUSTOM_DATA);

        // Two stacks without custom data count as the same, and one without it never matches one
        // that has it.
        if (custom1 == null && custom2 == null) return true;
        if (custom1 == null || custom2 == null) return false;

        Tag tag1 = custom1.e().a("itemsadder");
        Tag tag2 = custom2.e().a("itemsadder");

        // A missing or non-compound "itemsadder" value on either side fails the pattern match and
        // gives false; only the id and namespace entries are compared and any others are ignored.
        if (!(tag1 instanceof CompoundTag ad1) || !(tag2 instanceof CompoundTag ad2)) return false;

        return ad1.i("id").equals(ad2.i("id")) &&
                ad1.i("namespace").equals(ad2.i("namespace"));
    }

    @Override
    public void copyData(@NotNull org.bukkit.inventory.ItemStack from, @NotNull org.bukkit.inventory.ItemStack to) {
        // A plain Bukkit stack is wrapped with asCraftCopy so a backing stack exists; edits to
        // such a copy reach to only through the setItemMeta at the end.
        final CraftItemStack cisTo = to instanceof CraftItemStack craftItemStack ? craftItemStack : CraftItemStack.asCraftCopy(to);
        final CraftItemStack cisFrom = from instanceof CraftItemStack craftItemStack ? craftItemStack : CraftItemStack.asCraftCopy(from);
        final net.minecraft.world.item.ItemStack toNms = getNmsItem(cisTo);
        final net.minecraft.world.item.ItemStack fromNms = getNmsItem(cisFrom);

        // Stops here with a clear message when getNmsItem returned null after a failed reflective
        // read.
        if (toNms == null) throw new NullPointerException("ItemStack toNms is null.");
        if (fromNms == null) throw new NullPointerException("ItemStack fromNms is null.");

        // A target without custom data gets a copy of the source's.
        if(fromNms.c(DataComponents.CUSTOM_DATA)) {
            if(toNms.get(DataComponents.CUSTOM_DATA) == null) toNms.set(DataComponents.CUSTOM_DATA, CustomData.of(fromNms.get(DataComponents.CUSTOM_DATA).e()));
            else toNms.get(DataComponents.CUSTOM_DATA).e().merge(fromNms.get(DataComponents.CUSTOM_DATA).e());
        }

        to.setItemMeta(CraftItemStack.asCraftMirror(toNms).getItemMeta());
    }

    @Override
    public void setUseCooldown(org.bukkit.inventory.ItemStack itemStack, float seconds, String group) {
        // Bare ids get the "itemsadder" namespace and ids with a colon are kept: "click" becomes
        // "itemsadder:click". A null group gives an empty Optional.
        if (group != null && !group.contains(":")) {
            group = "itemsadder:" + group;
        }
        Optional<ResourceLocation> cooldownGroup = group == null ?  Optional.empty() : Optional.of(ResourceLocation.parse(group));
        net.minecraft.world.item.ItemStack nmsItem = CraftItemStack.asNMSCopy(itemStack);
        // Replaces any earlier USE_COOLDOWN; seconds passes through unchanged, and
        // ResourceLocation.parse throws for a group that is not a valid resource location.
        nmsItem.set(DataComponents.USE_COOLDOWN, new UseCooldown(seconds, cooldownGroup));
        itemStack.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());
    }

    @Override
    public void setCustomItemData(org.bukkit.inventory.ItemStack craftStack, int nutrition, float saturation, boolean canAlwaysEat, int consumeSeconds, @Nullable String animationName, @Nullable String soundEvent, @Nullable Boolean particles, @Nullable List effects) {
        net.minecraft.world.item.ItemStack itemStack = CraftItemStack.asNMSCopy(craftStack);

        Holder<SoundEvent> event = null;
        // A given sound id is wrapped in a direct holder built from that location, with no
        // registry lookup; null falls back to SoundEvents.kQ.
        if(soundEvent != null) event  = Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(soundEvent)));
        else event = SoundEvents.kQ;

        ItemUseAnimation animation = ItemUseAnimation.b;
        // animationName is compared with each value in declaration order and the first match wins.
        // An unknown or null animationName keeps the default.
        if(animationName!= null) for (ItemUseAnimation animation_ : ItemUseAnimation.values()) {
            if(animation_.c().equals(animationName)) {
                animation = animation_;
                break;
            }
        }

        // Particles default to on when the caller gives no value.
        if(particles == null) particles = true;

        List<ConsumeEffect> mobEffectList = new ArrayList<>();

        if (effects != null && !effects.isEmpty()) {
            // Each entry becomes one consume effect chosen by its runtime type, in list order;
            // entries of other types are skipped, and a null or empty list gives a consumable with
            // no effects.
            for (ConfigValue configValue : (List<ConfigValue>) effects) {
                if (configValue instanceof ListFloatValue) {
                    // Each potion effect in the group keeps its type, duration, amplifier,
                    // ambient, particle and icon settings.
                    ListFloatValue listFloatValue = (ListFloatValue) configValue;
                    // probability is the chance that the whole group of effects is applied.
                    mobEffectList.add(new ApplyStatusEffectsConsumeEffect(listFloatValue.entries.stream().map(effect -> new MobEffectInstance(CraftPotionEffectType.bukkitToMinecraftHolder(effect.getType()), effect.getDuration(), effect.getAmplifier(), effect.isAmbient(), effect.hasParticles(), effect.hasIcon())).toList(), listFloatValue.probability));
                } else if (configValue instanceof SetValue) {
                    // Removes only the listed effect types, mapped to holders one by one.
                    mobEffectList.add(new RemoveStatusEffectsConsumeEffect(HolderSet.direct(((SetValue) configValue).keys.stream().map(CraftPotionEffectType::bukkitToMinecraftHolder).collect(Collectors.toList()))));
                } else if (configValue instanceof FloatValue) {
                    // The value's diameter field becomes the random teleport diameter.
                    mobEffectList.add(new TeleportRandomlyConsumeEffect(((FloatValue) configValue).diameter));
                } else if (configValue instanceof EmptyValue) {
                    mobEffectList.add(new ClearAllStatusEffectsConsumeEffect());
                }
                else if(configValue instanceof NameValue nameValue) {
                    // Plays the named sound, again as a direct holder without registry lookup.
                    mobEffectList.add(new PlaySoundConsumeEffect(Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(nameValue.name)))));
                }
            }
        }

        // Both CONSUMABLE and FOOD are replaced on every call, so effects from an earlier call are
        // not kept.
        itemStack.set(DataComponents.CONSUMABLE, new Consumable(consumeSeconds, animation, event, particles, mobEffectList));
        itemStack.set(DataComponents.FOOD, new FoodProperties(nutrition, saturation, canAlwaysEat));

        craftStack.setItemMeta(CraftItemStack.asCraftMirror(itemStack).getItemMeta());
    }

    @Override
    public boolean hasCustomModel(org.bukkit.inventory.ItemStack craftStack) {
        net.minecraft.world.item.ItemStack itemStack = CraftItemStack.asNMSCopy(craftStack);
        // Checks the CONSUMABLE component type on a copy with c; the caller's stack is left as it
        // was.
        return itemStack.c(DataComponents.CONSUMABLE);
    }

    @Override
    public void setEquipmentData(org.bukkit.inventory.ItemStack craftItemStack, EquipmentSlot equipmentSlot, @Nullable NamespacedKey modelKey, @Nullable String equipSoundEvent, @Nullable NamespacedKey cameraOverlay, @Nullable List<EntityType> allowedEntities, @Nullable Boolean dispensable, @Nullable Boolean swappable, @Nullable Boolean damageOnHurt, @Nullable Boolean glider) {
        net.minecraft.world.entity.EquipmentSlot slot = CraftEquipmentSlot.getNMS(equipmentSlot);
        Holder<SoundEvent> event = null;

        if(equipSoundEvent != null) event = Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(equipSoundEvent)));

        // Builder for the internal slot mapped from the Bukkit slot; each optional argument below
        // is passed only when non-null, so absent ones leave the builder's own values.
        Equippable.a builder = Equippable.a(slot);

        if (event != null) {
            builder.a(event);
        }
        if (modelKey != null) {
            builder.a(ResourceKey.create(EquipmentAssets.a, CraftNamespacedKey.toMinecraft(modelKey)));
        }
        if (cameraOverlay != null) {
            builder.a(CraftNamespacedKey.toMinecraft(cameraOverlay));
        }
        if (allowedEntities != null && !allowedEntities.isEmpty()) {
            // Null entries are dropped before mapping; an empty list is treated like null and
            // nothing is passed.
            builder.a(HolderSet.direct(allowedEntities.stream().filter(Objects::nonNull).map(CraftEntityType::bukkitToMinecraftHolder).toList()));
        }
        if (dispensable != null) {
            builder.a(dispensable);
        }
        if (swappable != null) {
            builder.b(swappable);
        }
        if (damageOnHurt != null) {
            builder.c(damageOnHurt);
        }

        net.minecraft.world.item.ItemStack nmsItem = CraftItemStack.asNMSCopy(craftItemStack);
        nmsItem.set(DataComponents.EQUIPPABLE, builder.a());
        // Only true adds GLIDER; false or null leaves whatever GLIDER the item already had.
        if (glider != null && glider) {
            nmsItem.set(DataComponents.GLIDER, Unit.INSTANCE);
        }

        craftItemStack.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());
    }

    @Override
    public void setItemKey(org.bukkit.inventory.ItemStack craftItemStack, @Nullable NamespacedKey key) {
        net.minecraft.world.item.ItemStack nmsItem = CraftItemStack.asNMSCopy(craftItemStack);
        // A null key takes the other branch, which calls e with ITEM_MODEL instead of setting a
        // model.
        if (key != null) {
            nmsItem.set(DataComponents.ITEM_MODEL, CraftNamespacedKey.toMinecraft(key));
        } else {
            nmsItem.e(DataComponents.ITEM_MODEL);
        }

        craftItemStack.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());
    }

    @Override
    public void clearCustomData(org.bukkit.inventory.ItemStack craftItemStack) {
        net.minecraft.world.item.ItemStack itemStack = CraftItemStack.asNMSCopy(craftItemStack);
        // Replaces any TOOLTIP_DISPLAY set earlier, such as the one copyItem builds, with
        // TooltipDisplay.c.a(CUSTOM_MODEL_DATA, true).
        itemStack.set(DataComponents.TOOLTIP_DISPLAY, TooltipDisplay.c.a(DataComponents.CUSTOM_MODEL_DATA, true));
        craftItemStack.setItemMeta(CraftItemStack.asCraftMirror(itemStack).getItemMeta());
    }

    @Override
    public void setFontKey(org.bukkit.inventory.ItemStack craftItemStack, @Nullable NamespacedKey key) {
        net.minecraft.world.item.ItemStack nmsItem = CraftItemStack.asNMSCopy(craftItemStack);
        if (key != null) {
            CraftNamespacedKey.toMinecraft(key);
            // The key string is parsed again into a JUKEBOX_SONG resource key; the EitherHolder
            // keeps it as a key, so no registry entry is looked up here.
            JukeboxPlayable jukeboxPlayable = new JukeboxPlayable(new EitherHolder<>(ResourceKey.create(Registries.JUKEBOX_SONG, ResourceLocation.parse(key.asString()))));
            nmsItem.set(DataComponents.JUKEBOX_PLAYABLE, jukeboxPlayable);
        } else {
            nmsItem.e(DataComponents.JUKEBOX_PLAYABLE);
        }

        craftItemStack.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());
    }

    @Override
    public boolean isSimilarItem(org.bukkit.inventory.ItemStack stack1, org.bukkit.inventory.ItemStack stack2) {
        net.minecraft.world.item.ItemStack nms1 = CraftItemStack.asNMSCopy(stack1);
        net.minecraft.world.item.ItemStack nms2 = CraftItemStack.asNMSCopy(stack2);

        // Both stacks need an "itemsadder" entry, so a plain item is never similar, even to an
        // identical plain item.
        if (!hasItemsAdderData(nms1) || !hasItemsAdderData(nms2))  return false;

        // Works on copies from asNMSCopy, so whatever clearVolatileComponents does to them leaves
        // the caller's stacks as they were.
        clearVolatileComponents(nms1);
        clearVolatileComponents(nms2);

        CustomData data1 = nms1.get(DataComponents.CUSTOM_DATA);
        CustomData data2 = nms2.get(DataComponents.CUSTOM_DATA);

        if (data1 == null && data2 == null) {
            return true; // Both have no custom data, consider them similar
        } else if (data1 != null && data2 != null) {
            // Once both have custom data, the whole component patch must be equal, not only the
            // itemsadder entry.
            return nms1.getComponentsPatch().equals(nms2.getComponentsPatch());
        } else {
            return false; // One has custom data, the other does not
        }
    }

    @Override
    public void setItemModel(org.bukkit.inventory.ItemStack stack, String name) {
        ItemMeta itemMeta = stack.getItemMeta();
        // Uses the Bukkit meta API rather than an internal copy; name must be in namespaced-key
        // form.
        itemMeta.setItemModel(NamespacedKey.fromString(name));
        stack.setItemMeta(itemMeta);
    }

    @Override
    public void setColor(org.bukkit.inventory.ItemStack stack, org.bukkit.Color color){
        ItemMeta itemMeta = stack.getItemMeta();
        CustomModelDataComponent customModelDataComponent = itemMeta.getCustomModelDataComponent();
        // Replaces the whole color list with one entry; the component's other fields are kept.
        customModelDataComponent.setColors(List.of(color));
        itemMeta.setCustomModelDataComponent(customModelDataComponent);
        stack.setItemMeta(itemMeta);
    }

    /**
     * Changes the given stack in place, calling e for each listed component type; isSimilarItem
     * passes only copies.
     */
    private static void clearVolatileComponents(net.minecraft.world.item.ItemStack stack) {
        stack.e(DataComponents.CUSTOM_NAME);
        stack.e(DataComponents.ITEM_NAME);
        stack.e(DataComponents.RARITY);
        stack.e(DataComponents.DAMAGE);
        stack.e(DataComponents.MAP_DECORATIONS);
        stack.e(DataComponents.CAN_PLACE_ON);
        stack.e(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        stack.e(DataComponents.WRITTEN_BOOK_CONTENT);
        stack.e(DataComponents.au);
    }

}
