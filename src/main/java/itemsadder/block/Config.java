/*
 * Reads a custom item's "events" section into per-event lists of actions and runs those lists when
 * the item triggers an event. loadEvents walks every EquipState, records an optional per-event
 * cooldown and builds one action per child key, chosen by key prefix. Each action gets an optional
 * permission, delay and flow condition from createCondition. addAction appends to actionsByEvent
 * and may set the static equipmentTriggered flag, which every instance shares. runActions updates
 * the equipment tracker, applies permission, cooldown and usability checks, then passes each
 * action to a caller-supplied callback, using earlier results to stop or skip later ones.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.Nullable;

/**
 * One instance belongs to one CustomItem. Nothing is registered until loadEvents has run, so
 * before that hasActions, getActions and runActions see no actions.
 */
public class Config {

    /**
     * Flag to check if any of the events does need events that are trigger by equipment
     */
    public static boolean equipmentTriggered = false;
    /**
     * The owning item supplies the config file, id, namespace, namespaced id, permission and the
     * canUse check used when actions run.
     */
    final CustomItem item;

    public Config(CustomItem item) {
        this.item = item;
    }

    /**
     * Raw map from EquipState to a List of ItemAction, so reads need casts. Each list keeps the
     * order in which loadEvents met the config keys, and runActions relies on that order for its
     * flow conditions.
     */
    public final HashMap actionsByEvent = new HashMap();
    /**
     * Holds a key only for events whose section has a cooldown key, so hasCooldown is true even
     * for a configured cooldown of zero.
     */
    public final HashMap<EquipState, Long> cooldowns = new HashMap<>();
    /** Last run of each event with a cooldown, per player ("uuid" + event name), in milliseconds. */
    final HashMap<String, Long> lastUses = new HashMap<>();

    /**
     * Returns without changes when the item has no events section. Running it again on the same
     * instance appends a second copy of every action, because addAction adds to any list that
     * already exists.
     */
    public void loadEvents(ItemRegistry registry) {
        ConfigFile cf = this.item.getConfigFile();
        ConfigurationSection c = cf.getSection("items." + this.item.getId() + ".events");
        if (c == null) {
            return;
        }

        // Each state's section is looked up by the enum constant's toString, so config keys must
        // match those names exactly.
        for (EquipState e : EquipState.values()) {
            if (c.contains(e.toString())) {

                // The cast to long applies to the tick count before the multiplication. For
                // example, 40 ticks becomes 40 * 1000 / 20 = 2000 ms. A value of 0 is stored and
                // never blocks, because elapsed time is never below zero.
                if (cf.contains("items." + this.item.getId() + ".events." + e + ".cooldown")) {
                    // Cooldown is configured in ticks, stored in milliseconds
                    this.cooldowns.put(e, (long) cf.getInt("items." + this.item.getId() + ".events." + e + ".cooldown", 0) * 1000 / 20);
                }

                ConfigurationSection eSection = c.getConfigurationSection(e.toString());
                if (eSection != null) {

                    // The action type comes from the key prefix through startsWith, so keys such
                    // as play_sound_1 and play_sound_2 give one event several actions of the same
                    // type. Each key also becomes its action's label.
                    for (String action : ConfigFile.getKeys(eSection, "")) {
                        // This is null when the key holds a plain value instead of a section,
                        // which is the case handled by the "cancel" branch at the end.
                        ConfigurationSection actionConfig = eSection.getConfigurationSection(action);

                        if (actionConfig != null) {
                            if (action.startsWith("play_sound")) {

                                // Volume and pitch default to 1.0, and stop_previous defaults to
                                // true. "delay" becomes the action's delay, which runActions
                                // passes to runSyncLater. It is -1 when the key is absent.
                                this.addAction(e, action, new SoundAction(actionConfig.getString("name"), (float) actionConfig.getDouble("volume", 1.0D), (float) actionConfig.getDouble("pitch", 1.0D), actionConfig.getString("category", null), actionConfig.getBoolean("stop_previous", true))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("stop_sound")) {
                                // Reads only the sound name. Permission, delay and flow condition
                                // are attached the same way as in every other branch.
                                this.addAction(e, action, new SoundKeyAction(actionConfig.getString("name"))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("execute_commands")) {
                                // Each child entry is its own RunCommandAction, and all of them
                                // share this key as their label. Flow keys sit in the same section
                                // and are skipped, since createCondition reads them. Permission
                                // and condition come from the parent section, while delay is read
                                // per command line. silent defaults to true and as_console to
                                // false.
                                for (String line : ConfigFile.getChildKeys(actionConfig)) {
                                    if (!FlowModifier.isFlowKey(line)) {
                                        this.addAction(e, action, new RunCommandAction(actionConfig.getString(line + ".command"), actionConfig.getBoolean(line + ".as_console"), actionConfig.getBoolean(line + ".silent", true), actionConfig.getString(line + ".flow_success_if_message_contains", null))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt(line + ".delay", -1)).setCondition(createCondition(actionConfig));
                                    }
                                }
                            } else if (action.startsWith("play_particle")) {
                                // A particle is accepted only if it parses and its data type is
                                // Void. Otherwise the error is logged and continue moves on to the
                                // next action key, leaving this event's other actions intact.
                                String particleName = actionConfig.getString("name");

                                @Nullable Particle particle = EnumParser.parseParticle(particleName);
                                if (particle == null) {
                                    PluginLogger.error("&cUnknown particle &e" + particleName + "&c for action &e" + action + "&c of item &e" + this.item.getNamespacedID() + ". Available particles: https://hub.spigotmc.org/javadocs/spigot/org/bukkit/Particle.html");
                                    continue;
                                }

                                if (particle.getDataType() != Void.class) {
                                    PluginLogger.error("&cParticle &e" + particleName + "&c for action &e" + action + "&c of item &e" + this.item.getNamespacedID() + " is currently not supported by the plugin.");
                                    continue;
                                }

                                this.addAction(e, action, new PlayParticleAction(particle))
                                        .setPermission(actionConfig.getString("permission", null))
                                        .setDelay(actionConfig.getInt("delay", -1))
                                        .setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("shoot_particle")) {
                                // distance defaults to 7.
                                String particleName = actionConfig.getString("name");

                                if (EnumParser.parseParticle(particleName) == null) {
                                    PluginLogger.error("&cUnknown particle &e" + particleName + "&c for action &e" + action + "&c of item &e" + this.item.getNamespacedID() + ". Available particles: https://hub.spigotmc.org/javadocs/spigot/org/bukkit/Particle.html");
                                    continue;
                                }

                                this.addAction(e, action, new ParticleTrailAction(Particle.valueOf(particleName), actionConfig.getInt("distance", 7))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("play_effect")) {

                                // The effect name is checked with isValidEnum before it is passed
                                // to Effect.valueOf. On failure only this action is dropped.
                                String name = actionConfig.getString("name");
                                if (!EnumParser.isValidEnum(name, Effect.class)) {
                                    PluginLogger.error("&cUnknown effect &e" + name + "&c for action &e" + action + "&c of item &e" + this.item.getNamespacedID() + ". Available effects: https://hub.spigotmc.org/javadocs/spigot/org/bukkit/Effect.html");
                                    continue;
                                }

                                this.addAction(e, action, new PlayEffectAction(Effect.valueOf(name))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("increment_durability")) {
                                // The amount-based actions below read "amount" with Bukkit's
                                // default of 0 when the key is missing.
                                this.addAction(e, action, new IncrementDurabilityAction(actionConfig.getInt("amount"))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("decrement_durability")) {
                                this.addAction(e, action, new ItemModifyAction(actionConfig.getInt("amount"))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("decrement_usages")) {
                                this.addAction(e, action, new ConsumeItemAction(actionConfig.getInt("amount"))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("increment_amount")) {
                                this.addAction(e, action, new IncrementAmountAction(actionConfig.getInt("amount"))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("decrement_amount")) {
                                this.addAction(e, action, new ItemDurabilityAction(actionConfig.getInt("amount"))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("drop_exp")) {
                                // chance defaults to 0.0 here. drop_item below defaults it to
                                // 100.0.
                                this.addAction(e, action, new DropExperienceAction(actionConfig.getDouble("chance", 0.0D), actionConfig.getInt("min_amount"), actionConfig.getInt("max_amount"))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("drop_item")) {
                                // The drop is resolved through the registry singleton. min_amount
                                // and max_amount both default to 1.
                                ItemStack drop = ItemRegistry.getInstance().getItemStack(actionConfig.getString("item"));
                                if (drop == null) {
                                    PluginLogger.error("Invalid item for 'drop_item' action of item '" + this.item.getNamespacedID() + "'. File: " + cf.getFilePath());
                                    continue;
                                }
                                this.addAction(e, action, new DropItemAction(drop, actionConfig.getDouble("chance", 100.0D), actionConfig.getInt("min_amount", 1), actionConfig.getInt("max_amount", 1))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("feed")) {
                                // Both the amount and the saturation default to 0 when absent.
                                this.addAction(e, action, new FeedAction(actionConfig.getInt("amount"), (float) actionConfig.getDouble("saturation", 0.0D))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("replace_properties")) {
                                // Looks up the item to copy from by the value of
                                // custom_model_data.copy_from_item. restorable defaults to false.
                                String toModelData = actionConfig.getString("custom_model_data.copy_from_item");
                                CustomItem ciModelData = registry.getItem(toModelData);
                                if (ciModelData == null) {
                                    PluginLogger.error("&cUnknown item &e'" + toModelData + "'&c for action &e'" + action + "'&c of item &e'" + this.item.getNamespacedID() + "'&c. File: " + cf.getFilePath());
                                    continue;
                                }

                                this.addAction(e, action, new ItemSwapAction(ciModelData, actionConfig.getBoolean("custom_model_data.restorable", false))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("give_item")) {
                                String itemId = actionConfig.getString("item");
                                // The file path is passed along with the id to the lookup. The
                                // amount defaults to 1.
                                ItemStack iStack = registry.getItemStack(itemId, cf.getFilePath());
                                if (iStack == null) {
                                    PluginLogger.error("&cUnknown item &e'" + itemId + "'&c for action &e'" + action + "'&c of item &e'" + this.item.getNamespacedID() + "&c'. File: " + cf.getFilePath());
                                    continue;
                                }

                                this.addAction(e, action, new GiveItemAction(iStack, actionConfig.getInt("amount", 1))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("replace_near_blocks")) {

                                // At least one of "from" and "from_multiple" must be present.
                                if (actionConfig.getString("from") == null && actionConfig.getStringList("from_multiple").isEmpty()) {
                                    PluginLogger.error("Missing 'from' for 'replace_near_blocks' action of item '" + this.item.getNamespacedID() + "'. File: " + cf.getFilePath());
                                    break;
                                }

                                // The HashSet merges both inputs and drops duplicates. When only
                                // from_multiple is given, it also holds a null from the missing
                                // "from", which the loop skips.
                                HashSet<String> fromInput = new HashSet<>(actionConfig.getStringList("from_multiple"));
                                fromInput.add(actionConfig.getString("from"));

                                List<BlockTarget> fromBlocks = new ArrayList<>();
                                for (String from : fromInput) {
                                    if (from == null) continue;
                                    try {
                                        fromBlocks.add(BlockTarget.fromString(from));
                                    } catch (IllegalArgumentException ex) {
                                        PluginLogger.error("Invalid 'from' for 'replace_block' action of item '" + this.item.getNamespacedID() + "'. File: " + cf.getFilePath());
                                        break;
                                    }
                                }

                                String toInput = actionConfig.getString("to");
                                if (toInput == null) {
                                    PluginLogger.error("Missing 'to' for 'replace_block' action of item '" + this.item.getNamespacedID() + "'. File: " + cf.getFilePath());
                                    break;
                                }

                                BlockTarget to;
                                try {
                                    to = BlockTarget.fromString(toInput);
                                } catch (IllegalArgumentException ex) {
                                    PluginLogger.error("Invalid 'to' for 'replace_block' action of item '" + this.item.getNamespacedID() + "'. File: " + cf.getFilePath());
                                    break;
                                }


                                // Adds one BreakAreaAction per source block. All of them share the
                                // target block, the radii (each defaulting to 0), the settings and
                                // the label.
                                for (BlockTarget fromOne : fromBlocks) {
                                    this.addAction(e, action, new BreakAreaAction(fromOne, to, actionConfig.getInt("radius.x"), actionConfig.getInt("radius.y"), actionConfig.getInt("radius.z"), actionConfig.getInt("decrement_durability"), actionConfig.getInt("decrement_amount"), actionConfig.getBoolean("no_physics", false))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                                }
                            } else if (action.startsWith("glow_near_blocks")) {
                                // The material is parsed with a null fallback. ticks defaults to
                                // 40.
                                Material material = ConfigFile.parseMaterial(actionConfig.getString("material"), (Material) null);
                                this.addAction(e, action, new GlowNearBlocksAction(material, actionConfig.getInt("radius.x"), actionConfig.getInt("radius.y"), actionConfig.getInt("radius.z"), actionConfig.getInt("ticks", 40))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("replace_block")) {
                                // Both "from" and "to" go through BlockTarget.fromString, which
                                // reports bad input with IllegalArgumentException.
                                String fromInput = actionConfig.getString("from");
                                if (fromInput == null) {
                                    PluginLogger.error("Missing 'from' for 'replace_block' action of item '" + this.item.getNamespacedID() + "'. File: " + cf.getFilePath());
                                    break;
                                }

                                BlockTarget from;
                                try {
                                    from = BlockTarget.fromString(fromInput);
                                } catch (IllegalArgumentException ex) {
                                    PluginLogger.error("Invalid 'from' for 'replace_block' action of item '" + this.item.getNamespacedID() + "'. File: " + cf.getFilePath());
                                    break;
                                }

                                String toInput = actionConfig.getString("to");
                                if (toInput == null) {
                                    PluginLogger.error("Missing 'to' for 'replace_block' action of item '" + this.item.getNamespacedID() + "'. File: " + cf.getFilePath());
                                    break;
                                }

                                BlockTarget to;
                                try {
                                    to = BlockTarget.fromString(toInput);
                                } catch (IllegalArgumentException ex) {
                                    PluginLogger.error("Invalid 'to' for 'replace_block' action of item '" + this.item.getNamespacedID() + "'. File: " + cf.getFilePath());
                                    break;
                                }

                                this.addAction(e, action, new BreakBlockAction(from, to, actionConfig.getInt("decrement_durability"), actionConfig.getInt("decrement_amount"), actionConfig.getBoolean("no_physics", false))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("multiple_break")) {
                                // The stored depth is the configured depth minus one. The default
                                // depth of 1 passes 0, and a depth of 3 passes 2. size defaults to
                                // 0.
                                this.addAction(e, action, new MultipleBreakAction(actionConfig.getInt("size"), actionConfig.getInt("depth", 1) - 1, actionConfig.getBoolean("vertical", false), actionConfig.getBoolean("keep_ores"), actionConfig.getBoolean("drop_all_blocks.enabled"), actionConfig.getBoolean("drop_all_blocks.need_silk_touch"))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("set_block")) {
                                // target defaults to RELATIVE. A block name that is a valid
                                // Material becomes a vanilla placement. Any other name is looked
                                // up as a custom block id.
                                BlockTargetMode targetMode = BlockTargetMode.fromString(actionConfig.getString("target", BlockTargetMode.RELATIVE.toString()));
                                String materialString = actionConfig.getString("block");
                                PlaceBlockAction placeBlockAction;
                                if (EnumParser.isValidEnum(materialString, Material.class)) {
                                    placeBlockAction = new PlaceBlockAction(Material.valueOf(materialString), targetMode, actionConfig.getBoolean("decrement_amount", false));
                                } else {
                                    PlacedCustomBlock block = ItemRegistry.getInstance().getBlockItemById(materialString);
                                    if (block == null) {
                                        PluginLogger.error("Invalid block for 'set_block' action of item '" + this.item.getNamespacedID() + "'. File: " + cf.getFilePath());
                                        break;
                                    }
                                    placeBlockAction = new PlaceBlockAction(block, targetMode, actionConfig.getBoolean("decrement_amount", false));
                                }

                                this.addAction(e, action, placeBlockAction).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("place_furniture")) {

                                // The furniture is fetched as a "furniture" behaviour and cast to
                                // FurnitureEntity.
                                FurnitureEntity furnitureEntity = (FurnitureEntity) ItemRegistry.getInstance().getBehaviour("furniture", actionConfig.getString("furniture"));

                                if (furnitureEntity == null) {
                                    PluginLogger.error("Invalid furniture '" + actionConfig.getString("furniture") + "' for 'place_furniture' action of item '" + this.item.getNamespacedID() + "'. File: " + cf.getFilePath());
                                    break;
                                }

                                this.addAction(e, action, new PlaceFurnitureAction(furnitureEntity, actionConfig.getBoolean("decrement_amount", false)).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig)));
                            } else if (action.startsWith("potion_effect")) {
                                // amplifier defaults to 1, duration to 40, particles and icon to
                                // true, and ambient to false. An unparseable type drops the
                                // action.
                                PotionEffectType type = ConfigFile.parsePotionEffectType(actionConfig.getString("type"));
                                if (type == null) {
                                    PluginLogger.error("Invalid potion effect 'type' for action '" + action + "' of item '" + this.item.getNamespacedID() + "'. File: " + cf.getFilePath());
                                    continue;
                                }

                                this.addAction(e, action, new PotionEffectAction(type, actionConfig.getInt("amplifier", 1), actionConfig.getInt("duration", 40), actionConfig.getBoolean("ambient"), actionConfig.getBoolean("particles", true), actionConfig.getBoolean("icon", true))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("remove_potion_effect")) {
                                PotionEffectType type = ConfigFile.parsePotionEffectType(actionConfig.getString("type"));
                                if (type == null) {
                                    PluginLogger.error("Invalid potion effect 'type' for action '" + action + "' of item '" + this.item.getNamespacedID() + "'. File: " + cf.getFilePath());
                                    continue;
                                }

                                this.addAction(e, action, new RemovePotionEffectAction(type)).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("explosion")) {
                                // power defaults to 1, fire to false and break_blocks to true.
                                this.addAction(e, action, new ExplosionAction(actionConfig.getInt("power", 1), actionConfig.getBoolean("fire", false), actionConfig.getBoolean("break_blocks", true))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("damage_near_entities")) {
                                // An unknown group name is logged and skipped on its own. The
                                // action is still added with the groups that did parse, even if
                                // none did.
                                List<String> entityGroups = actionConfig.getStringList("entity_groups");

                                List<EntityCategory> categories = new ArrayList<>();

                                for (String entityGroup : entityGroups) {
                                    EntityCategory entityCategory = EntityCategory.fromName(entityGroup);
                                    if (entityCategory == null) {
                                        PluginLogger.error("&cUnknown entity group &e" + entityGroup + "&c for action &e" + action + "&c of item &e" + this.item.getNamespacedID() + ". Available entity groups: HOSTILE, PLAYERS, PASSIVE");
                                        continue;
                                    }
                                    categories.add(entityCategory);
                                }

                                int range;
                                // "range" wins over "radius" when both are present, and each
                                // defaults to 3. For example, radius 5 alone gives 5, while range
                                // 2 with radius 5 gives 2.
                                if (cf.contains("items." + this.item.getId() + ".events." + e + "." + action + ".range")) {
                                    range = actionConfig.getInt("range", 3);
                                } else {
                                    range = actionConfig.getInt("radius", 3);
                                }

                                this.addAction(e, action, new NearbyEntityCheckAction((float) actionConfig.getDouble("damage", 1.0D), range, categories)).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("damage_entity_in_sight")) {
                                // This prefix must be tested before plain damage_entity, which it
                                // also starts with. Reordering the branches would send these keys
                                // to DamageTargetAction.
                                this.addAction(e, action, new RayDamageAction((float) actionConfig.getDouble("damage", 1.0D), actionConfig.getInt("distance", 3))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("damage_entity")) {
                                // damage defaults to 1.0.
                                this.addAction(e, action, new DamageTargetAction((float) actionConfig.getDouble("damage", 1.0D))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("target_potion_effect")) {
                                PotionEffectType type = ConfigFile.parsePotionEffectType(actionConfig.getString("type"));
                                if (type == null) {
                                    PluginLogger.error("Invalid potion effect 'type' for action '" + action + "' of item '" + this.item.getNamespacedID() + "'. File: " + cf.getFilePath());
                                    continue;
                                }

                                // Uses the same defaults as potion_effect, but applies the effect
                                // through EntityPotionAction.
                                this.addAction(e, action, new EntityPotionAction(type, actionConfig.getInt("amplifier", 1), actionConfig.getInt("duration", 40), actionConfig.getBoolean("ambient"), actionConfig.getBoolean("particles", true), actionConfig.getBoolean("icon", true))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("target_remove_potion_effect")) {
                                // The effect type is parsed from the "type" key.
                                this.addAction(e, action, new EntityRemovePotionAction(ConfigFile.parsePotionEffectType(actionConfig.getString("type")))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("play_totem_animation")) {
                                String totemNamespacedID = actionConfig.getString("item");
                                // The totem item is looked up by the id in "item", with false as
                                // the second argument.
                                CustomItem totem = registry.getItemById(totemNamespacedID, false);
                                if (totem == null) {
                                    PluginLogger.error("&cUnknown totem &e" + totemNamespacedID + "&c for action &e" + action + "&c of item &e" + this.item.getNamespacedID());
                                    continue;
                                }

                                this.addAction(e, action, new OffhandSwapAction(totem)).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                            } else if (action.startsWith("script")) {
                                // A missing name drops the action.
                                String scriptName = actionConfig.getString("name");
                                if (scriptName == null) {
                                    PluginLogger.error("&cMissing script name for action &e" + action + "&c of item &e" + this.item.getNamespacedID());
                                    continue;
                                }
                                // Script extensions are stripped, and the item's namespace is
                                // prefixed when no colon is present. For example, "fx.js" on an
                                // item in namespace "myitems" resolves to "myitems:fx".
                                scriptName = scriptName.replace(".jspp", "").replace(".js", "").replace(".java", "");
                                String scriptNamespacedID = scriptName;
                                if (!scriptNamespacedID.contains(":")) {
                                    scriptNamespacedID = this.item.getNamespace() + ":" + scriptName;
                                }
                                ClassDescriptor scriptClassDescriptor = ScriptLoader.getScript(scriptNamespacedID);
                                if (scriptClassDescriptor == null) {
                                    PluginLogger.error("&cScript &e" + scriptNamespacedID + "&c not found for action &e" + action + "&c of item &e" + this.item.getNamespacedID());
                                    continue;
                                }
                                // Construction errors are caught and logged, so a failing script
                                // drops only its own action.
                                try {
                                    this.addAction(e, action, new ScriptAction(scriptNamespacedID, scriptClassDescriptor)).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                                } catch (Exception ex) {
                                    PluginLogger.error("&cError loading script for action &e" + action + "&c of item &e" + this.item.getNamespacedID(), ex);
                                }
                            }

                            // This check sits after the prefix chain rather than inside it, so it
                            // runs for every section-valued key. Only keys with the stat prefixes
                            // add anything, and only while the HUD manager exists and is enabled.
                            if (ItemRegistry.getInstance().hudManager != null && ItemRegistry.getInstance().hudManager.isEnabled()) {
                                if (action.startsWith("increment_player_stat")) {
                                    // The amount is read with getDouble, which defaults to 0 when
                                    // absent.
                                    this.addAction(e, action, new IncrementPlayerStatAction(actionConfig.getString("name"), (float) actionConfig.getDouble("amount"))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                                } else if (action.startsWith("decrement_player_stat")) {
                                    this.addAction(e, action, new DecrementStatAction(actionConfig.getString("name"), (float) actionConfig.getDouble("amount"))).setPermission(actionConfig.getString("permission", null)).setDelay(actionConfig.getInt("delay", -1)).setCondition(createCondition(actionConfig));
                                }
                            }

                        } else if (action.equals("cancel")) {
                            // A scalar "cancel" adds a ConsumeCancelHandler only when its value is
                            // a Boolean true. A false value, a string or a number is ignored. The
                            // handler gets the label "cancel" but no permission, delay or
                            // condition.
                            Object obj = eSection.get(action);
                            if (!(obj instanceof Boolean) || !(boolean) obj) continue;
                            this.addAction(e, action, new ConsumeCancelHandler());
                        }
                    }
                }
            }
        }

    }

    /**
     * Checks ChainCondition values in declaration order, and the first key present in the section
     * wins. A Boolean value leaves data null, while any other value is read as a string, such as a
     * label for the label-based checks in runActions. Returns null when no key matches, which
     * runActions treats as having no condition.
     */
    public FlowModifier createCondition(ConfigurationSection section) {
        for (ChainCondition flow : ChainCondition.values()) {
            if (section.contains(flow.key)) {
                String data = null;
                if (!(section.get(flow.key) instanceof Boolean)) {
                    data = section.getString(flow.key);
                }
                return new FlowModifier(flow, data);
            }
        }
        return null;
    }

    /**
     * Appends to the state's list, creating it if needed. Putting an existing list back into the
     * map is harmless. The label set here is what label-based flow conditions match against.
     * Returns the action so callers can chain the setters.
     */
    public ItemAction addAction(EquipState on, String configName, ItemAction action) {
        List actions;
        if (this.actionsByEvent.containsKey(on)) {
            actions = (List) this.actionsByEvent.get(on);
        } else {
            actions = new ArrayList();
        }

        actions.add(action);
        this.actionsByEvent.put(on, actions);
        action.setLabel(configName);

        // The flag only ever moves from false to true here. States outside the listed equipment
        // cases fall through the switch without effect.
        if (!equipmentTriggered) {
            switch (on) {
                case WEAR:
                case UNWEAR:
                case HELD:
                case UNHELD:
                case HELD_OFFHAND:
                case UNHELD_OFFHAND:
                    equipmentTriggered = true;
            }
        }

        return action;
    }

    /**
     * Tests only for the key. A list that addAction created always holds at least one action.
     */
    public boolean hasActions(EquipState on) {
        return this.actionsByEvent.containsKey(on);
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this item's actions. When the
     * state has no actions, a new empty list is returned instead.
     */
    public List getActions(EquipState on) {
        if (this.hasActions(on)) {
            return (List) this.actionsByEvent.get(on);
        }
        return new ArrayList();
    }

    /**
     * Applies the same permission, item cooldown and usability gates as runActions and returns an
     * empty list when any of them fails. It skips equipment tracking and the per-event cooldown.
     */
    @Deprecated
    public List getActionsFor(LivingEntity entity, EquipState eS) {
        if (this.hasActions(eS)) {
            // A permission failure is reported to the entity before the empty list is returned.
            if (this.item.requiresPermission() && !entity.hasPermission(this.item.permission)) {
                PluginLogger.sendPrefixed(entity, Main.langFile.getMessage("no-permission-detail").replace("{permission}", this.item.permission));
                return new ArrayList();
            }

            // Run checks
            if (entity instanceof Player && !ItemEventListener.getInstance().tryUseCooldown(entity, this.item)) {
                return new ArrayList();
            }

            // Player only checks
            if (entity instanceof Player player && (!this.item.canUse(player) || (this.item instanceof PlacedCustomBlock && !((PlacedCustomBlock) this.item).matchesItem(player.getItemInHand())))) {
                return new ArrayList();
            }

            return (List) this.actionsByEvent.get(eS);
        }

        return new ArrayList();
    }

    /**
     * Only living entities are handled. The callback runs each action and returns an ItemResult,
     * which drives the flow conditions.
     */
    public void runActions(Entity entity, EquipState eS, ResultCallback callback) {
        if (!(entity instanceof LivingEntity)) {
            return;
        }

        // These tracker updates happen before the hasActions check, so holding and releasing are
        // tracked even when the item has no actions for that state.
        if (entity instanceof Player player) {
            if (eS == EquipState.HELD) {
                ItemRegistry.getInstance().equipmentTracker.update(this.item, player, true);
            } else if (eS == EquipState.UNHELD) {
                ItemRegistry.getInstance().equipmentTracker.update(this.item, player, false);
            }
            // After placed block, furniture or armor stand events, the tracker gets a delayed
            // false update with a delay argument of 25.
            if (eS == EquipState.PLACED_BLOCK_INTERACT || eS == EquipState.PLACED_BLOCK_BREAK || eS == EquipState.PLACED_FURNITURE_BREAK || eS == EquipState.PLACED_FURNITURE_INTERACT || eS == EquipState.PLACED_ARMORSTAND_INTERACT) {
                ItemRegistry.getInstance().equipmentTracker.updateDelayed(this.item, player, false, 25);
            }
        }

        if (this.hasActions(eS)) {

            // Slot tracking runs only once some item has registered an equipment-type action.
            // WEAR, HELD and HELD_OFFHAND set the slot, and every other state clears it. A null
            // slot skips both.
            if (entity instanceof Player player && equipmentTriggered) {
                EquipmentSlot equipmentSlot = EquipState.getSlot(this.item, eS);
                if (equipmentSlot != null) {
                    if (eS == EquipState.WEAR || eS == EquipState.HELD || eS == EquipState.HELD_OFFHAND) {
                        ItemRegistry.getInstance().equipmentTracker.set(player, this.item, equipmentSlot);
                    } else {
                        ItemRegistry.getInstance().equipmentTracker.clear(player, equipmentSlot);
                    }
                }
            }

            // This comes after the tracker updates, so tracking stays current even when the entity
            // lacks permission.
            if (this.item.requiresPermission() && !entity.hasPermission(this.item.permission)) {
                PluginLogger.sendPrefixed(entity, Main.langFile.getMessage("no-permission-detail").replace("{permission}", this.item.permission));
                return;
            }

            // Run checks
            boolean isPlayer = entity instanceof Player;
            // The item-wide cooldown is tried first, then the per-event one below.
            if (isPlayer && !ItemEventListener.getInstance().tryUseCooldown((LivingEntity) entity, this.item)) {
                return;
            }
            // The event's own cooldown (events.<event>.cooldown), per player.
            if (isPlayer && this.hasCooldown(eS)) {
                // The key is the UUID followed by the state name. With a 2000 ms cooldown and a
                // last use at 10000, a call at 11500 gives 1500 < 2000 and returns, while a call
                // at 12100 runs and records 12100. On first use the default of 0 lets the call
                // through. Entries are never removed here.
                String key = entity.getUniqueId() + eS.toString();
                if (System.currentTimeMillis() - this.lastUses.getOrDefault(key, 0L) < this.getCooldown(eS)) {
                    return;
                }
                this.lastUses.put(key, System.currentTimeMillis());
            }

            // Player only checks
            if (isPlayer && (!this.item.canUse((Player) entity) || (this.item instanceof PlacedCustomBlock && !((PlacedCustomBlock) this.item).matchesItem(((Player) entity).getItemInHand())))) {
                return;
            }

            // The permission message goes out at most once per run. Later actions lacking
            // permission are skipped silently.
            boolean showedPermissionError = false;
            List actionList = (List) this.actionsByEvent.get(eS);

            ResultType previousResult = null;
            boolean anyFail = false;
            boolean anySuccess = false;
            List failedLabels = null;
            List successLabels = null;
            for (ItemAction act : (List<ItemAction>) actionList) {
                if (act.hasPermission() && !act.checkPermission(entity)) {
                    if (!showedPermissionError) {
                        showedPermissionError = true;
                        PluginLogger.sendPrefixed(entity, Main.langFile.getMessage("no-permission-detail").replace("{permission}", act.permission));
                    }
                } else {
                    // Delayed actions are scheduled through runSyncLater and bypass the flow
                    // conditions. Their results are never recorded, so later conditions cannot see
                    // them.
                    if (act.hasDelay()) {
                        SchedulerUtils.runSyncLater(() -> callback.accept(act), act.getDelay());
                    } else {
                        // With a single action the callback runs directly and any condition on it
                        // is ignored.
                        if (actionList.size() <= 1) {
                            callback.accept(act);
                        } else {
                            // Flow conditions decide whether to stop or skip based on earlier results
                            FlowModifier condition = act.getCondition();
                            // Conditions are ignored until some action in this run has returned a
                            // result, so a condition on the first executed action never triggers.
                            // A return ends the whole run, while continue skips only the current
                            // action.
                            if (condition != null && previousResult != null) {
                                // The label-based cases need data to match a recorded label. For
                                // example, STOP_IF_SUCCESS with data "play_sound" ends the run
                                // once an action labelled play_sound has succeeded.
                                switch (condition.flow) {
                                    case STOP_IF_SUCCESS:
                                        if (anySuccess && CollectionUtils.listContains(successLabels, condition.data))
                                            return;
                                        break;
                                    case STOP_IF_FAIL:
                                        if (anyFail && CollectionUtils.listContains(failedLabels, condition.data))
                                            return;
                                        break;
                                    case SKIP_IF_SUCCESS:
                                        if (anySuccess && CollectionUtils.listContains(successLabels, condition.data))
                                            continue;
                                        break;
                                    case SKIP_IF_FAIL:
                                        if (anyFail && CollectionUtils.listContains(failedLabels, condition.data)) continue;
                                        break;
                                    // The LAST cases look only at the result of the most recently
                                    // executed action.
                                    case STOP_IF_LAST_SUCCESS:
                                        if (previousResult == ResultType.SUCCESS) return;
                                        break;
                                    case STOP_IF_LAST_FAIL:
                                        if (previousResult == ResultType.FAILED) return;
                                        break;
                                    case SKIP_IF_LAST_SUCCESS:
                                        if (previousResult == ResultType.SUCCESS) continue;
                                        break;
                                    case SKIP_IF_LAST_FAIL:
                                        if (previousResult == ResultType.FAILED) continue;
                                        break;
                                    // The ANY cases ignore data and react to any recorded success
                                    // or failure.
                                    case STOP_IF_ANY_SUCCESS:
                                        if (anySuccess) return;
                                        break;
                                    case STOP_IF_ANY_FAIL:
                                        if (anyFail) return;
                                        break;
                                    case SKIP_IF_ANY_SUCCESS:
                                        if (anySuccess) continue;
                                        break;
                                    case SKIP_IF_ANY_FAIL:
                                        if (anyFail) continue;
                                        break;
                                }
                            }

                            // A result that is neither SUCCESS nor FAILED still replaces
                            // previousResult, but sets no flag and adds no label. Such a result
                            // turns off the LAST checks for the next action.
                            ItemResult result = callback.accept(act);
                            previousResult = result.type;
                            if (result.type == ResultType.SUCCESS) {
                                anySuccess = true;
                                // The label lists start as null, so the value returned by appendTo
                                // is stored each time.
                                successLabels = CollectionUtils.appendTo(successLabels, act.getLabel());
                            } else if (result.type == ResultType.FAILED) {
                                anyFail = true;
                                failedLabels = CollectionUtils.appendTo(failedLabels, act.getLabel());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True for any event whose section had a cooldown key, including a value of zero.
     */
    public boolean hasCooldown(EquipState on) {
        return this.cooldowns.containsKey(on);
    }

    /**
     * Falls back to 0 ms when no cooldown was configured.
     */
    public Long getCooldown(EquipState on) {
        if (this.hasCooldown(on)) {
            return this.cooldowns.get(on);
        }
        return 0L;
    }

    /**
     * Replaces any events the target item already has.
     */
    public void copyAllActionsTo(CustomItem to) {
        this.copyActionsTo(to, false);
    }

    /**
     * Puts the same list objects into the target, so both items share them, and a later addAction
     * on either appends to both. Cooldowns are not copied. Flags and permission are copied even
     * when ignoreExisting skips every event.
     */
    public void copyActionsTo(CustomItem to, boolean ignoreExisting) {
        for (Map.Entry<EquipState, List<ItemAction>> eventsEntry : (Set<Map.Entry<EquipState, List<ItemAction>>>) this.actionsByEvent.entrySet()) {
            if (ignoreExisting && to.config.actionsByEvent.containsKey(eventsEntry.getKey())) {
                continue;
            }
            to.config.actionsByEvent.put(eventsEntry.getKey(), eventsEntry.getValue());
        }
        to.setFlags(this.item.flags);
        to.permission = this.item.permission;
    }

}
