/*
 * Bridges Bukkit item stacks and the server's native items and data components for the craftbukkit
 * v1_21_R3 build. Most methods take a native copy with asNMSCopy and set or change components on
 * it. They then write the result back by copying the item meta of a Craft mirror onto the caller's
 * Bukkit stack, so the caller's object is what changes. getNmsItemStack reads the live native
 * handle of a CraftItemStack, directly or by reflection. The comparison helpers look at the
 * "itemsadder" compound in custom data. setNbtString accepts component-style item text and older
 * tag-style text, sending the latter through the datafixer.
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
import java.util.HashSet;
import java.util.Iterator;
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
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.AdventureModePredicate;
import net.minecraft.world.item.EitherHolder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.component.Unbreakable;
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
import org.bukkit.craftbukkit.v1_21_R3.CraftEquipmentSlot;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R3.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_21_R3.potion.CraftPotionEffectType;
import org.bukkit.craftbukkit.v1_21_R3.util.CraftMagicNumbers;
import org.bukkit.craftbukkit.v1_21_R3.util.CraftNamespacedKey;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NmsItemBridge2 implements NbtItemAdapter {
   /**
    * Looked up once at class load with forced access, so reflective reads below work even when the
    * field is not public.
    */
   public static final Field craftHandleField = FieldUtils.getField(CraftItemStack.class, "handle", true);
   /**
    * Decides once which path getNmsItemStack takes: a plain field read when public, reflection
    * otherwise.
    */
   private static final boolean handleAccessible = Modifier.isPublic(craftHandleField.getModifiers());

   /**
    * Returns the CraftItemStack's own native stack, not a copy, so changes to it show through the
    * Bukkit object. It returns null only when the reflective read fails, after printing a wrapped
    * stack trace; copyData turns that null into a NullPointerException.
    */
   public static net.minecraft.world.item.ItemStack getNmsItemStack(CraftItemStack craftItemStack) {
      if (handleAccessible) {
         return craftItemStack.handle;
      } else {
         try {
            return (net.minecraft.world.item.ItemStack)craftHandleField.get(craftItemStack);
         } catch (IllegalAccessException e) {
            (new RuntimeException("Error reading handle field of CraftItemStack.", e)).printStackTrace();
            return null;
         }
      }
   }

   // Re-sends the open screen packet of the current container with the given title
   @Override
   public void updateInventoryTitle(Player player, Component component) {
      ServerPlayer nmsPlayer = ((CraftPlayer)player).getHandle();
      // The title is converted from an Adventure component by ComponentConverter, while the other
      // two packet arguments are read from the player's current containerMenu, so the packet
      // describes the menu the server already holds for that player.
      ClientboundOpenScreenPacket openScreen = new ClientboundOpenScreenPacket(nmsPlayer.containerMenu.l, nmsPlayer.containerMenu.getType(), (net.minecraft.network.chat.Component)ComponentConverter.toNms(component));
      nmsPlayer.f.send(openScreen);
      // Bukkit's updateInventory runs after the packet so the container contents are sent to the
      // client again.
      player.updateInventory();
   }

   @Override
   public int getHeldSlot(Player player) {
      // Reads field l of the player's current containerMenu; a Player that is not a CraftPlayer
      // fails the cast with ClassCastException.
      return ((CraftPlayer)player).getHandle().containerMenu.l;
   }

   @Override
   public String getMaterialId(Material material) {
      // Maps the Bukkit material to its native Item through CraftMagicNumbers and returns that
      // item's l().
      return CraftMagicNumbers.getItem(material).l();
   }

   public static boolean hasItemsAdderData(net.minecraft.world.item.ItemStack stack) {
      // True only when custom data exists and has a top-level "itemsadder" key; the value's type
      // is not checked here, unlike sameItemsAdderData, which requires a compound.
      return stack.get(DataComponents.CUSTOM_DATA) != null && ((CustomData)stack.get(DataComponents.CUSTOM_DATA)).contains("itemsadder");
   }

   @Override
   public void setCustomId(ItemStack item, String base64Props) {
      // The change reaches item only through the setItemMeta call at the end, since this copy is
      // detached from it.
      net.minecraft.world.item.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
      PropertyMap propertyMap = new PropertyMap();
      // The texture property holds base64Props as its value with a null signature.
      propertyMap.put("textures", new Property("textures", base64Props, (String)null));
      // A fresh random UUID is made on every call, so applying the same properties twice gives
      // profiles with different ids; the name stays empty.
      nmsItem.set(DataComponents.ag, new ResolvableProfile(Optional.empty(), Optional.of(UUID.randomUUID()), propertyMap));
      item.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());
   }

   /**
    * Computed once at class load from the ATTACK_SPEED base value of the builder returned by
    * Player.fX(), and added to modifier amounts in getAttributeValue.
    */
   static double baseAttackSpeed = net.minecraft.world.entity.player.Player.fX().build().getBaseValue(Attributes.ATTACK_SPEED);

   @Override
   public Double getAttributeValue(ItemStack item) {
      // The component is read from the result of h().g() on the native copy; when it is missing
      // the method goes straight to returning null.
      ItemAttributeModifiers attributeModifiers = (ItemAttributeModifiers)CraftItemStack.asNMSCopy(item).h().g().get(DataComponents.ATTRIBUTE_MODIFIERS);
      if (attributeModifiers != null) {
         Iterator iterator = attributeModifiers.modifiers().iterator();

         while(iterator.hasNext()) {
            ItemAttributeModifiers.Entry modifierEntry = (ItemAttributeModifiers.Entry)iterator.next();
            // Only the first modifier whose id equals Item.h counts, and its amount is added to
            // baseAttackSpeed: a base of 4.0 and an amount of -2.4 give 1.6. Other modifiers are
            // ignored, and no match yields null.
            if (modifierEntry.modifier().id().equals(Item.h)) {
               return baseAttackSpeed + modifierEntry.modifier().amount();
            }
         }
      }

      return null;
   }

   @Override
   public void setNbtString(NItem nItem, String nbt) {
      // The registry key of the item's current material overwrites any id written in nbt, so this
      // text can never change the item's type.
      String item = CraftMagicNumbers.getItem(nItem.getItem().getType()).builtInRegistryHolder().key().location().toString();
      CompoundTag tag = TagParser.parseTag(nbt);
      // A top-level "components" key marks the newer format, which NCompound reads directly with
      // the lowercase "count" key.
      if (tag.contains("components")) {
         tag.putString("id", item);
         tag.putInt("count", nItem.getItem().getAmount());

         ItemStack newItem = (new NCompound(tag)).toBukkitItem();
         // The parsed item is merged into nItem rather than replacing it, and save is called after
         // the merge, in the same order in both branches.
         nItem.merge(newItem);
         nItem.save();
      } else {
         // Legacy format: move loose keys under "tag" and let the datafixer upgrade it
         if (!tag.contains("tag")) {
            CompoundTag nestedTag = new CompoundTag();
            // Keys are copied into a separate set first because the loop removes them from tag
            // while iterating, which would otherwise disturb the live key view.
            Set<String> keys = new HashSet<>(tag.getAllKeys());

            String key;
            // The remove sits in the loop's update clause, so each key is removed only after its
            // value has been put into nestedTag.
            for(Iterator<String> iterator = keys.iterator(); iterator.hasNext(); tag.remove(key)) {
               key = iterator.next();
               nestedTag.put(key, tag.get(key));
            }

            tag.put("tag", nestedTag);
         }

         tag.putString("id", item);
         // The legacy layout spells the key "Count" with a capital C, unlike the "count" used in
         // the component branch.
         tag.putInt("Count", nItem.getItem().getAmount());
         Dynamic<Tag> dynamic = new Dynamic(NbtOps.INSTANCE, tag);
         // The datafixer moves the dynamic from data version 3692 to 3816. The result is parsed to
         // an ItemStackEntry, adjusted by ItemDataUpgrader, and turned back into a Tag.
         dynamic = DataFixers.getDataFixer().update(References.ITEM_STACK, dynamic, 3692, 3816);
         ItemStackEntry stackEntry = (ItemStackEntry)ItemStackEntry.parse(dynamic).get();
         ItemDataUpgrader.upgrade(stackEntry, dynamic);
         dynamic = stackEntry.toDynamic();
         Tag newItemTag = (Tag)dynamic.getValue();
         ItemStack newItem = (new NCompound(newItemTag)).toBukkitItem();
         nItem.merge(newItem);
         nItem.save();
      }

   }

   @Override
   public ItemStack copyItem(ItemStack stack) {
      // Every change below is made on this native copy; components is read before any set call, so
      // each check sees the item's original values.
      net.minecraft.world.item.ItemStack itemStack = CraftItemStack.asNMSCopy(stack);
      itemStack.setDamageValue(0);
      DataComponentMap components = itemStack.getComponents();
      ItemAttributeModifiers attributeModifiers = (ItemAttributeModifiers)components.get(DataComponents.ATTRIBUTE_MODIFIERS);
      if (attributeModifiers != null) {
         // Attribute modifiers, dyed color, unbreakable and can-break get their tooltip flag
         // turned off when present, and trim gets a(false); absent components are not added.
         itemStack.set(DataComponents.ATTRIBUTE_MODIFIERS, attributeModifiers.withTooltip(false));
      }

      DyedItemColor coloredCustomModelData = (DyedItemColor)components.get(DataComponents.DYED_COLOR);
      if (coloredCustomModelData != null) {
         itemStack.set(DataComponents.DYED_COLOR, coloredCustomModelData.withTooltip(false));
      }

      ArmorTrim trim = (ArmorTrim)components.get(DataComponents.TRIM);
      if (trim != null) {
         itemStack.set(DataComponents.TRIM, trim.a(false));
      }

      Unbreakable unbreakable = (Unbreakable)components.get(DataComponents.UNBREAKABLE);
      if (unbreakable != null) {
         itemStack.set(DataComponents.UNBREAKABLE, unbreakable.withTooltip(false));
      }

      AdventureModePredicate modifier = (AdventureModePredicate)components.get(DataComponents.CAN_BREAK);
      if (modifier != null) {
         itemStack.set(DataComponents.CAN_BREAK, modifier.withTooltip(false));
      }

      // RARITY is set with a null value unconditionally.
      itemStack.set(DataComponents.RARITY, null);
      // The changes are written onto the given stack and that same object is returned, so the
      // caller's argument is altered and no new ItemStack is made.
      stack.setItemMeta(CraftItemStack.asCraftMirror(itemStack).getItemMeta());
      return stack;
   }

   /**
    * When both stacks lack custom data the result is true, and when only one lacks it the result
    * is false. Otherwise both need an "itemsadder" compound with equal "id" and "namespace"
    * strings; other keys are ignored, so id "ruby" in namespace "gems" on both gives true even if
    * other entries differ.
    */
   public static boolean sameItemsAdderData(net.minecraft.world.item.ItemStack stack, net.minecraft.world.item.ItemStack stack2) {
      CustomData customData = (CustomData)stack.get(DataComponents.CUSTOM_DATA);
      CustomData customData2 = (CustomData)stack2.get(DataComponents.CUSTOM_DATA);
      if (customData == null && customData2 == null) {
         return true;
      } else if (customData != null && customData2 != null) {
         // A missing or non-compound "itemsadder" entry on either side gives false, even when both
         // sides lack it.
         if (!(customData.e().get("itemsadder") instanceof CompoundTag) || !(customData2.e().get("itemsadder") instanceof CompoundTag)) {
            return false;
         } else {
            CompoundTag tag = (CompoundTag)customData.e().get("itemsadder");
            CompoundTag tag2 = (CompoundTag)customData2.e().get("itemsadder");
            return tag.getString("id").equals(tag2.getString("id")) && tag.getString("namespace").equals(tag2.getString("namespace"));
         }
      } else {
         return false;
      }
   }

   @Override
   public void copyData(@NotNull ItemStack fromItemStack, @NotNull ItemStack toItemStack) {
      // Non-Craft stacks are wrapped in a CraftItemStack copy so a native handle exists; for a
      // CraftItemStack target, itemTo is its live handle, so edits reach it even before
      // setItemMeta.
      CraftItemStack toBukkit = !(toItemStack instanceof CraftItemStack) ? CraftItemStack.asCraftCopy(toItemStack) : (CraftItemStack)toItemStack;
      CraftItemStack fromBukkit = !(fromItemStack instanceof CraftItemStack) ? CraftItemStack.asCraftCopy(fromItemStack) : (CraftItemStack)fromItemStack;
      net.minecraft.world.item.ItemStack itemTo = getNmsItemStack(toBukkit);
      net.minecraft.world.item.ItemStack iTemFrom = getNmsItemStack(fromBukkit);
      if (itemTo == null) {
         throw new NullPointerException("ItemStack toNms is null.");
      } else if (iTemFrom == null) {
         throw new NullPointerException("ItemStack fromNms is null.");
      } else {
         // Only custom data is carried over; every other component of the target stays as it was.
         if (iTemFrom.has(DataComponents.CUSTOM_DATA)) {
            // A target without custom data gets a CustomData made from the source's compound.
            // Otherwise the source compound is merged into the target's, so keys in both take the
            // source's value, nested compounds are merged in turn, and target-only keys survive.
            if (itemTo.get(DataComponents.CUSTOM_DATA) == null) {
               itemTo.set(DataComponents.CUSTOM_DATA, CustomData.of(((CustomData)iTemFrom.get(DataComponents.CUSTOM_DATA)).e()));
            } else {
               ((CustomData)itemTo.get(DataComponents.CUSTOM_DATA)).e().merge(((CustomData)iTemFrom.get(DataComponents.CUSTOM_DATA)).e());
            }
         }

         // The meta write-back is what carries the change when toItemStack was not a
         // CraftItemStack, since toBukkit was then only a copy.
         toItemStack.setItemMeta(CraftItemStack.asCraftMirror(itemTo).getItemMeta());
      }
   }

   @Override
   public void setUseCooldown(ItemStack item, float value, String modelId) {
      // An id without a namespace gets "itemsadder:", so "heal_potion" becomes
      // "itemsadder:heal_potion"; ids that already contain a colon are used as given.
      if (modelId != null && !modelId.contains(":")) {
         modelId = "itemsadder:" + modelId;
      }

      Optional<ResourceLocation> resourceLocation;
      // A null modelId leaves the cooldown group empty; ResourceLocation.parse throws on text it
      // cannot parse.
      if (modelId == null) {
         resourceLocation = Optional.empty();
      } else {
         resourceLocation = Optional.of(ResourceLocation.parse(modelId));
      }

      net.minecraft.world.item.ItemStack itemStack = CraftItemStack.asNMSCopy(item);
      // Replaces any existing cooldown component, with value passed straight through.
      itemStack.set(DataComponents.USE_COOLDOWN, new UseCooldown(value, resourceLocation));
      item.setItemMeta(CraftItemStack.asCraftMirror(itemStack).getItemMeta());
   }

   @Override
   public void setCustomItemData(ItemStack item, int foodLevel, float saturation, boolean canEatAlways, int eatingTime, @Nullable String typeEating, @Nullable String customEatingSoundEffect, @Nullable Boolean eatingFinishedSound, @Nullable List consumeEffects) {
      net.minecraft.world.item.ItemStack stack = CraftItemStack.asNMSCopy(item);
      // kD is kept unless a custom sound id is given, in which case a direct variable-range event
      // is built from that id instead of a registry entry.
      Holder<SoundEvent> sound = SoundEvents.kD;
      if (customEatingSoundEffect != null) {
         ResourceLocation soundId = ResourceLocation.parse(customEatingSoundEffect);
         sound = Holder.direct(SoundEvent.createVariableRangeEvent(soundId));
      }

      // Default b is replaced by the first value whose c() equals typeEating exactly; an unmatched
      // name keeps b without any error.
      ItemUseAnimation animation = ItemUseAnimation.b;
      if (typeEating != null) {
         ItemUseAnimation[] animations = ItemUseAnimation.values();
         int count = animations.length;

         for(int i = 0; i < count; ++i) {
            ItemUseAnimation itemAnim = animations[i];
            if (itemAnim.c().equals(typeEating)) {
               animation = itemAnim;
               break;
            }
         }
      }

      // A missing flag counts as true.
      if (eatingFinishedSound == null) {
         eatingFinishedSound = true;
      }

      List<ConsumeEffect> effects = new ArrayList();
      if (consumeEffects != null) {
         // The raw list is cast element-wise to ConfigValue; subclasses other than the five below
         // are skipped, and a non-ConfigValue element throws ClassCastException.
         for (ConfigValue configValue : (List<ConfigValue>) consumeEffects) {
            if (configValue instanceof ListFloatValue) {
               ListFloatValue v = (ListFloatValue)configValue;
               // Each Bukkit potion effect keeps its duration, amplifier and ambient, particle and
               // icon flags, and the whole list shares one probability.
               List<MobEffectInstance> entry = v.entries.stream().map((mobEffect) -> {
                  return new MobEffectInstance(CraftPotionEffectType.bukkitToMinecraftHolder(mobEffect.getType()), mobEffect.getDuration(), mobEffect.getAmplifier(), mobEffect.isAmbient(), mobEffect.hasParticles(), mobEffect.hasIcon());
               }).toList();
               effects.add(new ApplyStatusEffectsConsumeEffect(entry, v.probability));
            } else if (configValue instanceof SetValue) {
               SetValue v = (SetValue)configValue;
               // The listed Bukkit effect types become a direct holder set of native effects.
               List<Holder<MobEffect>> registryHolders = (List)v.keys.stream().map(CraftPotionEffectType::bukkitToMinecraftHolder).collect(Collectors.toList());
               effects.add(new RemoveStatusEffectsConsumeEffect(HolderSet.direct(registryHolders)));
            } else if (configValue instanceof FloatValue) {
               FloatValue v = (FloatValue)configValue;
               // The diameter passes straight into the effect.
               effects.add(new TeleportRandomlyConsumeEffect(v.diameter));
            } else if (configValue instanceof EmptyValue) {
               effects.add(new ClearAllStatusEffectsConsumeEffect());
            } else if (configValue instanceof NameValue) {
               NameValue v = (NameValue)configValue;
               // v.name must parse as a resource location, and the sound is built directly rather
               // than looked up.
               effects.add(new PlaySoundConsumeEffect(Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(v.name)))));
            }
         }
      }

      // Both the consumable and food components overwrite existing ones; eatingTime is the first
      // Consumable argument, and the effects keep list order.
      stack.set(DataComponents.CONSUMABLE, new Consumable(eatingTime, animation, sound, eatingFinishedSound, effects));
      FoodProperties foodProps = new FoodProperties(foodLevel, saturation, canEatAlways);
      stack.set(DataComponents.FOOD, foodProps);
      item.setItemMeta(CraftItemStack.asCraftMirror(stack).getItemMeta());
   }

   @Override
   public boolean hasCustomModel(ItemStack item) {
      // True whenever the native copy has a CONSUMABLE component, which setCustomItemData sets.
      return CraftItemStack.asNMSCopy(item).has(DataComponents.CONSUMABLE);
   }

   @Override
   public void setEquipmentData(ItemStack item, EquipmentSlot equipmentSlot, @Nullable NamespacedKey model, @Nullable String nameSound, @Nullable NamespacedKey cameraOverlay, @Nullable List<EntityType> allowedEntities, @Nullable Boolean dispensable, @Nullable Boolean swappable, @Nullable Boolean damageOnHurt, @Nullable Boolean canBePutInBundle) {
      net.minecraft.world.entity.EquipmentSlot slot = CraftEquipmentSlot.getNMS(equipmentSlot);
      Holder<SoundEvent> equipHolder = null;
      if (nameSound != null) {
         ResourceLocation soundName = ResourceLocation.parse(nameSound);
         equipHolder = Holder.direct(SoundEvent.createVariableRangeEvent(soundName));
      }

      // Each option goes into the builder from Equippable.a(slot) only when its argument is
      // non-null, so a null keeps the builder's own setting.
      Equippable.a equip = Equippable.a(slot);
      if (equipHolder != null) {
         equip.a(equipHolder);
      }

      if (model != null) {
         // The model key is created in EquipmentAssets.a from the converted namespaced key.
         equip.a(ResourceKey.create(EquipmentAssets.a, CraftNamespacedKey.toMinecraft(model)));
      }

      if (cameraOverlay != null) {
         equip.a(CraftNamespacedKey.toMinecraft(cameraOverlay));
      }

      if (allowedEntities != null && !allowedEntities.isEmpty()) {
         // Null entity types are filtered out, and a null or empty list sets nothing.
         equip.a(HolderSet.direct((List)allowedEntities.stream().filter(Objects::nonNull).map(CraftEntityType::bukkitToMinecraftHolder).toList()));
      }

      if (dispensable != null) {
         equip.a((boolean)dispensable);
      }

      if (swappable != null) {
         equip.b((boolean)swappable);
      }

      if (damageOnHurt != null) {
         equip.c(damageOnHurt);
      }

      // The copy is taken only after the builder is configured, and the built component replaces
      // any existing EQUIPPABLE.
      net.minecraft.world.item.ItemStack finalItem = CraftItemStack.asNMSCopy(item);
      Equippable equippable = equip.a();
      finalItem.set(DataComponents.EQUIPPABLE, equippable);
      // Only an explicit true writes GLIDER; false or null leaves the item's GLIDER state as it
      // was.
      if (canBePutInBundle != null && canBePutInBundle) {
         finalItem.set(DataComponents.GLIDER, Unit.INSTANCE);
      }

      item.setItemMeta(CraftItemStack.asCraftMirror(finalItem).getItemMeta());
   }

   @Override
   public void setItemKey(ItemStack item, @Nullable NamespacedKey itemDefinition) {
      net.minecraft.world.item.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
      // A non-null key sets ITEM_MODEL; a null one calls d on ITEM_MODEL instead.
      if (itemDefinition != null) {
         nmsItem.set(DataComponents.ITEM_MODEL, CraftNamespacedKey.toMinecraft(itemDefinition));
      } else {
         nmsItem.d(DataComponents.ITEM_MODEL);
      }

      item.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());
   }

   @Override
   public void clearCustomData(ItemStack item) {
      net.minecraft.world.item.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
      // In both branches the component ends up present with its tooltip flag off; an item without
      // modifiers gets EMPTY with the flag off.
      ItemAttributeModifiers attributeModifiers = (ItemAttributeModifiers)nmsItem.get(DataComponents.ATTRIBUTE_MODIFIERS);
      if (attributeModifiers != null) {
         nmsItem.set(DataComponents.ATTRIBUTE_MODIFIERS, attributeModifiers.withTooltip(false));
      } else {
         nmsItem.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY.withTooltip(false));
      }

      item.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());
   }

   @Override
   public void setFontKey(ItemStack item, @Nullable NamespacedKey font) {
      net.minecraft.world.item.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
      if (font != null) {
         CraftNamespacedKey.toMinecraft(font);
         // The song key is parsed from font.asString(), so "ns:song" becomes a JUKEBOX_SONG key;
         // the second argument is true.
         JukeboxPlayable jukeboxPlayable = new JukeboxPlayable(new EitherHolder(ResourceKey.create(Registries.JUKEBOX_SONG, ResourceLocation.parse(font.asString()))), true);
         nmsItem.set(DataComponents.JUKEBOX_PLAYABLE, jukeboxPlayable);
      } else {
         // A null font calls d on JUKEBOX_PLAYABLE.
         nmsItem.d(DataComponents.JUKEBOX_PLAYABLE);
      }

      item.setItemMeta(CraftItemStack.asCraftMirror(nmsItem).getItemMeta());
   }

   @Override
   public boolean isSimilarItem(ItemStack toItemStack, ItemStack fromItemStack) {
      // Both sides are native copies, so clearVanillaComponents below changes neither argument.
      net.minecraft.world.item.ItemStack toNms = CraftItemStack.asNMSCopy(toItemStack);
      net.minecraft.world.item.ItemStack fromNms = CraftItemStack.asNMSCopy(fromItemStack);
      // Items without "itemsadder" custom data on either side are never similar.
      if (hasItemsAdderData(toNms) && hasItemsAdderData(fromNms)) {
         clearVanillaComponents(toNms);
         clearVanillaComponents(fromNms);
         CustomData customData = (CustomData)toNms.get(DataComponents.CUSTOM_DATA);
         CustomData customData2 = (CustomData)fromNms.get(DataComponents.CUSTOM_DATA);
         if (customData == null && customData2 == null) {
            return true;
         } else if (customData != null && customData2 != null) {
            // Whole component patches are compared, so custom data and every component left after
            // clearVanillaComponents must match exactly.
            return toNms.getComponentsPatch().equals(fromNms.getComponentsPatch());
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   @Override
   public void setItemModel(ItemStack item, String modelName) {
      ItemMeta im = item.getItemMeta();
      im.setItemModel(NamespacedKey.fromString(modelName));
      item.setItemMeta(im);
   }

   @Override
   public void setColor(ItemStack item, Color color) {
      ItemMeta meta = item.getItemMeta();
      CustomModelDataComponent component = meta.getCustomModelDataComponent();
      // The colors list is replaced by this single color, while the component's other values stay.
      component.setColors(List.of(color));
      meta.setCustomModelDataComponent(component);
      item.setItemMeta(meta);
   }

   /**
    * Calls d with each of eight component types on the stack passed in, changing it in place; in
    * this class it is called only from isSimilarItem, on copies.
    */
   private static void clearVanillaComponents(net.minecraft.world.item.ItemStack nmsItem) {
      nmsItem.d(DataComponents.CUSTOM_NAME);
      nmsItem.d(DataComponents.ITEM_NAME);
      nmsItem.d(DataComponents.RARITY);
      nmsItem.d(DataComponents.DAMAGE);
      nmsItem.d(DataComponents.MAP_DECORATIONS);
      nmsItem.d(DataComponents.CAN_PLACE_ON);
      nmsItem.d(DataComponents.INTANGIBLE_PROJECTILE);
      nmsItem.d(DataComponents.WRITABLE_BOOK_CONTENT);
   }
}
