/*
 * Reads and rewrites items and players through the server's internal item, component and packet
 * types behind a Bukkit-facing adapter. Most setters follow one order: convert the Bukkit stack
 * with asNMSCopy, set or change data components on the result, then copy its meta back with
 * setItemMeta, so the caller's own stack object is the one that changes. applyNbt instead goes
 * through the NItem wrapper and the data fixer, while setItemModel and setCustomModelColor use
 * only the Bukkit ItemMeta API. Shared static state is the reflective handle field, its public
 * flag and the base attack speed, all fixed at class initialization. The "itemsadder" key inside
 * custom data is what the comparison helpers use to decide whether a stack is one of these custom
 * items.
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
import java.util.Set;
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
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.MenuType;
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
import org.bukkit.craftbukkit.v1_21_R4.CraftEquipmentSlot;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R4.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_21_R4.potion.CraftPotionEffectType;
import org.bukkit.craftbukkit.v1_21_R4.util.CraftMagicNumbers;
import org.bukkit.craftbukkit.v1_21_R4.util.CraftNamespacedKey;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemStackAdapter implements NbtItemAdapter {

    /**
     * Looked up once with forced access, so reading it reflectively does not depend on the field's
     * declared visibility.
     */
    public static final Field handleField = FieldUtils.getField(CraftItemStack.class, "handle", true);

    /**
     * Decides once whether getNmsStack can read the field directly or has to go through
     * reflection.
     */
    private static final boolean handleFieldPublic = Modifier.isPublic(handleField.getModifiers());

    /**
     * Returns the stack the CraftItemStack wraps, not a copy, so changes made to the result show
     * on the CraftItemStack itself. If the reflective read fails, the stack trace is printed and
     * null is returned; mergeCustomData turns that null into a NullPointerException.
     */
    public static net.minecraft.world.item.ItemStack getNmsStack(CraftItemStack craftItemStack) {
        if(handleFieldPublic) {
            return craftItemStack.handle;
        } else {
            try {
                return (net.minecraft.world.item.ItemStack) handleField.get(craftItemStack);
            } catch (IllegalAccessException e) {
                new RuntimeException("Error reading handle field of CraftItemStack.", e).printStackTrace();
                return null;
            }
        }
    }

    // Re-sends the open screen packet of the current container with a new title
    @Override
    public void updateInventoryTitle(org.bukkit.entity.Player player, Component title) {
        // The id sent in the packet and the menu type both come from the same sp.bR object, so the
        // client gets back the screen it already had, only with the converted title.
        ServerPlayer sp = ((CraftPlayer)player).getHandle();
        MenuType<?> containertype = sp.bR.getType();
        ClientboundOpenScreenPacket packet = new ClientboundOpenScreenPacket(
                sp.bR.l,
                containertype,
                (net.minecraft.network.chat.Component) ComponentConverter.toNms(title));
        sp.f.send(packet);
        // Sent after the packet so the client receives the inventory contents again for the screen
        // it just reopened.
        player.updateInventory();
    }

    @Override
    public int getOpenContainerId(org.bukkit.entity.Player player){
        ServerPlayer sp = ((CraftPlayer)player).getHandle();
        // Returns the same value that updateInventoryTitle sends as the packet's first argument.
        return sp.bR.l;
    }

    @Override
    public String getNmsItemName(Material material) {
        return CraftMagicNumbers.getItem(material).j();
    }

    /**
     * True only when a custom-data component exists and has a top-level "itemsadder" key. A stack
     * with no custom data gives false, never a null error.
     */
    public static boolean hasItemsAdderData(ItemStack itemStack){
        CustomData data = itemStack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.contains("itemsadder");
    }

    @Override
    public void setSkullTexture(org.bukkit.inventory.ItemStack head, String url) {
        // Works on a converted stack and then copies the meta back onto head, so the Bukkit stack
        // passed in is the one that gets the profile.
        final ItemStack itemStack = CraftItemStack.asNMSCopy(head);

        PropertyMap properties = new PropertyMap();
        // The url string becomes the value of a "textures" property with no signature.
        properties.put("textures", new Property("textures", url, null));

        // Each call makes a new random UUID with an empty name, so two heads given the same url
        // still get different profile ids.
        itemStack.set(
                DataComponents.ak,
                new ResolvableProfile(
                        Optional.empty(),
                        Optional.of(UUID.randomUUID()),
                        properties
                )
        );

        head.setItemMeta(CraftItemStack.asCraftMirror(itemStack).getItemMeta());
    }

    /**
     * Computed once when the class loads, from a freshly built player attribute set, and shared by
     * every call to getAttributeModifierValue.
     */
    static double nmsBaseAttackSpeed = Player.fX().build().getBaseValue(Attributes.ATTACK_SPEED);

    @Override
    public Double getAttributeValue(org.bukkit.inventory.ItemStack head) {
        return getAttributeModifierValue(head, Item.i);
    }

    /**
     * Checks the attribute-modifier component entry by entry and stops at the first entry whose
     * modifier's a() equals resourceLocation. The result is the base attack speed plus that
     * modifier's b() value; with a base of 4.0 and a value of -2.4 it would return 1.6. Returns
     * null when the component is missing or no entry matches.
     */
    public Double getAttributeModifierValue(org.bukkit.inventory.ItemStack bukkitHead, ResourceLocation resourceLocation) {
        net.minecraft.world.item.ItemStack nmsHead = CraftItemStack.asNMSCopy(bukkitHead);
        DataComponentMap dataComponentMap = nmsHead.h().f();

        ItemAttributeModifiers itemAttributeModifiers = (ItemAttributeModifiers) dataComponentMap.get(DataComponents.ATTRIBUTE_MODIFIERS);
        if(itemAttributeModifiers != null) {
            for(ItemAttributeModifiers.Entry entry : itemAttributeModifiers.modifiers()) {
                if(entry.modifier().a().equals(resourceLocation)) {
                    return nmsBaseAttackSpeed + entry.modifier().b();
                }
            }
        }
        return null;
    }

    @Override
    public void applyNbt(NItem nItem, String json) {
        // The id is the registry key of the Bukkit stack's material type, so the parsed NBT cannot
        // change which item it applies to.
        ResourceLocation item = CraftMagicNumbers.getItem(nItem.getItem().getType()).e().key().location();
        String itemId = item.toString();

        CompoundTag tag = TagParser.parseTag(json);
        // A top-level "components" key means the newer layout, which uses a lowercase "count". Any
        // other input is treated as the older layout and upgraded first.
        if(tag.contains("components")) {
            tag.putString("id", itemId);
            tag.putInt("count", nItem.getItem().getAmount());

            nItem.merge(new NCompound(tag).toBukkitItem());
            nItem.save();
        } else {
            // Legacy item NBT: move loose keys into "tag" and upgrade it with the data fixer
            if(!tag.contains("tag")) {
                CompoundTag internalTag = new CompoundTag();
                Set<String> tagKeys = tag.getAllKeys();
                // Iterates over a copy of the key set because the loop removes keys from the same
                // compound it reads them from.
                for(String key : new ArrayList<>(tagKeys)) {
                    internalTag.put(key, tag.a(key));
                    tag.remove(key);
                }
                tag.put("tag", internalTag);
            }

            tag.putString("id", itemId);
            // The older layout names the field "Count" with a capital C, unlike the "count" used
            // in the branch above.
            tag.putInt("Count", nItem.getItem().getAmount());

            Dynamic<Tag> dynamic = new Dynamic<>(NbtOps.INSTANCE, tag);
            // Runs the ITEM_STACK fix chain between the two fixed data versions, so the input has
            // to be in the layout of the lower version for the fixes to apply.
            dynamic = DataFixers.getDataFixer().update(References.ITEM_STACK, dynamic, 3692, 3816);
            ItemComponents oldComponents = (ItemComponents) ItemComponents.parse(dynamic).get();
            // The parsed components are merged with the fixed dynamic, and the merged
            // ItemComponents object is what is serialized back and applied to nItem.
            ItemDataMerger.merge(oldComponents, dynamic);

            Dynamic<?> fixedDynamic = oldComponents.toDynamic();

            nItem.merge(new NCompound(fixedDynamic.getValue()).toBukkitItem());
            nItem.save();
        }
    }

    @Override
    public org.bukkit.inventory.ItemStack copyItem(org.bukkit.inventory.ItemStack itemStack) {
        // The damage value is always reset to 0. The tooltip display value is rebuilt from
        // TooltipDisplay.c each time, so any tooltip settings the stack already had are replaced.
        net.minecraft.world.item.ItemStack nIS = CraftItemStack.asNMSCopy(itemStack);
        nIS.setDamageValue(0);
        TooltipDisplay itemTooltip = TooltipDisplay.c;
        DataComponentMap components = nIS.getComponents();
        // Only the five checked components that are actually present go into the new tooltip
        // display value, each added with a(component, true).
        if(components.get(DataComponents.CUSTOM_MODEL_DATA) != null)
            itemTooltip = itemTooltip.a(DataComponents.CUSTOM_MODEL_DATA, true);

        if(components.get(DataComponents.TRIM) != null)
            itemTooltip = itemTooltip.a(DataComponents.TRIM, true);

        if(components.get(DataComponents.PROFILE) != null)
            itemTooltip = itemTooltip.a(DataComponents.PROFILE, true);

        if(components.get(DataComponents.UNBREAKABLE) != null)
            itemTooltip = itemTooltip.a(DataComponents.UNBREAKABLE, true);

        if(components.get(DataComponents.ATTRIBUTE_MODIFIERS) != null)
            itemTooltip = itemTooltip.a(DataComponents.ATTRIBUTE_MODIFIERS, true);

        nIS.set(DataComponents.RARITY, null);
        nIS.set(DataComponents.TOOLTIP_DISPLAY, itemTooltip);

        // Writes onto the argument and returns that same object, so the caller gets back the stack
        // it passed in, changed in place.
        itemStack.setItemMeta(CraftItemStack.asCraftMirror(nIS).getItemMeta());

        return itemStack;
    }

    /**
     * Two stacks that both lack custom data count as the same. If only one has it they differ, and
     * if either "itemsadder" entry is missing or is not a compound the result is false. Otherwise
     * only the values read for "id" and "namespace" are compared, so every other custom data is
     * ignored.
     */
    public static boolean isSameItemsAdderItem(ItemStack itemStack1, ItemStack itemStack2) {
        CustomData d1 = itemStack1.get(DataComponents.CUSTOM_DATA);
        CustomData d2 = itemStack2.get(DataComponents.CUSTOM_DATA);
        if(d1 == null && d2 == null) return true;
        if(d1 == null || d2 == null) return false;

        Tag t1 = d1.e().a("itemsadder");
        Tag t2 = d2.e().a("itemsadder");
        if(t1 instanceof CompoundTag ct1 && t2 instanceof CompoundTag ct2) {
            return ct1.i("id").equals(ct2.i("id")) && ct1.i("namespace").equals(ct2.i("namespace"));
        }
        return false;
    }

    @Override
    public void mergeCustomData(@NotNull org.bukkit.inventory.ItemStack source, @NotNull org.bukkit.inventory.ItemStack toApply) {
        // A CraftItemStack is used as it is and its wrapped stack is changed directly. Any other
        // stack is wrapped in a copy, and setItemMeta at the end carries the change back to
        // toApply.
        CraftItemStack toCraft = (toApply instanceof CraftItemStack cis) ? cis : CraftItemStack.asCraftCopy(toApply);
        CraftItemStack fromCraft = (source instanceof CraftItemStack cis) ? cis : CraftItemStack.asCraftCopy(source);

        net.minecraft.world.item.ItemStack toNms = getNmsStack(toCraft);
        net.minecraft.world.item.ItemStack fromNms = getNmsStack(fromCraft);

        if(toNms == null)
            throw new NullPointerException("ItemStack toNms is null.");
        if(fromNms == null)
            throw new NullPointerException("ItemStack fromNms is null.");

        // Nothing happens when the source has no custom data. If the target has none, it first
        // gets an empty compound so the merge has something to write into; keys from the source
        // are merged into the target's compound.
        if(fromNms.c(DataComponents.CUSTOM_DATA)) {
            if(!toNms.c(DataComponents.CUSTOM_DATA))
                toNms.set(DataComponents.CUSTOM_DATA, CustomData.of(new CompoundTag()));
            ((CustomData) toNms.get(DataComponents.CUSTOM_DATA)).e()
                    .merge(((CustomData) fromNms.get(DataComponents.CUSTOM_DATA)).e());
        }

        toApply.setItemMeta(CraftItemStack.asCraftMirror(toNms).getItemMeta());
    }

    @Override
    public void setUseCooldown(org.bukkit.inventory.ItemStack itemStack, float seconds, String group) {
        // A group without a namespace is placed under "itemsadder": "potion" becomes
        // "itemsadder:potion", while "mypack:potion" is kept as it is. A null group gives an empty
        // cooldown group.
        if(group != null && !group.contains(":")){
            group = "itemsadder:" + group;
        }

        Optional<ResourceLocation> optional = group == null ? Optional.empty() : Optional.of(ResourceLocation.parse(group));

        net.minecraft.world.item.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
        nmsStack.set(DataComponents.USE_COOLDOWN, new UseCooldown(seconds, optional));
        itemStack.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());
    }

    @Override
    public void setConsumable(
            org.bukkit.inventory.ItemStack itemStack,
            int nutrition,
            float saturation,
            boolean canAlwaysEat,

            int eatSeconds,
            @Nullable String customAnimation,
            @Nullable String customSound,
            @Nullable Boolean hasParticles,

            @Nullable List onConsume
    ) {
        net.minecraft.world.item.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);

        // With no customSound the default holder is used. Otherwise a variable-range sound event
        // is built directly from the given id, without a registry lookup.
        Holder<SoundEvent> consumeSound;
        if(customSound != null)
            consumeSound = Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(customSound)));
        else consumeSound = SoundEvents.kH;

        ItemUseAnimation animation = ItemUseAnimation.b;
        // Each constant's c() value is compared with customAnimation and the first match wins. A
        // string that matches nothing keeps the default ItemUseAnimation.b without any error.
        if(customAnimation != null) {
            for (ItemUseAnimation candidate : ItemUseAnimation.values())
                if (candidate.c().equals(customAnimation)) {
                    animation = candidate;
                    break;
                }
        }

        if(hasParticles == null)
            hasParticles = true;

        List<ConsumeEffect> effects = new ArrayList<>();
        // Each element is turned into an effect according to its runtime type, and the list keeps
        // the input order. Elements of any other type are skipped silently.
        if(onConsume != null) {
            for(Object o : onConsume) {
                if(o instanceof ListFloatValue r) {
                    List<MobEffectInstance> potionEffects = r.entries.stream()
                            .map((it) -> new MobEffectInstance(
                                    CraftPotionEffectType.bukkitToMinecraftHolder(it.getType()),
                                    it.getDuration(),
                                    it.getAmplifier(),
                                    it.isAmbient(),
                                    it.hasParticles(),
                                    it.hasIcon()
                            )).toList();
                    // Every potion entry in the group is converted, and all of them share the one
                    // probability stored with the group.
                    effects.add(new ApplyStatusEffectsConsumeEffect(potionEffects, r.probability));
                } else if(o instanceof SetValue s) {
                    List<Holder<MobEffect>> potionEffects = s.keys.stream()
                            .map(CraftPotionEffectType::bukkitToMinecraftHolder)
                            .collect(Collectors.toList());
                    effects.add(new RemoveStatusEffectsConsumeEffect(HolderSet.direct(potionEffects)));
                } else if(o instanceof FloatValue f) {
                    effects.add(new TeleportRandomlyConsumeEffect(f.diameter));
                } else if(o instanceof EmptyValue) {
                    effects.add(new ClearAllStatusEffectsConsumeEffect());
                } else if(o instanceof NameValue n) {
                    Holder<SoundEvent> sound = Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(n.name)));
                    effects.add(new PlaySoundConsumeEffect(sound));
                }
            }
        }

        // CONSUMABLE and FOOD are both overwritten, so any consume effects the stack had before
        // are replaced, not added to.
        Consumable newConsumables = new Consumable(eatSeconds, animation, consumeSound, hasParticles, effects);

        nmsStack.set(DataComponents.CONSUMABLE, newConsumables);
        nmsStack.set(DataComponents.FOOD, new FoodProperties(nutrition, saturation, canAlwaysEat));

        itemStack.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());
    }

    @Override
    public boolean hasCustomModel(org.bukkit.inventory.ItemStack itemStack) {
        net.minecraft.world.item.ItemStack single = CraftItemStack.asNMSCopy(itemStack);
        return single.c(DataComponents.CONSUMABLE);
    }

    @Override
    public void setEquippable(
        org.bukkit.inventory.ItemStack itemStack,
        EquipmentSlot slot,
        @Nullable NamespacedKey assetId,
        @Nullable String equipSound,
        @Nullable NamespacedKey cameraOverlay,
        @Nullable List allowedEntities,
        @Nullable Boolean isDispensable,
        @Nullable Boolean swappable,
        @Nullable Boolean shouldDamageOnHurt,
        @Nullable Boolean glider
    ) {
        net.minecraft.world.entity.EquipmentSlot equipmentSlot = CraftEquipmentSlot.getNMS(slot);
        Holder<SoundEvent> sound = null;
        if(equipSound != null)
            sound = Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(equipSound)));

        // Only options given a non-null value are set on the builder; everything else keeps the
        // builder's defaults. The whole EQUIPPABLE component is then replaced.
        Equippable.a builder = Equippable.a(equipmentSlot);
        if(sound != null)
            builder.a(sound);
        if(assetId != null)
            builder.a(ResourceKey.create(EquipmentAssets.a, CraftNamespacedKey.toMinecraft(assetId)));
        if(cameraOverlay != null)
            builder.a(CraftNamespacedKey.toMinecraft(cameraOverlay));
        // Null entries are filtered out before conversion. A null or empty list leaves the
        // builder's allowed-entities setting untouched.
        if(allowedEntities != null && !allowedEntities.isEmpty())
            builder.a(HolderSet.direct(
                    allowedEntities.stream()
                            .filter(Objects::nonNull)
                            .map(CraftEntityType::bukkitToMinecraftHolder)
                            .toList()
            ));
        if(isDispensable != null)
            builder.a(isDispensable);
        if(swappable != null)
            builder.b(swappable);
        if(shouldDamageOnHurt != null)
            builder.c(shouldDamageOnHurt);

        net.minecraft.world.item.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
        nmsStack.set(DataComponents.EQUIPPABLE, builder.a());

        // Only true adds the glider component. False or null leaves whatever glider setting the
        // stack already had.
        if(glider != null && glider) {
            nmsStack.set(DataComponents.GLIDER, Unit.INSTANCE);
        }

        itemStack.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());
    }

    @Override
    public void setItemKey(org.bukkit.inventory.ItemStack itemStack, @Nullable NamespacedKey key) {
        net.minecraft.world.item.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
        // A non-null key sets ITEM_MODEL to the converted location. A null key takes the e(...)
        // path instead.
        if(key != null) {
            ResourceLocation location = CraftNamespacedKey.toMinecraft(key);
            nmsStack.set(DataComponents.ITEM_MODEL, location);
        } else nmsStack.e(DataComponents.ITEM_MODEL);

        itemStack.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());
    }

    @Override
    public void clearCustomData(org.bukkit.inventory.ItemStack itemStack) {
        net.minecraft.world.item.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
        nmsStack.set(DataComponents.TOOLTIP_DISPLAY, TooltipDisplay.c.a(DataComponents.CUSTOM_MODEL_DATA, true));

        itemStack.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());
    }

    @Override
    public void setJukeboxSong(org.bukkit.inventory.ItemStack itemStack, @Nullable NamespacedKey key) {
        net.minecraft.world.item.ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
        if(key != null) {
            CraftNamespacedKey.toMinecraft(key);
            // The song is referenced by registry key built from key.asString(), not by a resolved
            // holder.
            JukeboxPlayable jukeboxPlayable = new JukeboxPlayable(new EitherHolder<>(
                    ResourceKey.create(Registries.JUKEBOX_SONG, ResourceLocation.parse(key.asString()))
            ));
            nmsStack.set(DataComponents.JUKEBOX_PLAYABLE, jukeboxPlayable);
        } else nmsStack.e(DataComponents.JUKEBOX_PLAYABLE);

        itemStack.setItemMeta(CraftItemStack.asCraftMirror(nmsStack).getItemMeta());
    }

    @Override
    public boolean isSameCustomItem(org.bukkit.inventory.ItemStack itemStack1, org.bukkit.inventory.ItemStack itemStack2) {
        net.minecraft.world.item.ItemStack nmsItemStack1 = CraftItemStack.asNMSCopy(itemStack1);
        net.minecraft.world.item.ItemStack nmsItemStack2 = CraftItemStack.asNMSCopy(itemStack2);

        // Both stacks need the "itemsadder" key, so two identical plain stacks still give false.
        if(!hasItemsAdderData(nmsItemStack1) || !hasItemsAdderData(nmsItemStack2))
            return false;

        // Run on the converted stacks before the comparison, so that the listed components do not
        // affect the result. For example, two stacks that differ only in custom name and damage
        // compare equal.
        removeVolatileComponents(nmsItemStack1);
        removeVolatileComponents(nmsItemStack2);

        CustomData d1 = nmsItemStack1.get(DataComponents.CUSTOM_DATA);
        CustomData d2 = nmsItemStack2.get(DataComponents.CUSTOM_DATA);
        if(d1 == null && d2 == null) return true;
        if(d1 == null || d2 == null) return false;

        // After that step the full component patches must be equal, so any other difference,
        // including in custom data, makes the result false.
        return nmsItemStack1.getComponentsPatch().equals(nmsItemStack2.getComponentsPatch());
    }

    @Override
    public void setItemModel(org.bukkit.inventory.ItemStack itemStack, String modelKey) {
        ItemMeta meta = itemStack.getItemMeta();
        // The modelKey string is passed through NamespacedKey.fromString without any other check.
        meta.setItemModel(NamespacedKey.fromString(modelKey));
        itemStack.setItemMeta(meta);
    }

    @Override
    public void setCustomModelColor(org.bukkit.inventory.ItemStack itemStack, org.bukkit.Color color) {
        ItemMeta meta = itemStack.getItemMeta();
        CustomModelDataComponent customModelData = meta.getCustomModelDataComponent();
        // Replaces any existing color list with a list holding just this one color; List.of
        // rejects a null color with a NullPointerException.
        customModelData.setColors(List.of(color));
        meta.setCustomModelDataComponent(customModelData);

        itemStack.setItemMeta(meta);
    }

    /**
     * Changes the stack it is given; it is called only from isSameCustomItem, on both converted
     * stacks, just before their patches are compared.
     */
    private static void removeVolatileComponents(net.minecraft.world.item.ItemStack stack) {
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
