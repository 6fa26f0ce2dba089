/*
 * Adapts Bukkit item stacks and players to server-internal item components for the NbtItemAdapter
 * interface. Most mutators follow one pattern: take an internal copy with
 * CraftItemStack.asNMSCopy, set or remove components on it, then write back through setItemMeta on
 * a mirror of that copy, so the Bukkit stack passed in is updated in place. Static helpers reach
 * the internal stack behind a CraftItemStack, either through the public handle field or by
 * reflection. Comparisons look at the "itemsadder" entry of the custom-data component, either by
 * its "id" and "namespace" values or by comparing whole component patches after stripping
 * display-only components.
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
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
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
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemAdapter implements NbtItemAdapter {
    /**
     * Found once at class load with forced access. It serves as the fallback path for reading the
     * handle in unwrapHandle.
     */
    public static final Field handleField;
    /**
     * Decides once, at class load, whether unwrapHandle can read the field directly or must go
     * through reflection.
     */
    private final static boolean handleFieldPublic;

    static {
        handleField = FieldUtils.getField(CraftItemStack.class, "handle", true);

        handleFieldPublic = Modifier.isPublic(handleField.getModifiers());
    }

    // Reads the NMS stack backing a CraftItemStack, directly when the field is public, otherwise via reflection
    public static ItemStack unwrapHandle(CraftItemStack craftItemStack) {
        if (handleFieldPublic) {
            return craftItemStack.handle;
        }

        // On an IllegalAccessException the stack trace is printed and null is returned rather than
        // thrown. copyData turns that null into a NullPointerException.
        try {
            return (ItemStack) handleField.get(craftItemStack);
        } catch (IllegalAccessException exception) {
            new RuntimeException("Error reading handle field of CraftItemStack.", exception).printStackTrace();
        }
        return null;
    }

    @Override
    public void updateInventoryTitle(org.bukkit.entity.Player player, Component component) {
        net.minecraft.server.level.ServerPlayer serverPlayer = ((CraftPlayer) player).getHandle();


        // Sends a fresh open-screen packet that reuses the id and type from serverPlayer.cn with
        // the converted title. The client therefore keeps the same screen and shows the new title.
        ClientboundOpenScreenPacket packet = new ClientboundOpenScreenPacket(serverPlayer.cn.l, serverPlayer.cn.getType(), (net.minecraft.network.chat.Component) ComponentConverter.toNmsComponent(component));
        serverPlayer.g.send(packet);
        // Asks Bukkit to resend the inventory contents after the screen packet.
        player.updateInventory();

    }

    @Override
    public int getHeldSlot(org.bukkit.entity.Player player) {
        // Returns the same cn.l value that updateInventoryTitle sends as the screen id.
        return ((CraftPlayer) player).getHandle().cn.l;
    }

    @Override
    public String getMaterialId(Material material) {
        return CraftMagicNumbers.getItem(material).j();
    }

    /**
     * Only the presence of the "itemsadder" key inside the custom-data component is checked, not
     * its contents. A stack with no custom data counts as false.
     */
    public static boolean hasItemsAdderData(ItemStack itemStack) {
        CustomData customData = itemStack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return false;
        }
        return customData.contains("itemsadder");
    }

    @Override
    public void setCustomId(org.bukkit.inventory.ItemStack item, String customId) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(item);

        // customId is stored as the value of a "textures" property, with a null signature.
        PropertyMap propertyMap = new PropertyMap();
        propertyMap.put("textures", new Property("textures", customId, null));

        // The profile gets no name and a new random UUID on every call. Two calls with the same
        // customId therefore produce profiles that differ.
        nmsItem.set(DataComponents.ak, new ResolvableProfile(Optional.empty(), Optional.of(UUID.randomUUID()), propertyMap));
        item.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());

    }

    /**
     * Read once at class load: the base ATTACK_SPEED value from the object built by
     * Player.gg().build(). getModifierAmount adds it to every match.
     */
    static double attackSpeed = Player.gg().build().getBaseValue(Attributes.ATTACK_SPEED);

    @Override
    public Double getAttributeValue(org.bukkit.inventory.ItemStack item) {
        return this.getModifierAmount(item, Item.i);
    }

    /**
     * Scans the attribute-modifier component of the item's default component map, reached through
     * h().f(), not the stack's own patch. It returns at the first entry whose entry.b().a() equals
     * the given location. For example, if attackSpeed were 4.0 and entry.b().b() were -2.4, the
     * result would be 1.6. It returns null when the component is absent or no entry matches.
     */
    public Double getModifierAmount(org.bukkit.inventory.ItemStack item, ResourceLocation modifier) {
        ItemAttributeModifiers attributeModifiers = CraftItemStack.asNMSCopy(item).h().f().get(DataComponents.ATTRIBUTE_MODIFIERS);

        if (attributeModifiers != null) {
            for (ItemAttributeModifiers.c entry : attributeModifiers.modifiers()) {
                if (entry.b().a().equals(modifier)) {
                    return attackSpeed + entry.b().b();
                }
            }
        }

        return null;
    }

    @Override
    public void setNbtString(NItem nitem, String nbt) {
        // The "id" written below comes from the key location reached from the item's material, so
        // the parsed NBT cannot change the item type. The current stack amount is always kept as
        // the count.
        String defaultItemstackComponentSerialization = CraftMagicNumbers.getItem(nitem.getItem().getType()).e().key().location().toString();
        CompoundTag read = TagParser.parseTag(nbt);
        // A "components" key marks the current format, which is merged directly with "count" in
        // lowercase. Anything else goes through the legacy path with "Count" capitalised.
        if (read.contains("components")) {
            read.putString("id", defaultItemstackComponentSerialization);
            read.putInt("count", nitem.getItem().getAmount());

            nitem.merge(new NCompound(read).toBukkitItem());
            nitem.save();

        } else {
            // Legacy format: move top-level keys under "tag" and run it through the data fixer
            if (!read.contains("tag")) {
                CompoundTag tag = new CompoundTag();
                // Keys are copied into a new list first because they are removed from read while
                // the loop runs. For example, {Damage:3} becomes {tag:{Damage:3}} before id and
                // Count are added.
                for (String key : new ArrayList<>(read.getAllKeys())) {
                    tag.put(key, read.a(key));
                    read.remove(key);
                }
                read.put("tag", tag);
            }

            read.putString("id", defaultItemstackComponentSerialization);
            read.putInt("Count", nitem.getItem().getAmount());

            // The data fixer upgrades the ITEM_STACK data from the first version number to the
            // second. The wrapper is then built from the fixed Dynamic, and fromDynamic(...).get()
            // is cast without any check.
            Dynamic<Tag> parse = DataFixers.getDataFixer()
                    .update(References.ITEM_STACK, new Dynamic<>(NbtOps.INSTANCE, read), 3692, 3816);
            ItemStackWrapper wrapper = (ItemStackWrapper) ItemStackWrapper.fromDynamic(parse).get();

            // Runs the project's own component upgrade on the wrapper, using the fixed data. The
            // result is then turned back into a Dynamic, whose tag is merged into the item.
            ItemComponentUpgrader.upgrade(wrapper, parse);

            parse = wrapper.toDynamic();

            nitem.merge(new NCompound(parse.getValue()).toBukkitItem());
            nitem.save();
        }

    }

    @Override
    public org.bukkit.inventory.ItemStack copyItem(org.bukkit.inventory.ItemStack item) {
        // Resets damage to 0, removes the rarity component, and replaces the tooltip display. The
        // Bukkit stack that was passed in is changed through its meta and returned as the same
        // instance, not as a new copy.
        ItemStack nmsItem = CraftItemStack.asNMSCopy(item);

        nmsItem.setDamageValue(0);
        // Starts from TooltipDisplay.c. Each of the five component types checked below that is
        // present on the item is added through a(type, true).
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

        item.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());

        return item;
    }

    public static boolean isSameItem(ItemStack item1, ItemStack item2) {
        CustomData data1 = item1.get(DataComponents.CUSTOM_DATA);
        CustomData data2 = item2.get(DataComponents.CUSTOM_DATA);

        // Two stacks with no custom data count as the same. A stack with custom data never matches
        // one without.
        if (data1 == null && data2 == null) {
            return true;
        }

        if (data1 == null || data2 == null) {
            return false;
        }

        Tag tag1 = data1.e().a("itemsadder");
        Tag tag2 = data2.e().a("itemsadder");

        // Returns false unless both "itemsadder" entries are compound tags. When they are,
        // equality needs both the "id" and the "namespace" values to be equal by equals.
        if (tag1 instanceof CompoundTag && tag2 instanceof CompoundTag) {
            CompoundTag itemsAdderData1 = (CompoundTag) tag1;
            CompoundTag itemsAdderData2 = (CompoundTag) tag2;

            return itemsAdderData1.i("id").equals(itemsAdderData2.i("id")) &&
                    itemsAdderData1.i("namespace").equals(itemsAdderData2.i("namespace"));
        } else {
            return false;
        }
    }


    @Override
    public void copyData(@NotNull org.bukkit.inventory.ItemStack from, @NotNull org.bukkit.inventory.ItemStack to) {

        // A plain Bukkit stack is wrapped in a CraftItemStack copy so that a handle exists to
        // read. Changes reach `to` only through the setItemMeta call at the end.
        CraftItemStack toBukkitStack = !(to instanceof CraftItemStack) ? CraftItemStack.asCraftCopy(to) : (CraftItemStack) to;
        CraftItemStack fromBukkitStack = !(from instanceof CraftItemStack) ? CraftItemStack.asCraftCopy(from) : (CraftItemStack) from;

        ItemStack toHandle = unwrapHandle(toBukkitStack);
        ItemStack fromHandle = unwrapHandle(fromBukkitStack);

        if (toHandle == null) {
            throw new NullPointerException("ItemStack toNms is null.");
        }
        if (fromHandle == null) {
            throw new NullPointerException("ItemStack fromNms is null.");
        }


        // Does nothing to custom data unless the source has that component. When the target has
        // none, it takes the source's value. Otherwise the source's tag is merged into the tag
        // behind the target's custom data through e().
        if (fromHandle.c(DataComponents.CUSTOM_DATA)) {
            CustomData toCustomData = toHandle.get(DataComponents.CUSTOM_DATA);

            CustomData fromCustomData = fromHandle.get(DataComponents.CUSTOM_DATA);

            if (toCustomData == null) {
                toHandle.set(DataComponents.CUSTOM_DATA, fromCustomData);
            } else {
                toCustomData.e().merge(fromCustomData.e());
            }

        }

        // Written back even when the source had no custom data. This re-applies the target's meta
        // from its own handle.
        to.setItemMeta(CraftItemStack.asCraftMirror(toHandle).getItemMeta());

    }

    @Override
    public void setUseCooldown(org.bukkit.inventory.ItemStack item, float seconds, String id) {
        // A bare id is put in the itemsadder namespace: "pistol" becomes "itemsadder:pistol",
        // while "minecraft:bow" is left as is. A null id gives an empty group, and the cooldown is
        // then built with no group.
        if (id != null) {
            if (!id.contains(":")) {
                id = "itemsadder:" + id;
            }
        }
        Optional<ResourceLocation> resourceLocationOptional = id == null ? Optional.empty() : Optional.of(ResourceLocation.parse(id));

        ItemStack nmsItem = CraftItemStack.asNMSCopy(item);

        nmsItem.set(DataComponents.USE_COOLDOWN, new UseCooldown(seconds, resourceLocationOptional));

        item.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());
    }

    @Override
    public void setCustomItemData(org.bukkit.inventory.ItemStack bukkitItemStack, int itemNutrition, float itemSaturation, boolean canAlwaysEat, int consumeSeconds, @Nullable String animation, @Nullable String consumeSound, @Nullable Boolean hasParticles, @Nullable List sideEffects) {

        ItemStack nmsItemStack = CraftItemStack.asNMSCopy(bukkitItemStack);

        // With no consumeSound given, SoundEvents.kQ is used. A given sound is parsed as a
        // resource location and wrapped directly, not looked up in a registry.
        Holder<SoundEvent> sound;
        if (consumeSound != null) {
            sound = Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(consumeSound)));
        } else {
            sound = SoundEvents.kQ;
        }

        // Keeps ItemUseAnimation.b unless some value's c() equals the given string exactly. The
        // first match wins, and an unknown string keeps the default.
        ItemUseAnimation consumeAnim = ItemUseAnimation.b;
        if (animation != null) {
            for (ItemUseAnimation value : ItemUseAnimation.values()) {
                if (value.c().equals(animation)) {
                    consumeAnim = value;
                    break;
                }
            }
        }

        // A null hasParticles is treated as true.
        if (hasParticles == null) {
            hasParticles = true;
        }

        List<ConsumeEffect> consumeEffects = new ArrayList<>();
        if (sideEffects != null) {
            // Each side effect is matched by its class and turned into one consume effect, in list
            // order. ListFloatValue applies its potion entries with its probability. SetValue
            // removes the listed effect types. FloatValue teleports within its diameter.
            // EmptyValue clears all effects. NameValue plays the named sound. Objects of any other
            // class are skipped without error.
            for (Object sideEffect : sideEffects) {
                if (sideEffect instanceof ListFloatValue) {
                    ListFloatValue listFloatValue = (ListFloatValue) sideEffect;
                    List<MobEffectInstance> mobEffectInstance = listFloatValue.entries.stream().map(e -> new MobEffectInstance(CraftPotionEffectType.bukkitToMinecraftHolder(e.getType()), e.getDuration(), e.getAmplifier(), e.isAmbient(), e.hasParticles(), e.hasIcon())).toList();
                    consumeEffects.add(new ApplyStatusEffectsConsumeEffect(mobEffectInstance, listFloatValue.probability));
                    continue;
                }
                if (sideEffect instanceof SetValue) {
                    SetValue removeEffectsValue = (SetValue) sideEffect;
                    List<Holder<MobEffect>> mobEffectRemove = removeEffectsValue.keys.stream().map(CraftPotionEffectType::bukkitToMinecraftHolder).collect(Collectors.toList());
                    consumeEffects.add(new RemoveStatusEffectsConsumeEffect(HolderSet.direct(mobEffectRemove)));
                    continue;
                }
                if (sideEffect instanceof FloatValue) {
                    FloatValue teleportRandomly = (FloatValue) sideEffect;
                    consumeEffects.add(new TeleportRandomlyConsumeEffect(teleportRandomly.diameter));
                    continue;
                }
                if (sideEffect instanceof EmptyValue) {
                    consumeEffects.add(new ClearAllStatusEffectsConsumeEffect());
                    continue;
                }
                if (sideEffect instanceof NameValue) {
                    NameValue soundEvent = (NameValue) sideEffect;
                    consumeEffects.add(new PlaySoundConsumeEffect(Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(soundEvent.name)))));
                }
            }
        }
        // Both the consumable and the food component are set on every call, replacing any earlier
        // values.
        nmsItemStack.set(DataComponents.CONSUMABLE, new Consumable(consumeSeconds, consumeAnim, sound, hasParticles, consumeEffects));

        nmsItemStack.set(DataComponents.FOOD, new FoodProperties(itemNutrition, itemSaturation, canAlwaysEat));
        bukkitItemStack.setItemMeta(CraftItemStack.asCraftMirror(nmsItemStack).getItemMeta());
    }

    @Override
    public boolean hasCustomModel(org.bukkit.inventory.ItemStack from) {
        return CraftItemStack.asNMSCopy(from).c(DataComponents.CONSUMABLE);
    }

    @Override
    public void setEquipmentData(org.bukkit.inventory.ItemStack bukkitItemStack, org.bukkit.inventory.EquipmentSlot slot, @Nullable NamespacedKey model, @Nullable String equipSound, @Nullable NamespacedKey cameraOverlay, @Nullable List allowedEntities, @Nullable Boolean dispensable, @Nullable Boolean swappable, @Nullable Boolean damageOnHurt, @Nullable Boolean glider) {

        net.minecraft.world.entity.EquipmentSlot equipmentSlot = CraftEquipmentSlot.getNMS(slot);
        Holder<SoundEvent> soundHolder = null;
        if (equipSound != null) {
            soundHolder = Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(equipSound)));
        }

        // Only the arguments that are not null are passed to the builder. Anything left null keeps
        // the builder's own default for the slot.
        Equippable.a builder = Equippable.a(equipmentSlot);

        if (soundHolder != null) {
            builder.a(soundHolder);
        }

        if (model != null) {
            builder.a(ResourceKey.create(EquipmentAssets.a, CraftNamespacedKey.toMinecraft(model)));
        }

        if (cameraOverlay != null) {
            builder.a(CraftNamespacedKey.toMinecraft(cameraOverlay));
        }

        // Null elements are dropped. Each remaining element is cast to a Bukkit EntityType, so an
        // element of another class throws ClassCastException. An empty list sets no restriction at
        // all.
        if (allowedEntities != null && (!allowedEntities.isEmpty())) {
            builder.a(HolderSet.direct(allowedEntities.stream()
                    .filter(Objects::nonNull)
                    .map(e -> {
                        return CraftEntityType.bukkitToMinecraftHolder((org.bukkit.entity.EntityType) e);
                    }).toList())
            );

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

        ItemStack nmsItemStack = CraftItemStack.asNMSCopy(bukkitItemStack);
        nmsItemStack.set(DataComponents.EQUIPPABLE, builder.a());

        // The glider component is added only when glider is true. False or null leaves any glider
        // component the stack already has in place.
        if (glider != null && glider) {
            nmsItemStack.set(DataComponents.GLIDER, Unit.INSTANCE);
        }

        bukkitItemStack.setItemMeta(CraftItemStack.asCraftMirror(nmsItemStack).getItemMeta());
    }

    @Override
    public void setItemKey(org.bukkit.inventory.ItemStack bukkitItemStack, @Nullable NamespacedKey itemId) {
        ItemStack nmsItemStack = CraftItemStack.asNMSCopy(bukkitItemStack);
        // A null key removes the item-model component through e, rather than setting an empty
        // value.
        if (itemId != null) {
            nmsItemStack.set(DataComponents.ITEM_MODEL, CraftNamespacedKey.toMinecraft(itemId));
        } else {
            nmsItemStack.e(DataComponents.ITEM_MODEL);
        }
        bukkitItemStack.setItemMeta(CraftItemStack.asCraftMirror(nmsItemStack).getItemMeta());
    }

    @Override
    public void clearCustomData(org.bukkit.inventory.ItemStack bukkitItemStack) {
        ItemStack nmsItemStack = CraftItemStack.asNMSCopy(bukkitItemStack);
        // Replaces the whole tooltip display with TooltipDisplay.c.a(CUSTOM_MODEL_DATA, true). Any
        // entries that copyItem added earlier are therefore dropped.
        nmsItemStack.set(DataComponents.TOOLTIP_DISPLAY, TooltipDisplay.c.a(DataComponents.CUSTOM_MODEL_DATA, true));
        bukkitItemStack.setItemMeta(CraftItemStack.asCraftMirror(nmsItemStack).getItemMeta());
    }

    @Override
    public void setFontKey(org.bukkit.inventory.ItemStack bukkitItemStack, @Nullable NamespacedKey font) {
        ItemStack nmsItemStack = CraftItemStack.asNMSCopy(bukkitItemStack);
        if (font != null) {
            CraftNamespacedKey.toMinecraft(font);
            // The key's string form is parsed into a jukebox-song registry key and stored as a
            // jukebox-playable component. A null key removes that component.
            JukeboxPlayable jukeboxPlayable = new JukeboxPlayable(new EitherHolder(ResourceKey.create(Registries.JUKEBOX_SONG, ResourceLocation.parse(font.asString()))));
            nmsItemStack.set(DataComponents.JUKEBOX_PLAYABLE, jukeboxPlayable);
        } else {
            nmsItemStack.e(DataComponents.JUKEBOX_PLAYABLE);
        }

        bukkitItemStack.setItemMeta(CraftItemStack.asCraftMirror(nmsItemStack).getItemMeta());
    }

    @Override
    public boolean isSimilarItem(org.bukkit.inventory.ItemStack bukkitItem1, org.bukkit.inventory.ItemStack bukkitItem2) {
        // Works on copies, so stripping components below leaves the caller's stacks untouched.
        ItemStack item1 = CraftItemStack.asNMSCopy(bukkitItem1);
        ItemStack item2 = CraftItemStack.asNMSCopy(bukkitItem2);

        // Stacks without "itemsadder" custom data never count as similar, even to each other.
        if (!hasItemsAdderData(item1) || !hasItemsAdderData(item2)) {
            return false;
        }
        stripNonEssentialComponents(item1);
        stripNonEssentialComponents(item2);

        CustomData data1 = item1.get(DataComponents.CUSTOM_DATA);
        CustomData data2 = item2.get(DataComponents.CUSTOM_DATA);

        if (data1 == null && data2 == null) {
            return true;
        }
        if (data1 == null || data2 == null) {
            return false;
        }

        // After stripping, the remaining component patches must be equal in full. This includes
        // the whole custom data, not just the id and namespace used by isSameItem.
        DataComponentPatch patch1 = item1.getComponentsPatch();
        DataComponentPatch patch2 = item2.getComponentsPatch();
        return patch1.equals(patch2);
    }

    @Override
    public void setItemModel(org.bukkit.inventory.ItemStack item, String modelName) {
        ItemMeta meta = item.getItemMeta();
        meta.setItemModel(NamespacedKey.fromString(modelName));
        item.setItemMeta(meta);
    }

    @Override
    public void setColor(org.bukkit.inventory.ItemStack item, Color dyedColor) {
        ItemMeta meta = item.getItemMeta();
        CustomModelDataComponent component = meta.getCustomModelDataComponent();
        // Replaces the whole color list with this single color. The other custom-model-data values
        // are kept.
        component.setColors(List.of(dyedColor));
        meta.setCustomModelDataComponent(component);
        item.setItemMeta(meta);
    }

    /**
     * Mutates the given stack by calling e on each listed component type, including au.
     * isSimilarItem calls it only on copies.
     */
    private static void stripNonEssentialComponents(ItemStack item) {
        item.e(DataComponents.CUSTOM_NAME);
        item.e(DataComponents.ITEM_NAME);
        item.e(DataComponents.RARITY);
        item.e(DataComponents.DAMAGE);
        item.e(DataComponents.MAP_DECORATIONS);
        item.e(DataComponents.CAN_PLACE_ON);
        item.e(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        item.e(DataComponents.WRITTEN_BOOK_CONTENT);
        item.e(DataComponents.au);
    }

}
