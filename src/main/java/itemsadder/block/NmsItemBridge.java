/*
 * Connects Bukkit item stacks and players to the server's internal item and player classes, so the
 * rest of the program can read and write item data components the Bukkit API does not expose. Most
 * setters follow one round trip. They copy the Bukkit stack into an internal stack, change
 * components on that copy, mirror the copy back, and apply its meta to the caller's stack, so the
 * caller keeps the same object. copyData instead reads the backing internal stacks through the
 * reflected handle field, which is resolved once when the class loads. The comparison helpers look
 * at the "itemsadder" entry inside each stack's custom data component.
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
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.AdventureModePredicate;
import net.minecraft.world.item.EitherHolder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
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
import net.minecraft.world.item.equipment.trim.ArmorTrim;

import org.apache.commons.lang.reflect.FieldUtils;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.v1_21_R5.CraftEquipmentSlot;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_21_R5.potion.CraftPotionEffectType;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftMagicNumbers;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftNamespacedKey;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NmsItemBridge implements NbtItemAdapter {

    /**
     * Looked up once, with forced access, so that a non-public handle can still be read through
     * reflection by nmsStack.
     */
    public static final Field handleField = FieldUtils.getField(CraftItemStack.class, "handle", true);
    /**
     * When the field is public, nmsStack reads it directly and skips the reflective call.
     */
    private static final boolean handleAccessible = Modifier.isPublic(handleField.getModifiers());

    // Returns the backing NMS stack of the CraftItemStack without copying it
    public static ItemStack nmsStack(CraftItemStack stack) {
        if (handleAccessible) return stack.handle;
        try {
            return (ItemStack) handleField.get(stack);
        } catch (IllegalAccessException e) {
            // The failure is printed rather than thrown, so the caller gets null; copyData turns
            // that null into a NullPointerException.
            new RuntimeException("Error reading handle field of CraftItemStack.", e).printStackTrace();
            return null;
        }
    }

    @Override
    public void updateInventoryTitle(org.bukkit.entity.Player target, Component component) {
        // The target must be a CraftPlayer; any other Player implementation makes this cast throw
        // ClassCastException.
        ServerPlayer cpTarget = ((CraftPlayer) target).getHandle();

        // The new title is converted from an Adventure component to the internal chat component
        // type the packet constructor takes.
        ClientboundOpenScreenPacket packet = new ClientboundOpenScreenPacket(cpTarget.cn.l, cpTarget.cn.getType(), (net.minecraft.network.chat.Component) ComponentConverter.toNmsComponent(component));

        cpTarget.g.send(packet);
        // Resends the inventory contents after the screen packet, so the client's slots match the
        // server again.
        target.updateInventory();
    }

    @Override
    public int getHeldSlot(org.bukkit.entity.Player target) {
        CraftPlayer craftPlayer = (CraftPlayer) target;
        return craftPlayer.getHandle().cn.l;
    }

    @Override
    public String getMaterialId(Material type) {
        return CraftMagicNumbers.getItem(type).j();
    }

    /**
     * Tests only that the "itemsadder" key exists at the top level of the custom data; unlike
     * sameItemsAdderId, it does not check what type of value the key holds.
     */
    public static boolean isItemsAdderItem(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.contains("itemsadder");
    }


    @Override
    public void setCustomId(org.bukkit.inventory.ItemStack stack, String value) {
        // All changes go to a copy, and the caller's stack only changes through the setItemMeta
        // call at the end.
        net.minecraft.world.item.ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);

        PropertyMap map = new PropertyMap();
        // The given value is stored as the "textures" property with a null signature.
        Property property = new Property("textures", value, null);
        map.put("textures", property);
        // A new random UUID is made on each call, so two calls with the same value produce
        // profiles with different ids and an empty name.
        nmsStack.set(DataComponents.ak, new ResolvableProfile(Optional.empty(), Optional.of(UUID.randomUUID()), map));

        org.bukkit.inventory.ItemStack cbStack = CraftItemStack.asCraftMirror(nmsStack);
        stack.setItemMeta(cbStack.getItemMeta());
    }

    /**
     * Computed once when the class loads, from the default player attribute builder.
     * getAttackSpeedModifier adds it to a modifier amount: for example, a base of 4.0 and an
     * amount of -2.4 give 1.6.
     */
    static double baseAttackSpeed = Player.gg().build().getBaseValue(Attributes.ATTACK_SPEED);

    @Override
    public Double getAttributeValue(org.bukkit.inventory.ItemStack stack) {
        // Looks for the modifier whose id equals Item.i.
        return getAttackSpeedModifier(stack, Item.i);
    }


    /**
     * Returns the base attack speed plus the amount of the first modifier entry whose id matches
     * resLoc. Later matches are ignored. The result is null, not zero, when the component is
     * missing or no entry matches.
     */
    public Double getAttackSpeedModifier(org.bukkit.inventory.ItemStack bukkitItem, ResourceLocation resLoc) {

        net.minecraft.world.item.ItemStack nmsStack = CraftItemStack.asNMSCopy(bukkitItem);

        net.minecraft.world.item.component.ItemAttributeModifiers modifiers = nmsStack.h().f().get(DataComponents.ATTRIBUTE_MODIFIERS);

        if (modifiers != null) {
            for (ItemAttributeModifiers.c entry : modifiers.modifiers()) {
                if (entry.b().a().equals(resLoc)) {
                    return baseAttackSpeed + entry.b().b();
                }
            }
        }
        return null;
    }

    @Override
    public void setNbtString(NItem item, String nbtString) {
        // The stack's current type and amount overwrite any id or count in the parsed text, so the
        // text cannot change what item this is or how many there are.
        String id = CraftMagicNumbers.getItem(item.getItem().getType()).e().key().location().toString();
        CompoundTag compoundTag = TagParser.parseTag(nbtString);

        // A "components" key marks the current format, which only needs the id and the lowercase
        // "count" key before it is merged.
        if (compoundTag.contains("components")) {
            compoundTag.putString("id", id);
            compoundTag.putInt("count", item.getItem().getAmount());

            // Merges the rebuilt item into the wrapper first, then saves it, in the same order in
            // both branches.
            item.merge(new NCompound(compoundTag).toBukkitItem());
            item.save();

        } else {

            // Legacy format: move all top-level keys into "tag" before upgrading
            if (!compoundTag.contains("tag")) {
                CompoundTag tag = new CompoundTag();
                // Keys are walked over a copy of the key set, so removing them from the compound
                // is safe; the value is read before it is dropped.
                for (String s : new ArrayList<>(compoundTag.getAllKeys())) {
                    tag.put(s, compoundTag.a(s));
                    compoundTag.remove(s);
                }
                compoundTag.put("tag", tag);
            }

            // The legacy branch uses the capitalised "Count" key, unlike the lowercase "count" in
            // the current-format branch.
            compoundTag.putString("id", id);
            compoundTag.putInt("Count", item.getItem().getAmount());

            Dynamic<net.minecraft.nbt.Tag> opsSavefile = new Dynamic<>(NbtOps.INSTANCE, compoundTag);
            // Runs the compound through the game's data fixer as an item stack, from data version
            // 3692 to 3816.
            Dynamic<?> opsFixed = DataFixers.getDataFixer().update(References.ITEM_STACK, opsSavefile, 3692, 3816);
            // get() throws NoSuchElementException if the fixed data cannot be parsed into a
            // bundle.
            ItemStackBundle itemStackBundle = ItemStackBundle.parse(opsFixed).get();
            // ItemComponentFixer.fix is given both the parsed bundle and the fixed data before the
            // bundle is turned back into NBT.
            ItemComponentFixer.fix(itemStackBundle, opsFixed);

            Dynamic<?> bundleDynamic = itemStackBundle.toDynamic();
            item.merge(new NCompound((net.minecraft.nbt.Tag) bundleDynamic.getValue()).toBukkitItem());

            item.save();
        }
    }

    @Override
    public org.bukkit.inventory.ItemStack copyItem(org.bukkit.inventory.ItemStack stack) {
        // Damage is reset to 0 on the copy before the tooltip display is rebuilt.
        ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);
        nmsStack.setDamageValue(0);
        // Starts from TooltipDisplay.c and adds one a(type, true) step for each of the five
        // checked component types that the stack has.
        TooltipDisplay tooltip = TooltipDisplay.c;
        DataComponentMap components = nmsStack.getComponents();

        net.minecraft.world.item.component.ItemAttributeModifiers modifiers = components.get(DataComponents.CUSTOM_MODEL_DATA);
        if (modifiers != null) tooltip = tooltip.a(DataComponents.CUSTOM_MODEL_DATA, true);

        DyedItemColor color = components.get(DataComponents.TRIM);
        if (color != null) tooltip = tooltip.a(DataComponents.TRIM, true);

        ArmorTrim trim = components.get(DataComponents.PROFILE);
        if (trim != null) tooltip = tooltip.a(DataComponents.PROFILE, true);

        Unit unit = components.get(DataComponents.UNBREAKABLE);
        if (unit != null) tooltip = tooltip.a(DataComponents.UNBREAKABLE, true);

        AdventureModePredicate modifier = components.get(DataComponents.ATTRIBUTE_MODIFIERS);
        if (modifier != null) tooltip = tooltip.a(DataComponents.ATTRIBUTE_MODIFIERS, true);

        // Only rarity is cleared here; every other copied component is kept.
        nmsStack.set(DataComponents.RARITY, null);
        nmsStack.set(DataComponents.TOOLTIP_DISPLAY, tooltip);

        stack.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());
        // Returns the same stack object the caller passed in, now changed in place.
        return stack;
    }

    /**
     * Two stacks with no custom data count as the same, and a stack with custom data never matches
     * one without it. Both must hold an "itemsadder" compound; otherwise the result is false even
     * when the custom data is equal. When both do, the "id" and "namespace" entries must both be
     * equal.
     */
    public static boolean sameItemsAdderId(net.minecraft.world.item.ItemStack a, net.minecraft.world.item.ItemStack b) {
        CustomData customDataA = a.get(DataComponents.CUSTOM_DATA);
        CustomData customDataB = b.get(DataComponents.CUSTOM_DATA);

        if (customDataA == null && customDataB == null) return true;
        if (customDataA == null || customDataB == null) return false;

        boolean hasIaA = customDataA.e().a("itemsadder") instanceof CompoundTag;
        boolean hasIaB = customDataB.e().a("itemsadder") instanceof CompoundTag;
        if (hasIaA && hasIaB) {
            CompoundTag iaA = (CompoundTag) customDataA.e().a("itemsadder");
            CompoundTag iaB = (CompoundTag) customDataB.e().a("itemsadder");
            return iaA.i("id").equals(iaB.i("id")) && iaA.i("namespace").equals(iaB.i("namespace"));
        }

        return false;
    }

    @Override
    public void copyData(@NotNull org.bukkit.inventory.ItemStack fromItem, @NotNull org.bukkit.inventory.ItemStack toItem) {

        // A stack that is not a CraftItemStack is first copied into one. For toItem this means the
        // merge lands in that copy and only reaches toItem through the setItemMeta call at the
        // end.
        CraftItemStack toCraftItemStack = !(toItem instanceof CraftItemStack) ? CraftItemStack.asCraftCopy(toItem) : (CraftItemStack) toItem;
        CraftItemStack fromCraftItemStack = !(fromItem instanceof CraftItemStack) ? CraftItemStack.asCraftCopy(fromItem) : (CraftItemStack) fromItem;
        // These are the live backing stacks, not copies. When toItem is already a CraftItemStack,
        // the merge below changes it directly.
        ItemStack toNms = nmsStack(toCraftItemStack);
        ItemStack fromNms = nmsStack(fromCraftItemStack);

        // A null here can only come from a failed reflective read in nmsStack.
        if (toNms == null) throw new NullPointerException("ItemStack toNms is null.");
        if (fromNms == null) throw new NullPointerException("ItemStack fromNms is null.");

        // Merges into the compound that toNms already holds, in place, or copies the source data
        // when toNms has none. Keys present in both take the value from fromNms.
        if (fromNms.c(DataComponents.CUSTOM_DATA)) {
            if (toNms.get(DataComponents.CUSTOM_DATA) == null) toNms.set(DataComponents.CUSTOM_DATA, CustomData.of(fromNms.get(DataComponents.CUSTOM_DATA).e()));
            else toNms.get(DataComponents.CUSTOM_DATA).e().merge(fromNms.get(DataComponents.CUSTOM_DATA).e());
        }
        // Meta is applied in both cases, so toItem ends up with toNms's data whether toItem was
        // wrapped in a copy or not.
        toItem.setItemMeta(CraftItemStack.asCraftMirror(toNms).getItemMeta());

    }

    @Override
    public void setUseCooldown(org.bukkit.inventory.ItemStack stack, float seconds, String key) {
        Optional<ResourceLocation> resourceKey;

        // A null key gives a cooldown with no group.
        if (key == null) {
            resourceKey = Optional.empty();
        } else {
            // A bare key such as "cd" becomes "itemsadder:cd". ResourceLocation.parse throws if
            // the result has characters that are not allowed in a resource location.
            if (!key.contains(":")) {
                key = "itemsadder:" + key;
            }
            resourceKey = Optional.of(ResourceLocation.parse(key));
        }

        net.minecraft.world.item.ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);
        nmsStack.set(DataComponents.USE_COOLDOWN, new UseCooldown(seconds, resourceKey));
        org.bukkit.inventory.ItemStack cbStack = CraftItemStack.asCraftMirror(nmsStack);
        stack.setItemMeta(cbStack.getItemMeta());
    }

    @Override
    public void setCustomItemData(org.bukkit.inventory.ItemStack stack, int foodLevel, float saturation, boolean canAlwaysEat, int consumeSeconds, @Nullable String animationName, @Nullable String sound, @Nullable Boolean hasConsumeParticles, @Nullable List effects) {

        net.minecraft.world.item.ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);

        // Without a sound the default SoundEvents.kQ is used. Otherwise a direct holder is built
        // from the parsed id, with no lookup in the sound registry.
        Holder<SoundEvent> soundEvent = SoundEvents.kQ;
        if(sound != null) soundEvent = Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(sound)));

        // The default ItemUseAnimation.b is replaced by the first constant whose c() exactly
        // equals the name, so an unknown name keeps the default.
        ItemUseAnimation selectedAnimation = ItemUseAnimation.b;
        if(animationName != null) {
            for (ItemUseAnimation animation : ItemUseAnimation.values()) {
                if(animation.c().equals(animationName)) {
                    selectedAnimation = animation;
                    break;
                }
            }
        }

        // A null particle flag is treated as true.
        if(hasConsumeParticles == null) hasConsumeParticles = true;

        List<ConsumeEffect> consumeEffects = new ArrayList<>();
        if(effects != null) {
            // Each element is cast to ConfigValue, so any other element type throws
            // ClassCastException. ListFloatValue applies effects with a probability, SetValue
            // removes the listed effects, FloatValue teleports randomly within a diameter,
            // EmptyValue clears all effects, and NameValue plays a sound. A value of any other
            // ConfigValue type adds nothing.
            for (Object obj : effects) {
                ConfigValue value = (ConfigValue) obj;
                if(value instanceof ListFloatValue listValue) {
                    // Each Bukkit potion effect is copied field by field: type, duration,
                    // amplifier, ambient, particles and icon.
                    List<MobEffectInstance> effectInstances = listValue.entries.stream().map(
                            instance -> new MobEffectInstance(
                                    CraftPotionEffectType.bukkitToMinecraftHolder(instance.getType()),
                                    instance.getDuration(),
                                    instance.getAmplifier(),
                                    instance.isAmbient(),
                                    instance.hasParticles(),
                                    instance.hasIcon()
                            )
                    ).toList();

                    ConsumeEffect effect = new ApplyStatusEffectsConsumeEffect(
                            effectInstances,
                            listValue.probability
                    );

                    consumeEffects.add(effect);
                    continue;
                }
                if(value instanceof SetValue setValue) {
                    List<Holder<MobEffect>> effectKeyList = (List<Holder<MobEffect>>) setValue.keys.stream().map(CraftPotionEffectType::bukkitToMinecraftHolder).collect(Collectors.toList());

                    ConsumeEffect effect = new RemoveStatusEffectsConsumeEffect(
                            HolderSet.direct(
                                    effectKeyList
                            )
                    );
                    consumeEffects.add(effect);
                    continue;
                }
                if(value instanceof FloatValue floatValue) {
                    ConsumeEffect effect = new TeleportRandomlyConsumeEffect(
                            floatValue.diameter
                    );
                    consumeEffects.add(effect);
                    continue;
                }
                if(value instanceof EmptyValue) {
                    ConsumeEffect effect = new ClearAllStatusEffectsConsumeEffect();
                    consumeEffects.add(effect);
                    continue;
                }
                if(value instanceof NameValue srtValue) {
                    ConsumeEffect effect = new PlaySoundConsumeEffect(
                            Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(srtValue.name)))
                            );
                    consumeEffects.add(effect);
                }
            }
        }

        // The consume time is taken as a whole number of seconds and passed as the Consumable's
        // duration.
        Consumable consumable = new Consumable(consumeSeconds, selectedAnimation, soundEvent, hasConsumeParticles, consumeEffects);
        nmsStack.set(DataComponents.CONSUMABLE, consumable);

        // The food component is set alongside the consumable, so one call replaces both
        // components.
        FoodProperties properties = new FoodProperties(foodLevel, saturation, canAlwaysEat);
        nmsStack.set(DataComponents.FOOD, properties);

        org.bukkit.inventory.ItemStack cbStack = CraftItemStack.asCraftMirror(nmsStack);
        stack.setItemMeta(cbStack.getItemMeta());
    }

    @Override
    public boolean hasCustomModel(org.bukkit.inventory.ItemStack stack) {
        return CraftItemStack.asNMSCopy(stack).c(DataComponents.CONSUMABLE);
    }

    @Override
    public void setEquipmentData(org.bukkit.inventory.ItemStack stack, EquipmentSlot slotType, @Nullable NamespacedKey assetId, @Nullable String sound, @Nullable NamespacedKey cameraOverlay, @Nullable List<org.bukkit.entity.EntityType> allowedEntities, @Nullable Boolean dispensable, @Nullable Boolean swappable, @Nullable Boolean damageOnHurt, @Nullable Boolean glider) {
        // The Bukkit slot is converted to its internal equivalent, and the builder starts from
        // that slot.
        net.minecraft.world.entity.EquipmentSlot nmsSlot = CraftEquipmentSlot.getNMS(slotType);
        Holder<SoundEvent> equipSound = null;

        if (sound != null) equipSound = Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(sound)));

        // Each non-null argument adds one setting to the builder; null arguments leave the
        // builder's defaults in place.
        Equippable.a builder = Equippable.a(nmsSlot);
        if (equipSound != null) {
            builder.a(equipSound);
        }
        if (assetId != null)
            builder.a(ResourceKey.create(EquipmentAssets.a, CraftNamespacedKey.toMinecraft(assetId)));
        if (cameraOverlay != null)
            builder.a(CraftNamespacedKey.toMinecraft(cameraOverlay));
        // An empty list is treated like null, and null entries are dropped before they are
        // converted to entity holders.
        if (allowedEntities != null && !allowedEntities.isEmpty())
            builder.a(HolderSet.direct(
                    allowedEntities.stream()
                            .filter(Objects::nonNull)
                            .map(CraftEntityType::bukkitToMinecraftHolder)
                            .toList()
            ));
        if (dispensable != null) builder.a(dispensable);
        if (swappable != null) builder.b(swappable);
        if (damageOnHurt != null) builder.c(damageOnHurt);

        ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);
        nmsStack.set(DataComponents.EQUIPPABLE, builder.a());

        // The glider component is only added when glider is true. False or null leaves any
        // existing glider component on the stack as it is.
        if (glider != null && glider) nmsStack.set(DataComponents.GLIDER, Unit.INSTANCE);

        stack.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());
    }

    @Override
    public void setItemKey(org.bukkit.inventory.ItemStack stack, @Nullable NamespacedKey itemId) {
        ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);

        if (itemId != null) {
            // The key keeps its namespace and path when it is converted to an internal resource
            // location for the item model.
            ResourceLocation itemModel = CraftNamespacedKey.toMinecraft(itemId);
            nmsStack.set(DataComponents.ITEM_MODEL, itemModel);
        } else {
            nmsStack.e(DataComponents.ITEM_MODEL);
        }

        stack.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());
    }

    @Override
    public void clearCustomData(org.bukkit.inventory.ItemStack stack) {
        ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);
        // Replaces any existing tooltip display component with one built from TooltipDisplay.c,
        // with only the custom model data type passed to a(type, true).
        nmsStack.set(DataComponents.TOOLTIP_DISPLAY, TooltipDisplay.c.a(DataComponents.CUSTOM_MODEL_DATA, true));
        stack.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());
    }

    @Override
    public void setFontKey(org.bukkit.inventory.ItemStack stack, @Nullable NamespacedKey fontIdentifier) {
        ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);

        if (fontIdentifier != null) {
            CraftNamespacedKey.toMinecraft(fontIdentifier);
            // Names a song by its key in the jukebox song registry; the key is not resolved to a
            // song at this point.
            JukeboxPlayable jukeboxPlayable = new JukeboxPlayable(
                    new EitherHolder(ResourceKey.create(Registries.JUKEBOX_SONG, ResourceLocation.parse(fontIdentifier.asString())))
            );
            nmsStack.set(DataComponents.JUKEBOX_PLAYABLE, jukeboxPlayable);
        } else {
            nmsStack.e(DataComponents.JUKEBOX_PLAYABLE);
        }

        stack.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());
    }

    @Override
    public boolean isSimilarItem(org.bukkit.inventory.ItemStack bukkitA, org.bukkit.inventory.ItemStack bukkitB) {
        // Both stacks are copies, so the clearNmsComponents calls below never touch the caller's
        // items.
        ItemStack a = CraftItemStack.asNMSCopy(bukkitA);
        ItemStack b = CraftItemStack.asNMSCopy(bukkitB);

        boolean isCustomA = isItemsAdderItem(a);
        boolean isCustomB = isItemsAdderItem(b);

        // Both stacks must be ItemsAdder items, so two identical vanilla stacks still return
        // false.
        if (isCustomA && isCustomB) {
            clearNmsComponents(a);
            clearNmsComponents(b);

            CustomData customDataA = a.get(DataComponents.CUSTOM_DATA);
            CustomData customDataB = b.get(DataComponents.CUSTOM_DATA);

            if (customDataA == null && customDataB == null) return true;

            if (customDataA != null && customDataB != null) {
                // Compares the full component patches after clearNmsComponents has run on both
                // copies. The item type itself is not part of a patch, and any difference in
                // custom data still makes the result false.
                return a.getComponentsPatch().equals(b.getComponentsPatch());
            }

            return false;
        }

        return false;
    }


    /**
     * Changes the stack it is given, and isSimilarItem only passes it copies. It calls e for each
     * of the listed component types.
     */
    private static void clearNmsComponents(ItemStack itemStack) {
        itemStack.e(DataComponents.CUSTOM_NAME);
        itemStack.e(DataComponents.ITEM_NAME);
        itemStack.e(DataComponents.RARITY);
        itemStack.e(DataComponents.DAMAGE);
        itemStack.e(DataComponents.MAP_DECORATIONS);
        itemStack.e(DataComponents.CAN_PLACE_ON);
        itemStack.e(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        itemStack.e(DataComponents.WRITTEN_BOOK_CONTENT);
        itemStack.e(DataComponents.au);
    }

    @Override
    public void setItemModel(org.bukkit.inventory.ItemStack stack, String value) {
        ItemMeta itemMeta = stack.getItemMeta();
        // NamespacedKey.fromString returns null for an invalid string, and a value without a
        // namespace gets the minecraft namespace.
        itemMeta.setItemModel(
                NamespacedKey.fromString(value)
        );

        stack.setItemMeta(itemMeta);
    }

    @Override
    public void setColor(org.bukkit.inventory.ItemStack stack, Color value) {

        ItemMeta itemMeta = stack.getItemMeta();

        // The component is read from the meta first, so its other fields are kept, while its
        // colour list is replaced by a single colour.
        CustomModelDataComponent customData = itemMeta.getCustomModelDataComponent();
        customData.setColors(List.of(value));

        itemMeta.setCustomModelDataComponent(customData);
        stack.setItemMeta(itemMeta);

    }
}
