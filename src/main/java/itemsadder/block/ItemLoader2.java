/*
 * Reads every item config file held by the registry and turns each enabled, non-template entry
 * into a registered CustomItem. A first pass collects the enabled template sections by
 * "namespace:key". A second pass merges a template into any entry that names it with variant_of,
 * picks a CustomItem subclass from the material and properties, applies the optional settings, and
 * indexes the item into the registry's lookup maps. The second pass also registers the file's
 * liquids. linkItems must run after loadItems: it loads behaviours and events and resolves break
 * particles and crop drops from the item IDs that loadItems stored in seedResults.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.Version;

import com.google.common.collect.ImmutableMap;

import dev.lone.itemsadder.Core.OtherPlugins.ExecutableItems.ExecutableItemsHook;
import dev.lone.itemsadder.Core.OtherPlugins.enchants.AeWrapper;
import dev.lone.itemsadder.Core.OtherPlugins.mmoitems.MmoItemsHook;
import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.resourcepack.IdCacheManager;
import dev.lone.itemsadder.resourcepack.ResourcePackBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemLoader2 {

    private final ItemRegistry registry;
    /**
     * Maps a crop's namespaced ID to the ordered list of result item IDs read from its config, so
     * that linkItems can resolve them once every item is loaded; the values are List<String> even
     * though the map is raw.
     */
    HashMap seedResults;
    /**
     * Set at the end of loadItems to whether the world's biome datapack data already contains
     * every liquid in hudMap.
     */
    public boolean liquidsSent;

    public ItemLoader2(ItemRegistry registry) {
        this.seedResults = new HashMap();
        this.liquidsSent = false;
        this.registry = registry;
    }

    /**
     * Builds all items in two passes over the same files, so a variant can name a template
     * declared later in its own file or in another file. Registry maps are filled as each item
     * finishes, and injected modifiers run only after every file is done.
     */
    public void loadItems() {
        // Keys have the form "namespace:itemKey", the same form that NamespacedId.normalize
        // produces for variant_of lookups.
        Map<String, ConfigSection> templates = new HashMap<>();

        for (ConfigFile itemFile : this.registry.getItemValues()) {
            String namespace = itemFile.getString("info.namespace");
            List<String> items = itemFile.getKeysAt("items");
            // A file without an "items" section adds no templates.
            if (items == null) {
                continue;
            }

            for (String itemKey : items) {
                ConfigSection itemSection = itemFile.getSectionWrapper("items." + itemKey);

                // The key comes from getKeysAt("items"), so its section is expected to exist; the
                // assert only checks this when assertions are enabled.
                assert itemSection != null;
                if (!itemSection.getBooleanOr("enabled", true)) continue;
                // Disabled templates are never stored, so any variant that points at one fails
                // later with the unknown-template error and is skipped.
                if (!itemSection.getBooleanOr("template", false)) continue;
                templates.put(namespace + ":" + itemKey, itemSection);
            }
        }

        for (ConfigFile itemFile : this.registry.getItemValues()) {
            String namespace = itemFile.getString("info.namespace");
            // Every file's namespace is added to blockedKeys, including files that declare no
            // items.
            this.registry.blockedKeys.add(namespace);
            List<String> itemsKeys = itemFile.getKeysAt("items");
            if (itemsKeys == null) {
                if (Main.configFile.getBoolean("debug.items.log-items-loading"))
                    PluginLogger.log(String.valueOf(ChatColor.YELLOW) + "    No item found in file " + itemFile.getFileName());
                continue;
            }
            ItemRegistry.loadingBossBar.setTitle("Items '" + namespace + "'...");
            // Becomes true when any legacy armor conversion in this file asks for a rewrite; the
            // file is then saved once, after all its items are processed.
            boolean shouldSave = false;
            for (String itemKey : itemsKeys) {
                ConfigSection itemSection = itemFile.getSectionWrapper("items." + itemKey);
                assert itemSection != null;
                if (!itemSection.getBooleanOr("enabled", true)) {
                    if (Main.configFile.getBoolean("debug.items.log-items-loading-disabled"))
                        PluginLogger.log("    Ignored disabled item: " + itemKey + ", namespace: " + namespace);
                    continue;
                }
                // Templates are not built as items; they only act as sources for variants.
                if (itemSection.getBooleanOr("template", false)) continue;
                if (Main.configFile.getBoolean("debug.items.log-items-loading"))
                    PluginLogger.log("    Loading item: " + itemKey);

                String variantOf = itemSection.getStringOr("variant_of", null);
                if (variantOf != null) {
                    // The reference is normalized against this file's namespace before the lookup,
                    // so that it matches the "namespace:key" form of the template map keys.
                    String variantOfNamespacedID = NamespacedId.normalize(variantOf, namespace);
                    ConfigSection templateSection = templates.get(variantOfNamespacedID);
                    if (templateSection != null) {
                        try {
                            // Both sections are copied, so the merge writes only to copies and
                            // never changes the template section that other variants also read.
                            YamlConfiguration templateYaml = YamlConfigCopier.copy(templateSection);
                            YamlConfiguration itemYaml = YamlConfigCopier.copy(itemSection);
                            // Copy every template value the item doesn't set itself
                            templateYaml.getValues(true).forEach((key, value) -> {
                                // getValues(true) lists section keys as well as leaves, so an item
                                // key that the item already has keeps its own value. For example,
                                // if the template has graphics.texture and the item has
                                // graphics.model, the merged item ends up with both.
                                if (itemYaml.contains(key)) return;
                                itemYaml.set(key, value);
                            });
                            // The template's own "template: true" was copied in by the merge, so
                            // it is cleared here; otherwise the merged config would claim to be a
                            // template.
                            itemYaml.set("template", null);
                            // This resolves the mixed case from the merge. If the item brings its
                            // own model and the template brought a texture, the inherited texture
                            // keys are dropped. The next block does the reverse for an inherited
                            // model when the item brings a texture.
                            if ((templateYaml.contains("graphics.texture") || templateYaml.contains("graphics.textures")) && (itemYaml.contains("graphics.model") || itemYaml.contains("graphics.models"))) {
                                itemYaml.set("graphics.texture", null);
                                itemYaml.set("graphics.textures", null);
                            }
                            if ((templateYaml.contains("graphics.model") || templateYaml.contains("graphics.models")) && (itemYaml.contains("graphics.texture") || itemYaml.contains("graphics.textures"))) {
                                itemYaml.set("graphics.model", null);
                                itemYaml.set("graphics.models", null);
                            }
                            // From here on every read for this item sees the merged config, not
                            // the original section.
                            itemSection = new ConfigSection(itemYaml);
                        } catch (InvalidConfigurationException e) {
                            // A copy failure is rethrown unchecked, which aborts the whole
                            // loadItems call rather than skipping this one item.
                            throw new RuntimeException(e);
                        }
                    } else {
                        PluginLogger.error("[Items] '" + namespace + ":" + itemKey + "'. Error: Unknown template '" + variantOfNamespacedID + "'. File: " + itemFile.getRelativePath());
                        continue;
                    }
                }

                if (!ResourcePackBuilder.hasValidPathChars(itemKey)) {
                    PluginLogger.error("[Items] Non [a-z0-9_.-] character in custom item name '" + namespace + ":" + itemKey + "' in yml file: " + itemFile.getRelativePath());
                    ResourcePackBuilder.logAllowedCharacters();
                    continue;
                }
                // Counts how many model sources are set. For example, an item with both "resource"
                // and "graphics" counts 2, is logged as an error and is skipped. An item with none
                // counts 0 and is allowed.
                int validCustomModelSources = 0;
                validCustomModelSources += itemSection.contains("resource") ? 1 : 0;
                validCustomModelSources += itemSection.contains("graphics") ? 1 : 0;
                validCustomModelSources += itemSection.contains("item_model") ? 1 : 0;

                if (validCustomModelSources > 1) {
                    PluginLogger.error("[Items] '" + namespace + ":" + itemKey + "'. Error: 'resource', 'graphics' and 'item_model' properties are mutually exclusive. Please use only one of them. File: " + itemFile.getRelativePath());
                    continue;
                }
                // resource.material takes precedence over material; both may be null, in which
                // case PAPER is used further down.
                Material material = itemSection.getMaterialOr("resource.material", itemSection.getMaterial("material"));
                // The display name falls back from "name" to "display_name" and then to the raw
                // item key.
                String itemDisplayName = itemSection.getStringOr("name", itemSection.getStringOr("display_name", itemKey));
                Component component = registry.dictionary.toComponent(itemDisplayName);
                CustomItem customItem = null;

                // Legacy armor may build the item itself and replace the material. A null result
                // means it already failed, and the item is skipped.
                if (LegacyArmorFactory.hasLegacyArmor(itemSection)) {
                    ArmorResult result = LegacyArmorFactory.createLegacyArmor(material, itemSection, itemFile, namespace, itemKey);
                    if (result == null) {
                        continue;
                    }
                    customItem = result.getItem();
                    shouldSave = shouldSave || result.shouldSave();
                    material = result.getMaterial();
                }

                if (material == null) material = Material.PAPER;

                // This branch runs only when legacy armor did not build the item. Consumables and
                // tooltip_style are therefore applied only to items built here.
                if (customItem == null) {
                    if (!material.isItem()) {
                        PluginLogger.error("[Items] '" + namespace + ":" + itemKey + "' - Error: Material " + String.valueOf(ChatColor.AQUA) + material + String.valueOf(ChatColor.RED) + " is not an obtainable material. File: " + itemFile.getRelativePath());
                        continue;
                    }
                    // The subclass is chosen in this order: BOW, CROSSBOW, a placed block model, a
                    // seed with a crop_block, and otherwise a plain CustomItem. The arrow_damage
                    // value of -1.0 is the default used when the key is absent.
                    if (material == Material.BOW) {
                        customItem = new BowItem(itemFile, namespace, itemKey, material, itemSection.getBooleanOr("specific_properties.bow.glow_arrows", false), itemSection.getBooleanOr("specific_properties.bow.fire_arrows", false), itemSection.getDoubleOr("specific_properties.bow.arrow_damage", -1.0d));
                    } else if (material == Material.CROSSBOW) {
                        customItem = new CrossbowItem(itemFile, namespace, itemKey, material, itemSection.getBooleanOr("specific_properties.crossbow.glow_arrows", false), itemSection.getBooleanOr("specific_properties.crossbow.fire_arrows", false), itemSection.getDoubleOr("specific_properties.crossbow.arrow_damage", -1.0d), itemSection.getBooleanOr("specific_properties.crossbow.multishot", false), itemSection.getBooleanOr("specific_properties.crossbow.firework", false));
                    } else if (BlockItemLoader.hasPlacedModel(itemSection)) {
                        try {
                            customItem = BlockItemLoader.createBlockItem(itemSection, itemFile, namespace, itemKey, material);
                        } catch (IllegalStateException e) {
                            PluginLogger.error(e.getMessage());
                            continue;
                        }
                    } else if (itemSection.hasPath("specific_properties.seed.crop_block")) {
                        customItem = new CropBlock(itemFile, namespace, itemKey, material, itemSection.getMaterial("specific_properties.seed.crop_block"));
                        // Crops are also registered in furnitureByKey under their registry key.
                        this.registry.furnitureByKey.put(customItem.registryKey, (CropBlock) customItem);

                        // Each result adds one ItemDrop and one item ID at the same position.
                        // loadSeedResults relies on that pairing to attach stacks by index.
                        List<String> seedResultsList = new ArrayList<>();
                        List<String> seedResultKeys = itemSection.getKeysAt("specific_properties.seed.results");
                        if (seedResultKeys != null) for (String result : seedResultKeys) {
                            // Each result defaults to min 1, max 1, chance 100.0 and
                            // ignore_fortune false.
                            ItemDrop AICseedResult = new ItemDrop(itemSection.getIntOr("specific_properties.seed.results." + result + ".min_amount", 1), itemSection.getIntOr("specific_properties.seed.results." + result + ".max_amount", 1),
                                    itemSection.getFloatOr("specific_properties.seed.results." + result + ".chance", 100.0F),
                                    itemSection.getBooleanOr("specific_properties.seed.results." + result + ".ignore_fortune", false));
                            ((CropBlock) customItem).addDrop(AICseedResult);
                            seedResultsList.add(itemSection.getString("specific_properties.seed.results." + result + ".item"));
                        }
                        // Only the IDs are kept here, because the result items may not be loaded
                        // yet. linkItems turns them into stacks.
                        this.seedResults.put(customItem.getNamespacedID(), seedResultsList);
                    } else {
                        customItem = new CustomItem(itemFile, namespace, itemKey, material);
                    }
                    if (ConsumableLoader.hasConsumable(itemSection))
                        ConsumableLoader.applyConsumable(customItem, itemSection, itemFile, namespace, itemKey);
                    if (itemSection.hasPath("tooltip_style")) {
                        // Any failure below is logged and the item keeps loading without a tooltip
                        // style. Both the "<key>_background" and "<key>_frame" textures must be
                        // found before the style is set.
                        try {
                            if (!Version.isAtLeast(Version.v1_21_3))
                                throw new ItemLoadException("[Items] '" + namespace + ":" + itemKey + "'. Error: 'tooltip_style' is only available in 1.21.2+. File: " + itemFile.getRelativePath());
                            NamespacedKey namespacedKey = ConfigFile.parseNamespacedKey(itemSection.getString("tooltip_style"), namespace, false, invalid -> PluginLogger.error("[Items] '" + namespace + ":" + itemKey + "'. Error: Invalid 'tooltip_style' value '" + invalid + "'. File: " + itemFile.getRelativePath()));
                            if (namespacedKey != null) {
                                if (ItemRegistry.findResourceFile(ItemRegistry.getTexturePath(null, namespacedKey + "_background")) == null)
                                    throw new ItemLoadException("Can't find background '" + namespacedKey + "' texture file for item '" + customItem.getNamespacedID() + "'. File: " + itemFile.getRelativePath());
                                if (ItemRegistry.findResourceFile(ItemRegistry.getTexturePath(null, namespacedKey + "_frame")) == null)
                                    throw new ItemLoadException("Can't find frame '" + namespacedKey + "' texture file for item '" + customItem.getNamespacedID() + "'. File: " + itemFile.getRelativePath());

                                customItem.setTooltipStyle(namespacedKey);
                                // The style key is also recorded in the registry's equipment list.
                                ItemRegistry.getInstance().getEquipmentList().add(namespacedKey);
                            }
                        } catch (ItemLoadException e) {
                            PluginLogger.error(e.getMessage());
                        }
                    }
                }

                // An IllegalArgumentException from equipment loading is logged, and the item still
                // loads.
                if (EquipmentLoader.hasEquipment(itemSection)) {
                    try {
                        EquipmentLoader.loadEquipment(customItem, itemSection, itemFile, namespace, itemKey);
                    } catch (IllegalArgumentException e) {
                        PluginLogger.error("[Items] '" + namespace + ":" + itemKey + "'. " + e.getMessage());
                    }
                }
                if (itemSection.hasPath("jukebox_disc")) {
                    // On servers older than 1.21.1 the whole item is skipped, not only the disc
                    // setting. An invalid song key is logged and leaves the item without a song.
                    if (!Version.isAtLeast(Version.v1_21_1)) {
                        PluginLogger.error("[Items] '" + namespace + ":" + itemKey + "'. Error: 'jukebox_playable' is only available in 1.21.1+. File: " + itemFile.getRelativePath());
                        continue;
                    }
                    NamespacedKey key = ConfigFile.parseNamespacedKey(itemSection.getString("jukebox_disc.song"), namespace, false, invalid -> PluginLogger.error("[Items] '" + namespace + ":" + itemKey + "'. Error: Invalid 'jukebox_disc.song' value '" + invalid + "'. File: " + itemFile.getRelativePath()));
                    if (key != null) {
                        customItem.setJukeboxSong(key);
                    }
                }

                // Stores the possibly merged section on the item; linkItems later reads it back
                // through config and getConfig.
                customItem.setConfig(itemSection);
                customItem.applyDisplayName(component);
                customItem.applyItemName(component);
                if (ItemNbtLoader.hasComponentsNbtFile(itemSection)) {
                    ItemNbtLoader.applyNbt(customItem, itemSection, itemFile);
                }

                // When durability settings exist but fail to apply, the item is skipped. The same
                // happens when ItemLoader.loadItem returns false.
                if (DurabilityLoader.hasDurability(itemSection) && !DurabilityLoader.applyDurability(customItem, itemSection, itemFile, namespace, itemKey)) {
                    continue;
                }
                if (!ItemLoader.loadItem(customItem, itemSection, itemFile, namespace, itemKey)) {
                    continue;
                }
                if (PotionMetaApplier.isPotion(customItem)) {
                    PotionMetaApplier.applyPotionSettings(customItem, itemSection, itemFile);
                } else if (customItem.getType() == Material.LEATHER_HORSE_ARMOR) {
                    String colorString = itemSection.getStringOr("specific_properties.leather_horse_armor.color", "WHITE");
                    // parseRgb returns -1 when the color can't be read. The item still loads with
                    // its color left unchanged.
                    int color = PathUtils.parseRgb(colorString);
                    if (color == -1) {
                        PluginLogger.error("[Items] '" + customItem.getNamespacedID() + "'. Missing leather_horse_armor.color '" + colorString + "'. File: " + itemFile.getRelativePath());
                    }
                    customItem.recolorableInCraftingTable = itemSection.getBooleanOr("specific_properties.leather_horse_armor.can_be_recolored_in_crafting_table", false);
                    LeatherArmorMeta leatherItemMeta = (LeatherArmorMeta) customItem.getItemMeta();
                    // Adds a zero armor modifier for the BODY slot and hides attributes.
                    leatherItemMeta.addAttributeModifier(Attribute.GENERIC_ARMOR, new AttributeModifier(UUID.randomUUID(), "generic.armor", 0.0d, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlot.BODY));
                    leatherItemMeta.addItemFlags(new ItemFlag[]{ItemFlag.HIDE_ATTRIBUTES});
                    if (color != -1) {
                        leatherItemMeta.setColor(Color.fromRGB(color));
                    }
                    leatherItemMeta.addItemFlags(new ItemFlag[]{ItemFlag.HIDE_DYE});
                    customItem.setItemMeta(leatherItemMeta);
                } else if (customItem.getType() == Material.WRITTEN_BOOK) {
                    // The book title is the legacy-text form of the display name. The generation
                    // defaults to TATTERED, and BookMeta.Generation.valueOf throws
                    // IllegalArgumentException on an unknown name, which ends loadItems.
                    BookUtils.setTitle(customItem, ComponentConverter.toLegacyText(component));
                    BookUtils.setAuthor(customItem, itemSection.getStringOr("specific_properties.book.author", " "));
                    BookUtils.setGeneration(customItem, BookMeta.Generation.valueOf(itemSection.getStringOr("specific_properties.book.generation", "TATTERED")));
                    if (itemSection.hasPath("specific_properties.book.pages")) {
                        BookUtils.setPages(customItem, itemSection.getStringListOf("specific_properties.book.pages"));
                    } else {
                        // Books with no pages configured get an empty page list.
                        BookUtils.setPages(customItem, new ArrayList());
                    }
                }

                customItem.setPermissionSuffix(itemSection.getStringOr("permission_suffix", itemSection.getString("permission")));
                // The cooldown falls back from events_cooldown to events_settings.cooldown.ticks
                // and then to -1.
                customItem.setEventsCooldown(itemSection.getIntOr("events_cooldown", itemSection.getIntOr("events_settings.cooldown.ticks", -1)));
                // The indicator defaults to TITLE, and a value that can't be parsed becomes
                // VANILLA. VANILLA is downgraded to HIDDEN before 1.21.3, and huds.enabled false
                // forces HIDDEN for every mode. For example, BOSSBAR with HUDs disabled takes the
                // default branch as HIDDEN.
                DisplayMode displayMode = (DisplayMode) EnumParser.parseEnumOrDefault(itemSection.getStringOr("events_settings.cooldown.indicator", "TITLE"), DisplayMode.class, DisplayMode.VANILLA);
                if (displayMode == DisplayMode.VANILLA && Version.isOlderThan(Version.v1_21_3))
                    displayMode = DisplayMode.HIDDEN;
                if (!Main.configFile.getBoolean("huds.enabled")) displayMode = DisplayMode.HIDDEN;
                switch (displayMode) {
                    case HUD -> {
                        if (Main.configFile.getBoolean("huds.enabled")) {
                            Float maxValue = null;
                            @Nullable String customHud = itemSection.getString("events_settings.cooldown.custom_hud");
                            // When no custom HUD is given, the built-in small cooldown bar ID is
                            // used.
                            if (customHud == null) {
                                customHud = ("_iainternal:small_cooldown_bar");
                            }
                            HudElement hudElement = this.registry.hudManager.huds.get(customHud);
                            // Only value HUD elements supply a max value; for others it stays
                            // null.
                            if (hudElement instanceof ValueHudElement valueHudElement) {
                                maxValue = valueHudElement.getMaxValue();
                            }
                            if (hudElement != null) {
                                customItem.setCooldownDisplay(new DisplayConfig(displayMode, customHud, maxValue));
                            } else {
                                PluginLogger.error("[Items] '" + customItem.getNamespacedID() + "'. Unknown cooldown hud '" + customHud + "'. File: " + itemFile.getRelativePath());
                            }
                        }
                    }
                    case BOSSBAR -> {
                        // The boss bar color and style fall back to the global cooldown settings.
                        BarColor cooldownColor = (BarColor) itemSection.getEnumOr("events_settings.cooldown.bossbar.color", BarColor.class, ItemsAdderSettings.cooldownBossbarColor);
                        BarStyle cooldownStyle = (BarStyle) itemSection.getEnumOr("events_settings.cooldown.bossbar.style", BarStyle.class, ItemsAdderSettings.cooldownBossbarStyle);
                        customItem.setCooldownDisplay(new DisplayConfig(displayMode, cooldownColor, cooldownStyle));
                    }
                    default -> customItem.setCooldownDisplay(new DisplayConfig(displayMode));
                }

                customItem.setAllActionsPermission(itemSection.getStringOr("all_actions_permission", null));
                if (itemSection.hasPath("events_needed_player_stats")) {
                    ConfigurationSection statsSection = itemSection.getConfigurationSection("events_needed_player_stats");
                    for (String key : statsSection.getKeys(false)) {
                        customItem.addNeededPlayerStat(key, statsSection.getString(key));
                    }
                }
                // A glow color is set only when glow is enabled and a color is given.
                if (itemSection.getBooleanOr("drop.glow.enabled", false)) {
                    String glowColor = itemSection.getStringOr("drop.glow.color", null);
                    if (glowColor != null) {
                        customItem.setDropGlowColor(glowColor);
                    }
                }
                customItem.setDropShowName(itemSection.getBooleanOr("drop.show_name", false));
                if (itemSection.hasPath("enchants")) {
                    HashMap<Enchantment, Integer> enchantMap = new HashMap<>();
                    // Accepted forms are "name", "name:level", "namespace:key" and
                    // "namespace:key:level". For example, "minecraft:sharpness:5" gives key
                    // minecraft:sharpness at level 5, and "sharpness:3" gives sharpness at level
                    // 3. A level that can't be parsed becomes 1, and four or more parts leave the
                    // enchantment unresolved.
                    for (String enchantmentName : itemSection.getStringList("enchants")) {
                        String[] split = enchantmentName.split(":");
                        Enchantment enchantment = null;
                        int level = 1;
                        String firstPart = split[0];
                        if (split.length == 1) {
                            enchantment = EnumParser.parseEnchantment(firstPart);
                        } else if (split.length == 2) {
                            String second = split[1];
                            if (PathUtils.isInteger(second)) {
                                enchantment = EnumParser.parseEnchantment(firstPart);
                                level = PathUtils.parseIntOr(second, 1);
                            } else {
                                enchantment = Enchantment.getByKey(new NamespacedKey(firstPart, second));
                            }
                        } else if (split.length == 3) {
                            enchantment = Enchantment.getByKey(new NamespacedKey(firstPart, split[1]));
                            level = PathUtils.parseIntOr(split[2], 1);
                        }
                        if (enchantment == null) {
                            // Unresolved names are tried as AdvancedEnchantments enchants only
                            // when that plugin is present and the setting allows it. A name that
                            // is not one of its enchants is passed over without a log. Any
                            // Throwable from the plugin is logged, so it cannot stop loading.
                            if (Main.advancedEnchantmentsPresent && ItemsAdderSettings.customEnchantsInItemConfigs) {
                                try {
                                    if (AeWrapper.isCustomEnchant(firstPart)) {
                                        AeWrapper.applyEnchant(customItem, firstPart, level);
                                        customItem.refreshEnchantments();
                                    }
                                } catch (Throwable e) {
                                    PluginLogger.error("[Items] '" + customItem.getNamespacedID() + "'. Error applying AdvancedEnchantments enchant '" + firstPart + "'.", e);
                                }
                            } else {
                                PluginLogger.error("[Items] '" + customItem.getNamespacedID() + "'. Unknown vanilla/custom enchant '" + firstPart + "'. File: " + itemFile.getRelativePath());
                            }
                        } else {
                            enchantMap.put(enchantment, level);
                        }
                    }
                    // Vanilla enchants are added without level limits, and an immutable copy is
                    // kept as the item's configured enchantments.
                    customItem.addUnsafeEnchantments(enchantMap);
                    customItem.setConfigEnchantments(ImmutableMap.copyOf(enchantMap));
                    customItem.refreshEnchantments();
                }
                if (itemSection.hasPath("lore")) {
                    List<Component> lore = new ArrayList<>();
                    for (String line : itemSection.getStringList("lore")) {
                        lore.add(this.registry.dictionary.toLoreComponent(line));
                    }
                    ItemUtils.setLoreComponents(customItem, lore);
                    customItem.refreshLore();
                }

                boolean hideAttributesNeeded = false;
                // Flags are set before attribute modifiers load, because loadAttributeModifiers
                // checks HIDE_ATTRIBUTES through hasItemFlag. Unknown flag names are logged and
                // left out.
                if (itemSection.hasPath("item_flags")) {
                    Set<ItemFlag> flags = new HashSet<>();
                    for (String itemFlag : itemSection.getStringList("item_flags")) {
                        ItemFlag flag = EnumParser.parseItemFlag(itemFlag);
                        if (flag != null) {
                            flags.add(flag);
                        } else {
                            PluginLogger.error("[Items] '" + customItem.getNamespacedID() + "'.  Unknown item flag '" + itemFlag + "'. File: " + itemFile.getRelativePath());
                        }
                    }
                    if (flags.contains(ItemFlag.HIDE_ATTRIBUTES)) {
                        hideAttributesNeeded = true;
                    }
                    customItem.setItemFlags(flags);
                }
                if (!itemSection.hasPath("attribute_modifiers")) {
                    if (Main.configFile.getBoolean("debug.recipes.log-attribute-modifiers-loading"))
                        PluginLogger.log(String.valueOf(ChatColor.YELLOW) + "    No attribute_modifiers found for item " + customItem.getNamespacedID());
                } else {
                    ConfigurationSection attributeModifiersSection = itemSection.getConfigurationSection("attribute_modifiers");
                    if (attributeModifiersSection != null) {
                        loadAttributeModifiers(customItem, attributeModifiersSection);
                    }
                }
                // Attributes are hidden again after modifiers are added, when the configured flags
                // asked for it.
                if (hideAttributesNeeded) {
                    ItemAdapterHolder.getAdapter().hideAttributes(customItem);
                }

                // Auto-update and its options default to the global settings when not set on the
                // item.
                if (itemSection.getBooleanOr("auto_update.enabled", ItemsAdderSettings.autoUpdateItems)) {
                    customItem.setUpdateRules(ItemUpdateRules.builder()
                            .fixUnstackableItemsOnClick(itemSection.getBooleanOr("auto_update.fix_unstackable_items_on_click", ItemsAdderSettings.fixUnstackableItemsOnClick))
                            .enchantmentMode((EnchantmentMode) itemSection.getEnumOr("auto_update.enchantment_mode", EnchantmentMode.class, ItemsAdderSettings.autoUpdateEnchantmentMode))
                            .build());
                }
                customItem.setMaxStackSize(itemSection.nullableInt("max_stack_size", null));
                customItem.setFireResistant(itemSection.getBooleanOr("fire_resistant", false));
                customItem.setHideTooltip(itemSection.getBooleanOr("hide_tooltip", false));
                customItem.setRepairCost(itemSection.getIntOr("durability.repair_cost", 0));
                // glint takes precedence over enchantment_glint_override. When neither is set, the
                // item's glint is left unchanged.
                Boolean glint = itemSection.getBooleanOrNull("glint", itemSection.getBooleanOrNull("enchantment_glint_override", null));
                if (glint != null) customItem.setGlintOverride(glint);
                // A usages value of -1 means none is configured. Otherwise both the max and the
                // current usages start at that value.
                int maxUses = itemSection.getIntOr("durability.usages", -1);
                if (maxUses != -1) {
                    customItem.setMaxUsages(maxUses);
                    customItem.setUsages(maxUses);
                    customItem.refreshDurability();
                }

                MmoItemsHook.injectMmoItem(customItem, itemSection.getStringOr("mmoitem.type", null), itemSection.getStringOr("mmoitem.id", null), itemSection.getBooleanOr("mmoitem.use_mmoitem_displayname", false));
                if (Main.executableItemsPresent) {
                    String executableitemID = itemSection.getStringOr("executableitem.id", null);
                    if (executableitemID != null) {
                        try {
                            // A NullPointerException from the lookup is logged as a missing
                            // ExecutableItem, and the item still loads.
                            customItem.setExecutableItem(ExecutableItemsHook.getExecutableItem(executableitemID));
                        } catch (NullPointerException e) {
                            PluginLogger.error("[Items] '" + customItem.getNamespacedID() + "'. Error loading ExecutableItems. Please check if the ExecutableItem of id '" + executableitemID + "' exists in ExecutableItems plugin. File: " + itemFile.getRelativePath());
                        }
                    }
                }
                // Custom model data is assigned only when the item has no item model and its data
                // is missing or 0. An explicit resource.custom_model_data wins over
                // resource.model_id and is registered with IdCacheManager; with neither set, a
                // value is allocated.
                if (!customItem.hasItemModel() && (!customItem.hasCustomModelData() || customItem.getCustomModelData() == 0)) {
                    if (itemSection.hasPath("resource.model_id") || itemSection.hasPath("resource.custom_model_data")) {
                        customItem.setCustomModelData(IdCacheManager.getInstance().registerCustomModelData(material, namespace, itemKey, itemSection.getIntOr("resource.custom_model_data", itemSection.getInt("resource.model_id"))));
                    } else {
                        customItem.setCustomModelData(IdCacheManager.getInstance().allocateCustomModelData(material, namespace, itemKey));
                    }
                }
                if (Main.configFile.getBoolean("debug.items.log-items-loading"))
                    PluginLogger.log("      Assigned custom_model_data: " + customItem.getCustomModelData());

                if (itemSection.hasPath("blocked_enchants")) {
                    ArrayList<Enchantment> forbidden = new ArrayList();

                    // Encountering "all" blocks every enchant and stops the loop. Entries listed
                    // before it are still stored in the blocked list.
                    for (String enchantID : (ArrayList<String>) itemSection.getStringList("blocked_enchants")) {
                        if (enchantID.equalsIgnoreCase("all")) {
                            customItem.setAllEnchantsBlocked(true);
                            break;
                        }

                        forbidden.add(Enchantment.getByName(enchantID));
                    }

                    customItem.setBlockedEnchants(forbidden);
                }

                if (ItemsAdderSettings.fontImagesCustomItemNameLore) {
                    FontImageReplacer.registerFontImageFilter(customItem);
                }

                if (ItemsAdderSettings.textEffectsCustomItemNameLore) {
                    TextEffectReplacer.registerTextEffectFilter(customItem);
                }
                // finishLoading runs before the item is indexed, so the maps receive the finished
                // item.
                CustomItem.finishLoading(customItem);
                // The item is indexed by full ID, short ID and namespace key, appended to its
                // material's list and sub-map, and placed in blockStateMap under its namespace by
                // short ID.
                this.registry.itemsByKey.put(customItem.getNamespacedID(), customItem);
                this.registry.itemsByShortId.put(customItem.getId(), customItem);
                this.registry.itemsByNamespace.put(customItem.namespaceKey, customItem);
                ((List) this.registry.itemsByMaterial.computeIfAbsent(customItem.getType(), m -> new ArrayList())).add(customItem);
                ((HashMap) this.registry.materialSubMap.computeIfAbsent(customItem.getType(), m -> new HashMap<>())).put(customItem.getNamespacedID(), customItem);
                ((HashMap) this.registry.blockStateMap.computeIfAbsent(customItem.getNamespace(), namespace1 -> new HashMap<>())).put(customItem.getId(), customItem);


                if (Main.configFile.getBoolean("debug.items.log-items-loading"))
                    PluginLogger.log("Loaded item: " + customItem.getNamespacedID());
            }
            // Saving and reloading happens once per file, after all its items are built.
            if (shouldSave) {
                itemFile.save();
                itemFile.reload();
            }
            if (itemFile.hasPath("liquids")) {
                if (ItemsAdderSettings.liquidsEnabled) {
                    // Each liquid's color is parsed from its section, and the LiquidType is stored
                    // in hudMap under its namespaced ID.
                    for (String liquid : itemFile.getKeysAt("liquids")) {
                        int colorInt = PathUtils.parseRgb(itemFile.getConfigurationSection("liquids." + liquid).getString("color"));
                        LiquidType liquidType = new LiquidType(namespace, liquid, colorInt);
                        this.registry.hudMap.put(liquidType.getNamespacedID(), liquidType);
                        if (Main.configFile.getBoolean("debug.other.log-liquids-loading"))
                            PluginLogger.log("Loaded liquid: " + liquidType.getNamespacedID());
                    }
                } else {
                    PluginLogger.warn("Liquids load skipped. Enable them in config.yml if you want to load them. File: " + itemFile.getRelativePath());
                }
            }
        }

        // Injected modifiers run only after every file is loaded, once for each item in
        // itemsByKey.
        if (registry.hasInjectedModifiers()) {
            registry.itemsByKey.forEach((itemKey, customItem) -> {
                registry.callInjectedModifiers(null, customItem);
            });
        }

        // Every hudMap entry becomes a BiomeDefinition, and liquidsSent is true only when the
        // world data already holds all of them.
        List<BiomeDefinition> combinedLiquidsForSending = new ArrayList<>(this.registry.hudMap.values().stream().map((hudElement) -> new BiomeDefinition(hudElement.getNamespace(), hudElement.getId(), hudElement.getColor())).toList());
        this.liquidsSent = BiomeDatapackUtils.getWorldData().hasAll(combinedLiquidsForSending);
    }

    /**
     * Must be called after loadItems. For variants and then for items, every behaviour in the
     * group is loaded before any events of that group. Break particles and seed results are
     * resolved with the final set of items.
     */
    public void linkItems() {
        for (CustomItem variant : this.registry.variantsByKey.values()) {
            variant.behaviours.loadBehaviours(this.registry);
        }

        for (CustomItem variant : this.registry.variantsByKey.values()) {
            variant.config.loadEvents(this.registry);
        }

        for (CustomItem customItem : this.registry.itemsByKey.values()) {
            customItem.behaviours.loadBehaviours(this.registry);
        }

        for (CustomItem customItem : this.registry.itemsByKey.values()) {
            customItem.config.loadEvents(this.registry);
            applyBreakParticles(customItem);
            loadSeedResults(customItem);
        }

        // Iterates over a copy of customBlocks, so changes to that list during
        // applyDirectionalBlocks do not disturb the loop.
        for (PlacedCustomBlock block : new ArrayList<PlacedCustomBlock>(ItemRegistry.getInstance().customBlocks)) {
            DirectionalBlockLoader.applyDirectionalBlocks(block);
        }
    }

    /**
     * Turns the stored result IDs into stacks on the crop's drops, then removes every drop still
     * without a stack. For example, with results [a, unknown], drop 0 gets a's stack, drop 1 is
     * logged and then removed.
     */
    public void loadSeedResults(CustomItem customItem) {
        if (customItem instanceof CropBlock) {
            // A crop with no entry in seedResults is logged and keeps its drops untouched.
            if (!this.seedResults.containsKey(customItem.getNamespacedID())) {
                PluginLogger.log(String.valueOf(ChatColor.YELLOW) + "Seed '" + customItem.getNamespacedID() + "' has no results (file '" + customItem.getFilePath() + "' )");
                return;
            }
            int i = 0;
            // Results are matched to the ItemDrop entries by position, because loadItems adds
            // each result's item ID to seedResults in the same order it calls addResult.
            for (String result : (List<String>) this.seedResults.get(customItem.getNamespacedID())) {
                ItemStack is = this.registry.getStack(result);
                if (is != null) {
                    ((ItemDrop) ((CropBlock) customItem).getDrops().get(i)).setItemStack(is);
                } else {
                    PluginLogger.log(String.valueOf(ChatColor.YELLOW) + "Seed '" + customItem.getNamespacedID() + "' has unknown item result '" + result + "'. File: " + customItem.getFilePath());
                }
                // The index advances even for unknown items, so later results stay paired with
                // their own drops.
                i++;
            }
            ((CropBlock) customItem).getDrops().removeIf((seedResult -> (seedResult.getItemStack() == null)));
        }
    }

    /**
     * Only PlacedCustomBlock is affected. The value is first tried as a vanilla material,
     * case-insensitive, that must be a block. Otherwise it is tried as a custom item ID.
     */
    public void applyBreakParticles(CustomItem customItem) {
        // hasPath is checked first, so the "" fallback is not reached for a present value.
        if (customItem.getConfig().hasPath("specific_properties.block.placed_model.break_particles_material") && customItem instanceof PlacedCustomBlock) {
            String breakMaterial = customItem.getConfig().getStringOr("specific_properties.block.placed_model.break_particles_material", "");
            assert breakMaterial != null;
            // For example, "stone" becomes STONE and is used as a block material. "diamond" is a
            // valid material but not a block, so it is logged and no particle is set.
            if (EnumParser.isValidEnum(breakMaterial.toUpperCase(), Material.class)) {
                if (Material.valueOf(breakMaterial.toUpperCase()).isBlock()) {
                    ((PlacedCustomBlock) customItem).placedModel.setParticleMaterial(Material.valueOf(breakMaterial.toUpperCase()));
                } else {
                    PluginLogger.error("[Items] '" + customItem.getNamespacedID() + "'. Invalid break_particles_material '" + breakMaterial + "' for item '" + customItem.getNamespacedID() + "'. It's an ITEM, not a BLOCK. Please use a BLOCK material name. File: " + customItem.getFilePath());
                }
            } else if (this.registry.isCustomItem(breakMaterial)) {
                ((PlacedCustomBlock) customItem).placedModel.setParticleItem(this.registry.getItem(breakMaterial));
            } else {
                PluginLogger.error("[Items] '" + customItem.getNamespacedID() + "'. Invalid break_particles_material '" + breakMaterial + "' for item '" + customItem.getNamespacedID() + "' please make sure it's a vanilla material or a custom item. File: " + customItem.getFilePath());
            }
        }
    }

    /**
     * Walks every nested path under each attribute key and adds a modifier for each one that
     * applyAttributeModifier accepts. Damage or speed is detected by a substring in the path. When
     * attack damage is shown as lore, the item is a tool, HIDE_ATTRIBUTES was not set, and damage
     * or speed was found, vanilla attributes are hidden and default main-hand attributes are
     * applied.
     */
    static void loadAttributeModifiers(CustomItem customItem, @NotNull ConfigurationSection attributesSection) {
        boolean hasAttackSpeed = false;
        boolean hasAttackDamage = false;
        boolean hasHideAttributes = customItem.hasItemFlag(ItemFlag.HIDE_ATTRIBUTES);

        for (String attributeKey : attributesSection.getKeys(false)) {
            ConfigurationSection attributeConfig = attributesSection.getConfigurationSection(attributeKey);
            // getKeys(true) lists nested paths too. For example, "attack_damage: {value: 3,
            // operation: multiply}" yields "attack_damage", "attack_damage.value" and
            // "attack_damage.operation", and only the first is applied.
            for (String path : attributeConfig.getKeys(true)) {
                if (applyAttributeModifier(customItem, attributeKey, path, attributeConfig)) {
                    if (path.contains("attackDamage") || path.contains("attack_damage")) {
                        hasAttackDamage = true;
                    }
                    if (path.contains("attackSpeed") || path.contains("attack_speed")) {
                        hasAttackSpeed = true;
                    }
                }
            }
        }

        if (ItemsAdderSettings.showAttackDamageAsLore && !hasHideAttributes
                && ItemUtils.isToolItem(customItem)) {
            if (hasAttackDamage || hasAttackSpeed) {
                ItemAdapterHolder.getAdapter().hideAttributes(customItem);
                CustomItem.applyDefaultAttributes(customItem, EquipSlot.MAINHAND);

            }
        }
    }

    /**
     * Returns true only when a modifier was added. Paths ending in "operation" or "value" are the
     * children of a section form and are rejected, so each modifier is added once.
     */
    static boolean applyAttributeModifier(CustomItem customItem, String attribute, String path, ConfigurationSection section) {
        double value;
        String operation;
        if (path.endsWith("operation") || path.endsWith("value")) {
            return false;
        }
        Object obj = section.get(path);
        // A section form needs a "value" key, and its operation defaults to "add". A section
        // without "value" adds nothing, and its own children are visited as separate paths.
        if (obj instanceof ConfigurationSection config) {

            if (!config.contains("value")) return false;
            value = config.getDouble("value", 0.0d);
            operation = config.getString("operation", "add");
        } else {

            // A plain value such as "attack_damage: 5" is read as 5.0 with the "add" operation.
            value = section.getDouble(path, 0.0d);
            operation = "add";
        }
        customItem.addAttributeModifier(path, attribute, value, operation);
        return true;
    }
}
