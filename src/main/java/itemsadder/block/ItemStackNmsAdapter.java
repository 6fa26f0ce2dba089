/*
 * Reads and writes item data components by turning Bukkit item stacks into the server's internal
 * stacks and back. Most setters copy the Bukkit stack with asNMSCopy, change components on that
 * copy, then write the copy's item meta back onto the caller's stack; the caller's object changes
 * only through that final setItemMeta call. copyData instead works on the live internal stack
 * returned by unwrapHandle, which reads the handle field directly or by reflection. The comparison
 * helpers look at the "itemsadder" compound stored inside the custom data component.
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
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.component.UseCooldown;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.ClearAllStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.item.consume_effects.PlaySoundConsumeEffect;
import net.minecraft.world.item.consume_effects.RemoveStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.TeleportRandomlyConsumeEffect;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.item.equipment.trim.ArmorTrim;

import org.apache.commons.lang.reflect.FieldUtils;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.v1_21_R2.CraftEquipmentSlot;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R2.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_21_R2.potion.CraftPotionEffectType;
import org.bukkit.craftbukkit.v1_21_R2.util.CraftMagicNumbers;
import org.bukkit.craftbukkit.v1_21_R2.util.CraftNamespacedKey;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemStackNmsAdapter implements NbtItemAdapter {

	/**
	 * Looked up once when the class loads, with forced access, so the field is found even when it
	 * isn't public.
	 */
	public static final Field handleField = FieldUtils.getField(CraftItemStack.class, "handle", true);
	/**
	 * Cached so unwrapHandle can read the field directly when it is public and skip reflection on
	 * every call.
	 */
	private static final boolean handlePublic = Modifier.isPublic(handleField.getModifiers());

	/**
	 * Returns the live internal stack behind the Craft stack, not a copy, so changes to it show on
	 * that Craft stack. If reflection fails it prints the error and returns null, so callers must
	 * check the result, as copyData does.
	 */
	public static ItemStack unwrapHandle(CraftItemStack craft) {
		if (handlePublic) {
			return craft.handle;
		}
		try {
			return (ItemStack) handleField.get(craft);
		} catch (IllegalAccessException e) {
			new RuntimeException("Error reading handle field of CraftItemStack.", e).printStackTrace();
			return null;
		}
	}

	/**
	 * Resends an open-screen packet for the menu the player already has open, with the same menu
	 * type and the new title converted to an internal component. The client redraws the title
	 * without the server reopening the menu. updateInventory runs after the send so the contents
	 * are pushed again into the screen the packet opened.
	 */
	@Override
	public void updateInventoryTitle(org.bukkit.entity.Player player, Component title) {
		ServerPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
		ClientboundOpenScreenPacket clientboundOpenScreenPacket = new ClientboundOpenScreenPacket(
				nmsPlayer.containerMenu.l,
				nmsPlayer.containerMenu.getType(),
				(net.minecraft.network.chat.Component) AdventureComponents.toNms(title)
		);
		nmsPlayer.f.send(clientboundOpenScreenPacket);
		player.updateInventory();
	}

	/**
	 * Reads the same field of the open container menu that updateInventoryTitle puts into its
	 * packet.
	 */
	@Override
	public int getHeldSlot(org.bukkit.entity.Player player) {
		ServerPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
		return nmsPlayer.containerMenu.l;
	}

	@Override
	public String getMaterialId(Material material) {
		return CraftMagicNumbers.getItem(material).l();
	}

	/**
	 * True only when custom data is present and has a top-level "itemsadder" key; isSimilarItem
	 * uses it as a gate.
	 */
	public static boolean hasItemsAdderData(ItemStack itemStack) {
		CustomData data = itemStack.get(DataComponents.CUSTOM_DATA);
		return data != null && data.contains("itemsadder");
	}

	/**
	 * Builds a profile with no name, a fresh random UUID and one "textures" property holding the
	 * given string. Because the UUID is new on every call, two items given the same string still
	 * end up with different profiles.
	 */
	@Override
	public void setCustomId(org.bukkit.inventory.ItemStack item, String base64) {
		ItemStack nms = CraftItemStack.asNMSCopy(item);

		PropertyMap propertyMap = new PropertyMap();
		propertyMap.put("textures", new Property("textures", base64, null));

		nms.set(DataComponents.ag, new ResolvableProfile(Optional.empty(), Optional.of(UUID.randomUUID()), propertyMap));
		item.setItemMeta(CraftItemStack.asCraftMirror(nms).getItemMeta());
	}
	/**
	 * Computed once at class load from the attribute set built by Player.fX(). getAttackSpeedFor
	 * adds modifier amounts to it.
	 */
	static double attackSpeed = Player.fX().build().getBaseValue(Attributes.ATTACK_SPEED);

	/**
	 * Delegates with the fixed modifier id Item.h.
	 */
	@Override
	public Double getAttributeValue(org.bukkit.inventory.ItemStack itemStack) {
		return getAttackSpeedFor(itemStack, Item.h);
	}


	/**
	 * Scans the attribute modifiers component and returns attackSpeed plus the amount of the first
	 * modifier whose id equals toFind. Only the id is compared, not which attribute the modifier
	 * targets. For example, a base of 4.0 and a matching amount of -2.4 give 1.6. Returns null
	 * when there is no component or no modifier matches.
	 */
	public Double getAttackSpeedFor(org.bukkit.inventory.ItemStack item, ResourceLocation toFind) {
		ItemAttributeModifiers itemAttributeModifiers = CraftItemStack.asNMSCopy(item).h().g().get(DataComponents.ATTRIBUTE_MODIFIERS);
		if (itemAttributeModifiers != null) {
			for (ItemAttributeModifiers.Entry entry : itemAttributeModifiers.modifiers()) {
				if (!entry.modifier().id().equals(toFind)) continue;
				return attackSpeed + entry.modifier().amount();
			}
		}
		return null;
	}

	/**
	 * Accepts SNBT in two layouts. Text with a "components" key is taken as already in component
	 * form: id and lowercase "count" are added and it is merged directly. Any other text is taken
	 * as the older layout: bare tags are wrapped in "tag", id and capitalised "Count" are added,
	 * and the result is upgraded through the data fixer before merging. Each branch ends with save
	 * so the merge reaches the item.
	 */
	@Override
	public void setNbtString(NItem nms, String values) {
		// The target's own registry id, such as "minecraft:diamond_sword", is written into the
		// compound. The parsed text therefore can't change the item type, and the amount is taken
		// from the target too.
		final String id = CraftMagicNumbers.getItem(nms.getItem().getType()).builtInRegistryHolder().key().location().toString();

		CompoundTag compound = TagParser.parseTag(values);

		if (compound.contains("components")) {
			compound.putString("id", id);
			compound.putInt("count", nms.getItem().getAmount());
			nms.merge(new NCompound(compound).toBukkitItem());
			nms.save();
			return;
		}

		// If "tag" is already present, other top-level keys stay next to it and are not moved
		// inside.
		if (!compound.contains("tag")) {
			CompoundTag inner = new CompoundTag();
			// Iterating a snapshot of the keys lets each key be removed from compound inside the
			// loop. For example, {display:{...}} becomes {tag:{display:{...}}}.
			for (String key : new ArrayList<>(compound.getAllKeys())) {
				// Copy all tags to inner nbt
				inner.put(key, compound.get(key));
				compound.remove(key);
			}
			compound.put("tag", inner);
		}
		compound.putString("id", id);
		compound.putInt("Count", nms.getItem().getAmount());

		// Update itemstack
		Dynamic item = DataFixers.getDataFixer().update(References.ITEM_STACK, new Dynamic<>(NbtOps.INSTANCE, compound), 3692, 3816);
		ItemDataPatch componentPatch = (ItemDataPatch) ItemDataPatch.fromDynamic(item).get();
		// The patch is adjusted against the upgraded dynamic before being turned back into NBT for
		// the merge.
		ItemDataPatchFixer.fix(componentPatch, item);

		Dynamic patched = componentPatch.toDynamic();

		nms.merge(new NCompound(patched.getValue()).toBukkitItem());
		nms.save();
	}

	/**
	 * Works on a copy: damage is reset to 0, and the attribute modifiers, dye colour, unbreakable
	 * and can-break components are replaced by versions with their tooltip flag turned off. The
	 * trim gets the result of its a(false), and rarity is set to null. The components are read
	 * from the copy before any of these changes. The result is written into the given stack's meta
	 * and that same object is returned, not a new stack.
	 */
	@Override
	public org.bukkit.inventory.ItemStack copyItem(org.bukkit.inventory.ItemStack itemStack) {
		ItemStack copy = CraftItemStack.asNMSCopy(itemStack);
		copy.setDamageValue(0);

		DataComponentMap components = copy.getComponents();
		ItemAttributeModifiers customModelData = components.get(DataComponents.ATTRIBUTE_MODIFIERS);
		if (customModelData != null) {
			copy.set(DataComponents.ATTRIBUTE_MODIFIERS, customModelData.withTooltip(false));
		}

		DyedItemColor writtenBookContent = components.get(DataComponents.DYED_COLOR);
		if (writtenBookContent != null) {
			copy.set(DataComponents.DYED_COLOR, writtenBookContent.withTooltip(false));
		}

		ArmorTrim firework = components.get(DataComponents.TRIM);
		if (firework != null) {
			copy.set(DataComponents.TRIM, firework.a(false));
		}

		Unbreakable unbreakable = components.get(DataComponents.UNBREAKABLE);
		if (unbreakable != null) {
			copy.set(DataComponents.UNBREAKABLE, unbreakable.withTooltip(false));
		}

		AdventureModePredicate attributeModifiers = components.get(DataComponents.CAN_BREAK);
		if (attributeModifiers != null) {
			copy.set(DataComponents.CAN_BREAK, attributeModifiers.withTooltip(false));
		}

		copy.set(DataComponents.RARITY, null);

		itemStack.setItemMeta(CraftItemStack.asCraftMirror(copy).getItemMeta());
		return itemStack;
	}

	@Override
	public void copyData(@NotNull org.bukkit.inventory.ItemStack from, @NotNull org.bukkit.inventory.ItemStack to) {

		// A stack that isn't a Craft stack is replaced by a Craft copy so it has a handle. For
		// such a to stack, changes land on the copy, which is why the result is written back
		// through setItemMeta at the end.
		CraftItemStack toCraft = !(to instanceof CraftItemStack) ? CraftItemStack.asCraftCopy(to) : (CraftItemStack) to;
		CraftItemStack fromCraft = !(from instanceof CraftItemStack) ? CraftItemStack.asCraftCopy(from) : (CraftItemStack) from;

		ItemStack toNms = ItemStackNmsAdapter.unwrapHandle(toCraft);
		ItemStack fromNms = ItemStackNmsAdapter.unwrapHandle(fromCraft);

		if (toNms == null) {
			throw new NullPointerException("ItemStack toNms is null.");
		}

		if (fromNms == null) {
			throw new NullPointerException("ItemStack fromNms is null.");
		}

		// If from has no custom data, nothing is merged, but to's meta is still rewritten from its
		// handle.
		if (fromNms.has(DataComponents.CUSTOM_DATA)) {
			CustomData toCustomData = toNms.get(DataComponents.CUSTOM_DATA);
			// Empty custom data is created and set first so there is a tag to merge into.
			if (toCustomData == null) {
				toCustomData = CustomData.of(new CompoundTag());
				toNms.set(DataComponents.CUSTOM_DATA, toCustomData);
			}
			// getUnsafe gives the component's own tag, so merging into it changes the custom data
			// already set on toNms without another set call.
			CompoundTag toRawTag = toCustomData.getUnsafe();
			CustomData fromCustomData = fromNms.get(DataComponents.CUSTOM_DATA);
			CompoundTag fromRawTag = fromCustomData.getUnsafe();
			// Keys from from override the same keys in to; keys only in to are kept.
			toRawTag.merge(fromRawTag);
		}

		to.setItemMeta(CraftItemStack.asCraftMirror(toNms).getItemMeta());

	}

	/**
	 * True when neither stack has custom data and false when only one has it. When both have an
	 * "itemsadder" compound, they must match on both "id" and "namespace". Anything else,
	 * including custom data with no such compound, gives false.
	 */
	public static boolean sameItemsAdderId(ItemStack first, ItemStack second) {
		CustomData firstData = first.get(DataComponents.CUSTOM_DATA);
		CustomData secondData = second.get(DataComponents.CUSTOM_DATA);
		if (firstData == null && secondData == null) {
			return true;
		}
		if (firstData == null || secondData == null) {
			return false;
		}
		if (firstData.getUnsafe().get("itemsadder") instanceof CompoundTag firstTag
				&& secondData.getUnsafe().get("itemsadder") instanceof CompoundTag secondTag) {
			if (!firstTag.getString("id").equals(secondTag.getString("id"))) {
				return false;
			}
			return firstTag.getString("namespace").equals(secondTag.getString("namespace"));
		}
		return false;
	}


	@Override
	public void setUseCooldown(org.bukkit.inventory.ItemStack itemStack, float value, String key) {
		// A key without a colon is placed in the "itemsadder" namespace, e.g. "potion" becomes
		// "itemsadder:potion". A key that already has a namespace is kept. A null key means no
		// cooldown group.
		if (key != null && !key.contains(":")) {
			key = "itemsadder:" + key;
		}
		// Parsing happens before the item is copied, so a key that parse rejects throws before any
		// change is made.
		Optional<ResourceLocation> cooldownGroup = key == null ? Optional.empty() : Optional.of(ResourceLocation.parse(key));
		ItemStack stack = CraftItemStack.asNMSCopy(itemStack);
		stack.set(DataComponents.USE_COOLDOWN, new UseCooldown(value, cooldownGroup));
		itemStack.setItemMeta(CraftItemStack.asCraftMirror(stack).getItemMeta());
	}

	/**
	 * Replaces both the consumable and the food component on the item in one meta write. A null
	 * sound falls back to SoundEvents.kx, and a null hasParticles becomes true. effects is a raw
	 * list cast to ConsumeEffectConfig; each recognised config type becomes one consume effect in
	 * the same order, and unrecognised types are skipped.
	 */
	@Override
	public void setCustomItemData(org.bukkit.inventory.ItemStack item, int nutrition, float saturation, boolean alwaysEdible, int eatSeconds, @Nullable String animation, @Nullable String soundEvent, @Nullable Boolean hasParticles, @Nullable List effects) {
		ItemStack itemStack = CraftItemStack.asNMSCopy(item);
		Holder<SoundEvent> sound;
		if (soundEvent != null) {
			sound = Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(soundEvent)));
		} else {
			sound = SoundEvents.kx;
		}

		// Kept as the default when animation is null or no constant's c() equals the given string;
		// the first match wins.
		ItemUseAnimation finalAnimation = ItemUseAnimation.b;

		if (animation != null) {
			for (ItemUseAnimation value : ItemUseAnimation.values()) {
				if (value.c().equals(animation)) {
					finalAnimation = value;
					break;
				}
			}
		}

		if (hasParticles == null) {
			hasParticles = true;
		}

		List<ConsumeEffect> finalEffects = new ArrayList<>();

		if (effects != null) {
			for (final ConsumeEffectConfig effect : (List<ConsumeEffectConfig>) effects) {
				if (effect instanceof ApplyEffectsConsumeEffectConfig) {
					ApplyEffectsConsumeEffectConfig customConfigConsumeEffect = (ApplyEffectsConsumeEffectConfig) effect;
					// Each entry becomes an effect instance with its duration, amplifier and
					// ambient, visible and icon flags. The whole list shares the config's ratio as
					// the probability passed to the effect.
					List<MobEffectInstance> effectInstances = customConfigConsumeEffect.entries.stream().map(entry -> {
						return new MobEffectInstance(CraftPotionEffectType.bukkitToMinecraftHolder(entry.getType()), entry.getDuration(), entry.getAmplifier(), entry.isAmbient(), entry.isVisible(), entry.hasIcon());
					}).toList();
					finalEffects.add(new ApplyStatusEffectsConsumeEffect(effectInstances, customConfigConsumeEffect.ratio));
					continue;
				}
				if (effect instanceof RemoveEffectsConsumeEffectConfig) {
					RemoveEffectsConsumeEffectConfig removeEffectsConfigConsumeEffect = (RemoveEffectsConsumeEffectConfig) effect;
					List<Holder<MobEffect>> effectInstances = (List) removeEffectsConfigConsumeEffect.keys.stream().map(CraftPotionEffectType::bukkitToMinecraftHolder).collect(Collectors.toList());
					finalEffects.add(new RemoveStatusEffectsConsumeEffect(HolderSet.direct(effectInstances)));
					continue;
				}
				if (effect instanceof TeleportRandomlyConsumeEffectConfig) {
					TeleportRandomlyConsumeEffectConfig teleportRandomlyConfigConsumeEffect = (TeleportRandomlyConsumeEffectConfig) effect;
					// The config's amount is passed as the teleport diameter.
					final float diameter = teleportRandomlyConfigConsumeEffect.amount;
					finalEffects.add(new TeleportRandomlyConsumeEffect(diameter));
					continue;
				}
				if (effect instanceof ClearAllEffectsConsumeEffectConfig) {
					finalEffects.add(new ClearAllStatusEffectsConsumeEffect());
					continue;
				}
				if (effect instanceof PlaySoundConsumeEffectConfig) {
					PlaySoundConsumeEffectConfig playSoundConfigConsumeEffect = (PlaySoundConsumeEffectConfig) effect;
					finalEffects.add(new PlaySoundConsumeEffect(Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(playSoundConfigConsumeEffect.name)))));
				}
			}
		}


		// eatSeconds is passed as the consume time, alongside the chosen animation, sound,
		// particle flag and effect list.
		itemStack.set(DataComponents.CONSUMABLE, new Consumable(
				eatSeconds,
				finalAnimation,
				sound,
				hasParticles,
				finalEffects
		));

		itemStack.set(DataComponents.FOOD, new FoodProperties(
				nutrition,
				saturation,
				alwaysEdible
		));

		item.setItemMeta(CraftItemStack.asCraftMirror(itemStack).getItemMeta());
	}

	/**
	 * True when the item has a consumable component, such as the one setCustomItemData writes.
	 */
	@Override
	public boolean hasCustomModel(org.bukkit.inventory.ItemStack item) {
		ItemStack itemStack = CraftItemStack.asNMSCopy(item);
		return itemStack.has(DataComponents.CONSUMABLE);
	}

	/**
	 * Each non-null option is passed to the matching call on the object from
	 * Equippable.a(nmsSlot), and its a() result becomes the equippable component; a null option
	 * leaves that call out. An empty or null allowedEntities list adds no entity restriction, and
	 * null entries are filtered out before conversion. The new component replaces any existing
	 * one.
	 */
	@Override
	public void setEquipmentData(org.bukkit.inventory.ItemStack item, EquipmentSlot slot, @Nullable NamespacedKey assetId, @Nullable String equipSound, @Nullable NamespacedKey cameraOverlay, @Nullable List allowedEntities, @Nullable Boolean dispensable, @Nullable Boolean swappable, @Nullable Boolean damageOnHurt, @Nullable Boolean glider) {
		net.minecraft.world.entity.EquipmentSlot nmsSlot = CraftEquipmentSlot.getNMS(slot);
		Holder<SoundEvent> equipSoundEvent = null;
		if (equipSound != null) {
			equipSoundEvent = Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(equipSound)));
		}
		Equippable.a equippable = Equippable.a(nmsSlot);

		if (equipSoundEvent != null) {
			equippable.a(equipSoundEvent);
		}
		if (assetId != null) {
			equippable.a(CraftNamespacedKey.toMinecraft(assetId));
		}
		if (cameraOverlay != null) {
			equippable.b(CraftNamespacedKey.toMinecraft(cameraOverlay));
		}
		if (allowedEntities != null && !allowedEntities.isEmpty()) {
			equippable.a(HolderSet.direct(allowedEntities.stream().filter(Objects::nonNull).map(CraftEntityType::bukkitToMinecraftHolder).toList()));
		}
		if (dispensable != null) {
			equippable.a(dispensable.booleanValue());
		}
		if (swappable != null) {
			equippable.b(swappable.booleanValue());
		}
		if (damageOnHurt != null) {
			equippable.c(damageOnHurt);
		}

		ItemStack stack = CraftItemStack.asNMSCopy(item);

		stack.set(DataComponents.EQUIPPABLE, equippable.a());

		// Only adds the glider component; false or null leaves an existing glider in place.
		if (glider != null && glider) {
			stack.set(DataComponents.GLIDER, Unit.INSTANCE);
		}

		item.setItemMeta(CraftItemStack.asCraftMirror(stack).getItemMeta());
	}

	/**
	 * A null key removes the item model component; otherwise it is set to the converted key.
	 */
	@Override
	public void setItemKey(org.bukkit.inventory.ItemStack item, @Nullable NamespacedKey itemKey) {
		ItemStack itemStack = CraftItemStack.asNMSCopy(item);
		if (itemKey != null) {
			itemStack.set(DataComponents.ITEM_MODEL, CraftNamespacedKey.toMinecraft(itemKey));
		} else {
			itemStack.remove(DataComponents.ITEM_MODEL);
		}

		item.setItemMeta(CraftItemStack.asCraftMirror(itemStack).getItemMeta());
	}

	/**
	 * Existing attribute modifiers are kept but with their tooltip flag turned off. When there are
	 * none, an empty modifier list with the flag off is set, so the component is always present
	 * afterwards.
	 */
	@Override
	public void clearCustomData(org.bukkit.inventory.ItemStack item) {
		ItemStack itemStack = CraftItemStack.asNMSCopy(item);
		ItemAttributeModifiers customModelData = itemStack.get(DataComponents.ATTRIBUTE_MODIFIERS);

		if (customModelData != null) {
			itemStack.set(DataComponents.ATTRIBUTE_MODIFIERS, customModelData.withTooltip(false));
		} else {
			itemStack.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY.withTooltip(false));
		}

		item.setItemMeta(CraftItemStack.asCraftMirror(itemStack).getItemMeta());
	}

	/**
	 * With a key, sets a jukebox-playable component pointing at the song key parsed from
	 * fontKey.asString(), with its tooltip flag true. A null key removes the component.
	 */
	@Override
	public void setFontKey(org.bukkit.inventory.ItemStack item, @Nullable NamespacedKey fontKey) {
		ItemStack itemStack = CraftItemStack.asNMSCopy(item);

		if (fontKey != null) {
			ResourceLocation assetId = CraftNamespacedKey.toMinecraft(fontKey);
			JukeboxPlayable jukeboxPlayable = new JukeboxPlayable(new EitherHolder(ResourceKey.create(Registries.JUKEBOX_SONG, ResourceLocation.parse(fontKey.asString()))), true);
			itemStack.set(DataComponents.JUKEBOX_PLAYABLE, jukeboxPlayable);
		} else {
			itemStack.remove(DataComponents.JUKEBOX_PLAYABLE);
		}

		item.setItemMeta(CraftItemStack.asCraftMirror(itemStack).getItemMeta());
	}

	/**
	 * Both stacks must carry "itemsadder" custom data. The listed components are then stripped
	 * from both copies, which leaves the caller's stacks untouched, and the results of e() are
	 * compared. For example, two such items that differ only in custom name and damage count as
	 * similar.
	 */
	@Override
	public boolean isSimilarItem(org.bukkit.inventory.ItemStack item1, org.bukkit.inventory.ItemStack item2) {
		ItemStack first = CraftItemStack.asNMSCopy(item1);
		ItemStack second = CraftItemStack.asNMSCopy(item2);

		if (!hasItemsAdderData(first) || !hasItemsAdderData(second)) {
			return false;
		}

		stripVolatileComponents(first);
		stripVolatileComponents(second);

		CustomData firstData = first.get(DataComponents.CUSTOM_DATA);
		CustomData secondData = second.get(DataComponents.CUSTOM_DATA);

		//check if they are both null, else if one is contains a value it means they are not the same
		if (firstData == null && secondData == null) {
			return true;
		} else if (firstData == null || secondData == null) {
			return false;
		}

		return first.e().equals(second.e());
	}


	/**
	 * Goes through the Bukkit meta API instead of setting components on an internal copy.
	 */
	@Override
	public void setItemModel(org.bukkit.inventory.ItemStack item, String itemName) {
		ItemMeta itemMeta = item.getItemMeta();
		itemMeta.setItemModel(NamespacedKey.fromString(itemName));
		item.setItemMeta(itemMeta);
	}

	/**
	 * Removes names, rarity, damage and the other listed components so they don't affect
	 * isSimilarItem's comparison. It changes the stack it is given, so callers pass copies.
	 */
	private static void stripVolatileComponents(ItemStack stack) {
		stack.remove(DataComponents.CUSTOM_NAME);
		stack.remove(DataComponents.ITEM_NAME);
		stack.remove(DataComponents.RARITY);
		stack.remove(DataComponents.DAMAGE);
		stack.remove(DataComponents.MAP_DECORATIONS);
		stack.remove(DataComponents.CAN_PLACE_ON);
		stack.remove(DataComponents.INTANGIBLE_PROJECTILE);
		stack.remove(DataComponents.WRITABLE_BOOK_CONTENT);
	}


}
