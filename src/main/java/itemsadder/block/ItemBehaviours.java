/*
 * Reads the "behaviours" section of one custom item's configuration and turns each enabled entry
 * into a behaviour object, stored in a map keyed by the entry's name. loadBehaviours walks the
 * entries in order and switches on each name. For each one it reads that behaviour's settings with
 * defaults, logs configuration errors and skips the faulty part. It then attaches break and place
 * sounds to the furniture or vehicle behaviour, and at the end records every stored behaviour in
 * the shared ItemRegistry lookup maps. Other code queries the map by key, and copyBehavioursTo
 * hands behaviours to another item and registers them under that item. parseQuaternion turns
 * rotation settings for item display furniture into JOML quaternions.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.jetbrains.annotations.Nullable;
import org.joml.AxisAngle4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Holds the behaviours of the CustomItem passed to the constructor; the map is filled only by
 * loadBehaviours, or from another instance through copyBehavioursTo.
 */
public class ItemBehaviours {

    /**
     * Behaviours keyed by their configuration name, such as "furniture" or "vehicle", so each name
     * holds at most one behaviour and a later put replaces an earlier one. The map is public, and
     * copyBehavioursTo writes straight into another instance's map.
     */
    public final HashMap<String, Behaviour> behaviours = new HashMap<>();
    /**
     * The owning item; each behaviour created in loadBehaviours receives it, and its namespaced ID
     * and file name appear in every error message logged there.
     */
    final CustomItem item;

    /**
     * Only stores the owner; nothing is read or registered until loadBehaviours is called.
     */
    public ItemBehaviours(CustomItem parentItem) {
        item = parentItem;
    }

    /**
     * Items this one refers to (gun projectiles, vehicle fuel and return items, trade results and
     * ingredients) are resolved through the registry during this call, so they must already be
     * known to it; an unresolved name is logged and only that part is skipped.
     */
    public void loadBehaviours(ItemRegistry registry) {

        String fileName = item.getFileName();

        ConfigSection itemSection = item.getConfigSection();

        // Each key under "behaviours" is a behaviour name. The early return on null comes before
        // registerBehaviours, so an item without this section registers nothing and its map stays
        // as it was.
        List<String> allBehaviours = itemSection.getKeysAt("behaviours");

        if (allBehaviours == null) return;

        for (String behaviourName : allBehaviours) {
            String path = "behaviours." + behaviourName;

            // A behaviour is on unless it has "enabled: false"; a disabled entry is skipped before
            // the switch and is never stored or registered. A name that matches no case also
            // stores nothing.
            boolean enabled = itemSection.getBooleanOr(path + ".enabled", true);

            if (!enabled)
                continue;

            // Inside the cases, "continue" goes straight to the next entry and skips the sound
            // step after the switch, while "break" only leaves the switch, so that step still
            // runs.
            switch (behaviourName) {
                case "gun" -> {
                    String projectileItemName = itemSection.getString(path + ".projectile");
                    // The two messages below separate a missing "projectile" key from a name the
                    // registry does not know; in both cases no gun behaviour is stored.
                    CustomItem projectileItem = registry.getItem(projectileItemName);
                    if (projectileItem == null) {
                        if (projectileItemName == null) {
                            PluginLogger.error("Projectile item not found for gun '" + item.getNamespacedID() + "'. File " + fileName);
                        } else {
                            PluginLogger.error("Projectile item '" + projectileItemName + "' not found for gun '" + item.getNamespacedID() + "'. File " + fileName);
                        }
                        continue;
                    }

                    GunBehaviour gunBehaviour = new GunBehaviour(item, projectileItem);

                    behaviours.put("gun", gunBehaviour);
                }
                case "hat" -> {
                    // For hat the behaviour's own value is the flag, as in "hat: true"; a false
                    // value stores nothing even though the enabled check above passed.
                    if (itemSection.getBoolean(path)) {
                        HatBehaviour hatBehaviour = new HatBehaviour(item);
                        behaviours.put("hat", hatBehaviour);
                    }
                }
                case "keep_on_death" -> {
                    // Same boolean form as hat: only a true value stores the behaviour.
                    if (itemSection.getBoolean(path)) {
                        KeepOnDeathBehaviour keepOnDeathBehaviour = new KeepOnDeathBehaviour(item);
                        behaviours.put("keep_on_death", keepOnDeathBehaviour);
                    }
                }
                case "fuel" -> {
                    // The default burn time is 1600 ticks. Values above 32767, the largest short,
                    // are capped so the short cast below keeps them intact: 40000 becomes 32767
                    // with a warning, while 1600 passes through unchanged.
                    int burnTicks = itemSection.getIntOr(path + ".burn_ticks", 1600);
                    if (burnTicks > 32767) {
                        burnTicks = 32767;
                        PluginLogger.warn("'burn_ticks' for fuel '" + item.getNamespacedID() + "' is greater than the max value '32767'. Capped to it. File: " + fileName);
                    }
                    FuelBehaviour fuelBehaviour = new FuelBehaviour(item, (short) burnTicks);

                    // handle machines
                    if (itemSection.hasPath(path + ".machines")) {
                        // Each listed machine name is checked against the Material enum. A name
                        // that passes is upper-cased before Material.valueOf, so "blast_furnace"
                        // maps to BLAST_FURNACE. A name that fails is logged and left out, and the
                        // fuel behaviour is still stored with the remaining machines.
                        itemSection.getStringList(path + ".machines").forEach(machine -> {
                            if (EnumParser.isValidEnum(machine, Material.class)) {
                                fuelBehaviour.allowedBlocks.add(Material.valueOf(machine.toUpperCase()));
                            } else {
                                PluginLogger.error("machine '" + machine + "' set for fuel '" + item.getNamespacedID() + "' is not a furnace machine. Please fix it. File: " + fileName);
                            }
                        });
                    }

                    behaviours.put("fuel", fuelBehaviour);
                }
                case "music_disc" -> {
                    // Neither song key has a default, so a missing key is passed to the behaviour
                    // as null.
                    String musicDiscDescription = itemSection.getString(path + ".song.description");
                    String musicFile = itemSection.getString(path + ".song.name");

                    MusicDiscBehaviour musicDiscBehaviour = new MusicDiscBehaviour(item, musicDiscDescription, musicFile);

                    behaviours.put("music_disc", musicDiscBehaviour);
                }
                case "vehicle" -> {
                    // Defaults: no fixed rotation, small hitbox, step height 0.3, sit height 1,
                    // drive and jump speed 0.3, fly speed 0, and fuel start and max of -1. "small"
                    // wins over the older "small_hitbox" key, which is only read as its default.
                    // The smoke settings further down default to amount 0 at offset (0, 0, -0.8).
                    ArmorStandVehicle vehicleBehaviour = new ArmorStandVehicle(
                            item,
                            itemSection.getBooleanOr(path + ".fixed_rotation", false),
                            itemSection.getBooleanOr(path + ".small", itemSection.getBooleanOr(path + ".small_hitbox", true)),
                            itemSection.getFloatOr(path + ".step_height", 0.3F),
                            itemSection.getFloatOr(path + ".sit_height", 1f),
                            itemSection.getFloatOr(path + ".speed.drive", 0.3F),
                            itemSection.getFloatOr(path + ".speed.jump", 0.3F),
                            itemSection.getFloatOr(path + ".speed.fly", 0F),
                            itemSection.getIntOr(path + ".fuel.start", -1),
                            itemSection.getIntOr(path + ".fuel.max", -1)
                    );

                    // hitbox
                    float hitboxSize = itemSection.getFloatOr(path + ".hitbox.length",
                            itemSection.getFloatOr(path + ".size.x", 1));
                    // Each hitbox side reads its "hitbox" key first, then the matching "size" key,
                    // then 1: length pairs with size.x, width with size.y and height with size.z.
                    float hitboxWidth = itemSection.getFloatOr(path + ".hitbox.width",
                            itemSection.getFloatOr(path + ".size.y", 1));
                    float hitboxHeight = itemSection.getFloatOr(path + ".hitbox.height",
                            itemSection.getFloatOr(path + ".size.z", 1));

                    // One side above 6 rejects all three sides. With length 7 and width and height
                    // 1, the error is logged and setScale is never called, yet the vehicle is
                    // still stored with all its other settings.
                    if (hitboxSize > 6 || hitboxWidth > 6 || hitboxHeight > 6) {
                        PluginLogger.error("Hitbox too big (max 6) for item " + item.getNamespacedID() + "'. File " + fileName);
                    } else {
                        vehicleBehaviour.setScale(hitboxSize, hitboxWidth, hitboxHeight);
                    }

                    // smoke
                    vehicleBehaviour.setSmoke(
                            itemSection.getIntOr(path + ".smoke.amount", 0),
                            itemSection.getDoubleOr(path + ".smoke.offset.x", 0),
                            itemSection.getDoubleOr(path + ".smoke.offset.y", 0),
                            itemSection.getDoubleOr(path + ".smoke.offset.z", -0.8)
                    );

                    // fuel items
                    String pathOfFuelItems = path + ".fuel.items.";

                    // getKeysAt may return null here (as it may for "behaviours" above) for a
                    // vehicle without "fuel.items"; an empty list is used then.
                    List<String> allFuelItems = itemSection.getKeysAt(path + ".fuel.items");
                    if (allFuelItems == null) allFuelItems = new ArrayList<>();

                    // Each key under fuel.items names a fuel item. A name the registry cannot
                    // resolve is logged and skipped without affecting the others.
                    for (String fuelItemName : allFuelItems) {
                        ItemStack fuelItemStack = registry.getItemStack(fuelItemName);
                        if (fuelItemStack == null) {
                            PluginLogger.error("Fuel item '" + fuelItemName + "' not found for vehicle '" + item.getNamespacedID() + "'. File " + fileName);
                            continue;
                        }

                        // short form: only the fuel amount
                        if (itemSection.isInt(pathOfFuelItems + fuelItemName)) {
                            // pathOfFuelItems already ends with a dot, so no extra "." is added
                            // to the lookup key, as in the isInt check above.
                            vehicleBehaviour.addFuelItem(new VehicleFuelItem(fuelItemStack, null, itemSection.getInt(pathOfFuelItems + fuelItemName)));
                            // The short form is complete here, so the full-form parsing below is
                            // skipped: "fuel.items.oil: 5" gives a fuel item worth 5 with no
                            // return item.
                            continue;
                        }

                        // full form: return item and fuel amount
                        String returnItemName = itemSection.getStringOr(pathOfFuelItems + fuelItemName + ".return_item", null);
                        // A return item is looked up only when it is named. If the name is absent
                        // or the registry returns null for it, the fuel item has no return item.
                        // The fuel amount defaults to 1.
                        ItemStack returnItem = returnItemName != null ? registry.getItemStack(returnItemName) : null;

                        vehicleBehaviour.addFuelItem(
                                new VehicleFuelItem(
                                        fuelItemStack,
                                        returnItem,
                                        itemSection.getIntOr(pathOfFuelItems + fuelItemName + ".fuel_amount", 1)
                                )
                        );
                    }

                    behaviours.put("vehicle", vehicleBehaviour);
                }
                case "furniture" -> {
                    // This sub-section is used only for the display_transformation checks below;
                    // every other furniture key is read by its full path on itemSection.
                    ConfigSection behaviourSection = itemSection.getSectionWrapper(path);

                    // Here "small_hitbox" is read first and "small" is only the fallback, the
                    // reverse of the vehicle case, and the final default is false.
                    boolean isSmallHitbox = itemSection.getBooleanOr(path + ".small_hitbox", itemSection.getBooleanOr(path + ".small", false));

                    // Without an "entity" key the furniture uses an armor stand. The callback logs
                    // a name reported as not valid, and a null result leaves the switch without
                    // storing any furniture.
                    EntityType entityType = itemSection.getEntityTypeOrReport(path + ".entity", EntityType.ARMOR_STAND,
                            entityName -> PluginLogger.error("Entity type '" + entityName + "' not valid for item '" + item.getNamespacedID() + "'. File " + fileName));
                    if (entityType == null) break;

                    // Only armor stands, the types EntityHelper.isItemFrameType accepts and item
                    // displays pass; any other valid type is logged and no furniture is stored.
                    if (!(entityType == EntityType.ARMOR_STAND || EntityHelper.isItemFrameType(entityType) || entityType == EntityType.ITEM_DISPLAY)) {
                        PluginLogger.error("Entity type '" + entityType + "' not allowed (only ARMOR_STAND, ITEM_FRAME or GLOW_ITEM_FRAME, ITEM_DISPLAY) for item '" + item.getNamespacedID() + "'. File " + fileName);
                        break;
                    }

                    // Defaults: no gravity, free rotation, light level -1, not solid, normal
                    // direction, and rotation on shift-interact. drop_when_mined defaults to the
                    // negation of cancel_drop, so "cancel_drop: true" alone means no drop and
                    // neither key means a drop.
                    FurnitureEntity furnitureBehaviour = new FurnitureEntity(
                            item,
                            entityType,
                            itemSection.getBooleanOr(path + ".gravity", false),
                            itemSection.getBooleanOr(path + ".fixed_rotation", false),
                            isSmallHitbox,
                            itemSection.getIntOr(path + ".light_level", -1),
                            itemSection.getBooleanOr(path + ".solid", false),
                            itemSection.getBooleanOr(path + ".opposite_direction", false),
                            itemSection.getBooleanOr(path + ".drop_when_mined", !itemSection.getBooleanOr(path + ".cancel_drop", false)),
                            itemSection.getBooleanOr(path + ".shift_interact_rotate", true)
                    );

                    // Each side defaults to 1 and, unlike the vehicle, has no fallback "size" key.
                    float sizeX = itemSection.getFloatOr(path + ".hitbox.length", 1);
                    float sizeY = itemSection.getFloatOr(path + ".hitbox.width", 1);
                    float sizeZ = itemSection.getFloatOr(path + ".hitbox.height", 1);

                    // Only a solid furniture rejects sides over 4; any other furniture has each
                    // side silently clamped to 4.
                    if (furnitureBehaviour.getSolid() && (sizeX > 4 || sizeY > 4 || sizeZ > 4)) {
                        // A solid furniture with length 5 ends here and keeps its previous scale,
                        // because setScale is skipped.
                        PluginLogger.error("Solid hitbox too big (max 4) for furniture '" + item.getNamespacedID() + "'. File " + fileName);
                    } else {
                        // A non-solid furniture with length 6, width 1 and height 2 gets scale (4,
                        // 1, 2).
                        furnitureBehaviour.setScale(Math.min(sizeX, 4), Math.min(sizeY, 4), Math.min(sizeZ, 4));
                    }

                    float offsetX = itemSection.getFloatOr(path + ".hitbox.length_offset", 0);
                    float offsetY = itemSection.getFloatOr(path + ".hitbox.width_offset", 0);
                    float offsetZ = itemSection.getFloatOr(path + ".hitbox.height_offset", 0);

                    // Only values above 5 are rejected; if any of the three is, none of the
                    // offsets is applied, although offsetY is still used by the legacy presets
                    // below.
                    if (offsetX > 5 || offsetY > 5 || offsetZ > 5) {
                        PluginLogger.error("Hitbox offsets too big (max 5) for furniture '" + item.getNamespacedID() + "'. File " + fileName);
                    } else {
                        furnitureBehaviour.setOffset(offsetX, offsetY, offsetZ);
                    }

                    // The transformation is read from the behaviour's own sub-section and only for
                    // ITEM_DISPLAY. For any other entity type it is reported and ignored, and the
                    // furniture is still stored.
                    if (behaviourSection.hasPath("display_transformation")) {
                        if (entityType != EntityType.ITEM_DISPLAY) {
                            PluginLogger.error("Error loading furniture '" + item.getNamespacedID() + "'. 'display_transformation' is available only for 'item_display'. File " + fileName);
                        } else {
                            ConfigSection displayTransformationSection = behaviourSection.getSectionWrapper("display_transformation");

                            if (displayTransformationSection != null) {
                                if (displayTransformationSection.hasPath("adjust_legacy_model")) {
                                    // Picks one of three fixed presets named after the older
                                    // entity types, each setting the display transform, the
                                    // transformation and the anchor together. An unlisted value
                                    // matches no case and sets none of them, and the manual keys
                                    // in the else branch are not read either.
                                    switch (displayTransformationSection.getStringOr("adjust_legacy_model", "").toLowerCase(Locale.ROOT)) {
                                        case "armor_stand" -> {
                                            furnitureBehaviour.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.HEAD);

                                            // The translation x is -1 only when the width offset
                                            // is exactly 0.5, otherwise 0. With width_offset 0.5
                                            // the translation is (-1, 1.7, 0) at uniform scale
                                            // 0.65, with no rotation.
                                            furnitureBehaviour.setTransformation(new Transformation(
                                                            new Vector3f(offsetY == 0.5f ? -1f : 0f, 1.7f, 0f),
                                                            new Quaternionf(),
                                                            new Vector3f(0.65f),
                                                            new Quaternionf()
                                                    )
                                            );

                                            furnitureBehaviour.setAnchor(ArmorStandTransform.ARMOR_STAND);
                                        }

                                        case "small_armor_stand" -> {
                                            furnitureBehaviour.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.HEAD);

                                            // Same shape as the armor_stand preset but lower and
                                            // smaller: y 0.92 and scale 0.45, with the same 0.5
                                            // width offset rule for x.
                                            furnitureBehaviour.setTransformation(new Transformation(
                                                            new Vector3f(offsetY == 0.5f ? -1f : 0f, 0.92f, 0f),
                                                            new Quaternionf(),
                                                            new Vector3f(0.45f),
                                                            new Quaternionf()
                                                    )
                                            );

                                            furnitureBehaviour.setAnchor(ArmorStandTransform.SMALL_ARMOR_STAND);
                                        }

                                        case "item_frame" -> {
                                            furnitureBehaviour.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.FIXED);

                                            // No translation, half scale, and a right rotation of
                                            // 270 degrees about the X axis, converted to radians
                                            // because AxisAngle4f takes radians.
                                            furnitureBehaviour.setTransformation(new Transformation(
                                                            new Vector3f(0f, 0f, 0f),
                                                            new Quaternionf(),
                                                            new Vector3f(0.5f),
                                                            new Quaternionf(new AxisAngle4f((float) Math.toRadians(270), 1f, 0f, 0f))
                                                    )
                                            );

                                            furnitureBehaviour.setAnchor(ArmorStandTransform.ITEM_FRAME);
                                        }
                                    }
                                } else {
                                    // Without a preset the display transform comes from the
                                    // "transform" key, and FIXED is the fallback passed to
                                    // EnumParser.
                                    furnitureBehaviour.setItemDisplayTransform(EnumParser.parseEnumOrDefault(
                                                    displayTransformationSection.getString("transform"),
                                                    ItemDisplay.ItemDisplayTransform.class,
                                                    ItemDisplay.ItemDisplayTransform.FIXED)
                                    );

                                    // Each rotation is read by parseQuaternion and is the identity
                                    // quaternion when not configured.
                                    Quaternionf rightRotation = parseQuaternion(displayTransformationSection, "right_rotation");
                                    Quaternionf leftRotation = parseQuaternion(displayTransformationSection, "left_rotation");
                                    Vector3f scale = new Vector3f(1f, 1f, 1f);
                                    Vector3f translation = new Vector3f(0f, 0f, 0f);

                                    // Scale and translation default to (1, 1, 1) and (0, 0, 0);
                                    // when a key exists, its x, y and z children are each read.
                                    if (displayTransformationSection.hasPath("scale"))
                                        scale = new Vector3f(displayTransformationSection.getFloat("scale.x"),
                                                displayTransformationSection.getFloat("scale.y"),
                                                displayTransformationSection.getFloat("scale.z")
                                        );
                                    if (displayTransformationSection.hasPath("translation"))
                                        translation = new Vector3f(displayTransformationSection.getFloat("translation.x"),
                                                displayTransformationSection.getFloat("translation.y"),
                                                displayTransformationSection.getFloat("translation.z")
                                        );

                                    // The render size falls back to the hitbox width and height
                                    // read above, before any clamping. A non-solid furniture with
                                    // width 6 therefore renders 6 wide, though its hitbox scale
                                    // was clamped to 4.
                                    furnitureBehaviour.setDisplaySize(
                                            displayTransformationSection.getFloatOr("render_size.width", sizeY),
                                            displayTransformationSection.getFloatOr("render_size.height", sizeZ)
                                    );

                                    // Bukkit's Transformation takes translation, left rotation,
                                    // scale and right rotation in that order, so scale sits
                                    // between the two rotations.
                                    furnitureBehaviour.setTransformation(new Transformation(translation, leftRotation, scale, rightRotation));
                                }
                            }
                        }
                    }

                    // All three surfaces are allowed by default; the arguments go in the order
                    // walls, ceiling, floor.
                    furnitureBehaviour.setFlags(
                            itemSection.getBooleanOr(path + ".placeable_on.walls", true),
                            itemSection.getBooleanOr(path + ".placeable_on.ceiling", true),
                            itemSection.getBooleanOr(path + ".placeable_on.floor", true)
                    );

                    // The break suffix is passed to setNamespace and the place suffix to
                    // setItemId, each only when its key exists.
                    if (itemSection.hasPath(path + ".permission_suffix.break")) {
                        furnitureBehaviour.setNamespace(
                                itemSection.getStringOr(path + ".permission_suffix.break", null)
                        );
                    }

                    if (itemSection.hasPath(path + ".permission_suffix.place")) {
                        furnitureBehaviour.setItemId(
                                itemSection.getStringOr(path + ".permission_suffix.place", null)
                        );
                    }

                    behaviours.put("furniture", furnitureBehaviour);
                }
                case "furniture_sit" -> {
                    // Sitting defaults: height 0, opposite direction on, sit_all_solid_blocks on,
                    // passenger front view on, and passenger body rotation off.
                    FurnitureSitBehaviour furnitureSitBehaviour = new FurnitureSitBehaviour(
                            item,
                            itemSection.getDoubleOr(path + ".sit_height", 0),
                            itemSection.getBooleanOr(path + ".opposite_direction", true),
                            itemSection.getBooleanOr(path + ".sit_all_solid_blocks", true),
                            itemSection.getBooleanOr(path + ".passenger_front_view_on_sit", true),
                            itemSection.getBooleanOr(path + ".passenger_rotate_body", false)
                    );

                    behaviours.put("furniture_sit", furnitureSitBehaviour);
                }
                // Both kinds share this parsing; only the class created and the key it is stored
                // under differ. The machine is stored before any trades are read, so an entry with
                // a bad or missing trades_list still leaves a machine, just with fewer or no
                // trades.
                case "furniture_trade_machine", "block_trade_machine" -> {
                    TradeMenu tradeMachineBehaviour = null;

                    if (behaviourName.equals("furniture_trade_machine")) {
                        tradeMachineBehaviour = new FurnitureTradeMachineBehaviour(item, itemSection.getStringOr(path + ".title", "Trades"));
                        behaviours.put("furniture_trade_machine", tradeMachineBehaviour);
                    } else {
                        tradeMachineBehaviour = new BlockTradeMachineBehaviour(item, itemSection.getStringOr(path + ".title", "Trades"));
                        behaviours.put("block_trade_machine", tradeMachineBehaviour);
                    }

                    if (itemSection.hasPath(path + ".permission"))
                        tradeMachineBehaviour.setPermission(itemSection.getString(path + ".permission"));

                    if (itemSection.hasPath(path + ".gui_texture")) {
                        // Textures are applied only when both left and right are set. The title
                        // offset, default -97, is then set, and updateTitle is called only after
                        // both textures and the offset are in place.
                        if (itemSection.hasPath(path + ".gui_texture.left") && itemSection.hasPath(path + ".gui_texture.right")) {
                            tradeMachineBehaviour.setLeftText(ItemRegistry.getInstance().packGenerator.getById(itemSection.getString(path + ".gui_texture.left")));
                            tradeMachineBehaviour.setRightText(ItemRegistry.getInstance().packGenerator.getById(itemSection.getString(path + ".gui_texture.right")));

                            tradeMachineBehaviour.setLevel(itemSection.getIntOr(path + ".gui_texture.title_offset", -97));
                            tradeMachineBehaviour.updateTitle();
                        } else {
                            PluginLogger.error("Missing texture for furniture_trade_machine " + item.getNamespacedID() + ". Check if left and right textures exist. File " + fileName);
                        }
                    }

                    String tradesPath = path + ".trades_list";
                    // Without trades_list the error is logged and parsing moves on to the next
                    // behaviour entry.
                    if (!itemSection.hasPath(path + ".trades_list")) {
                        PluginLogger.error("No trades_list found for item '" + item.getNamespacedID() + "'. File " + fileName);
                        continue;
                    }

                    List<String> allTrades = itemSection.getKeysAt(path + ".trades_list");

                    // Each trade needs a result item and a slot1 item; slot2 is optional. Trades
                    // are added in the order getKeysAt returns them.
                    for (String tradeName : allTrades) {

                        if (!itemSection.hasPath(tradesPath + "." + tradeName + ".result.item")) {
                            PluginLogger.error("No result for trade '" + tradeName + "' of " + item.getNamespacedID() + ". File " + fileName);
                            continue;
                        }

                        // A null result from the registry drops this trade with no message of its
                        // own here. Amounts are set only after a successful lookup and default to
                        // 1.
                        ItemStack resultItem = registry.getItemStack(itemSection.getString(tradesPath + "." + tradeName + ".result.item"), fileName);

                        if (resultItem == null) {
                            continue;
                        }

                        resultItem.setAmount(itemSection.getIntOr(tradesPath + "." + tradeName + ".result.amount", 1));

                        ItemStack ingredientsItem1 = registry.getItemStack(itemSection.getString(tradesPath + "." + tradeName + ".ingredients.slot1.item"), fileName);

                        if (ingredientsItem1 == null) {
                            continue;
                        }

                        ingredientsItem1.setAmount(itemSection.getIntOr(tradesPath + "." + tradeName + ".ingredients.slot1.amount", 1));

                        ItemStack ingredientsItem2 = null;
                        // A slot2 item that is named but not found drops the whole trade, not just
                        // the second ingredient.
                        if (itemSection.hasPath(tradesPath + "." + tradeName + ".ingredients.slot2.item")) {
                            ingredientsItem2 = registry.getItemStack(itemSection.getString(tradesPath + "." + tradeName + ".ingredients.slot2.item"), fileName);

                            if (ingredientsItem2 == null) {
                                continue;
                            }

                            ingredientsItem2.setAmount(itemSection.getIntOr(tradesPath + "." + tradeName + ".ingredients.slot2.amount", 1));
                        }

                        // A null ingredientsItem2 means the trade has one ingredient.
                        tradeMachineBehaviour.addTrade(resultItem, ingredientsItem1, ingredientsItem2);
                    }
                }
                case "entity_summoner" -> {
                    // The entity key has no default and is passed on as null when absent.
                    // max_per_chunk and decrement_durability also stay null when absent, and
                    // decrement_amount defaults to 1.
                    String entityKey = itemSection.getStringOr(path + ".entity", null);

                    try {
                        EntitySummonerBehaviour entitySummonerBehaviour = new EntitySummonerBehaviour(
                                item,
                                entityKey,
                                itemSection.nullableInt(path + ".max_per_chunk", null),
                                itemSection.nullableInt(path + ".decrement_durability", null),
                                itemSection.getIntOr(path + ".decrement_amount", 1)
                        );

                        behaviours.put("entity_summoner", entitySummonerBehaviour);
                    } catch (IllegalArgumentException ignored) {
                        PluginLogger.error("Invalid 'entity' on 'entity_summoner' behaviour of '" + item.getNamespacedID() + "'. File " + fileName);
                    }
                }
                case "complex_furniture" -> {
                    // Requires custom entities to be enabled in the global settings; otherwise the
                    // entry is logged and the switch is left with nothing stored.
                    if (!ItemsAdderSettings.customEntitiesEnabled) {
                        PluginLogger.error("Can't load complex_furniture for item '" + item.getNamespacedID() + "'. Custom entities are disabled in config.yml. File " + fileName);
                        break;
                    }

                    String entityKey = itemSection.getStringOr(path + ".entity", null);

                    try {
                        BlockSounds furnitureSounds = BlockSounds.INSTANCE;
                        // Custom sounds are only built when a place or break sound is configured;
                        // otherwise the shared BlockSounds.INSTANCE is used.
                        if (itemSection.hasPath(path + ".sound.place") || itemSection.hasPath(path + ".sound.break")) {
                            furnitureSounds = new BlockSounds();
                            // When only one of the two sounds is configured, the other is still
                            // initialised, with a null name and volume and pitch of 1.
                            furnitureSounds.initPlaceSound(
                                    itemSection.getStringOr(path + ".sound.place.name", null),
                                    itemSection.getFloatOr(path + ".sound.place.volume", 1.0f),
                                    itemSection.getFloatOr(path + ".sound.place.pitch", 1.0f)
                            );
                            furnitureSounds.initBreakSound(
                                    itemSection.getStringOr(path + ".sound.break.name", null),
                                    itemSection.getFloatOr(path + ".sound.break.volume", 1.0f),
                                    itemSection.getFloatOr(path + ".sound.break.pitch", 1.0f)
                            );
                        }

                        // Unlike the furniture case, most options here stay null when absent
                        // rather than taking a default; only the three placement offsets default
                        // to 0.
                        ComplexFurnitureBehaviour complexFurnitureBehaviour = new ComplexFurnitureBehaviour(
                                item,
                                entityKey,
                                itemSection.getBooleanOrNull(path + ".static", null),
                                itemSection.nullableInt(path + ".max_per_chunk", null),
                                itemSection.nullableInt(path + ".light_level", null),
                                itemSection.getBooleanOrNull(path + ".solid", null),
                                itemSection.getBooleanOrNull(path + ".drop_when_mined", null),
                                itemSection.getStringOr(path + ".permission_suffix", null),
                                furnitureSounds,
                                itemSection.getDoubleOr(path + ".placement_offset.ceiling", 0),
                                itemSection.getDoubleOr(path + ".placement_offset.floor", 0),
                                itemSection.getDoubleOr(path + ".placement_offset.wall", 0)
                        );

                        behaviours.put("complex_furniture", complexFurnitureBehaviour);
                    } catch (IllegalArgumentException ignored) {
                        PluginLogger.error("Invalid 'entity' on 'complex_furniture' behaviour of '" + item.getNamespacedID() + "'. File " + fileName);
                    }
                }
                case "liquid_bucket" -> {
                    // With liquids disabled this entry is ignored without a message.
                    if (ItemsAdderSettings.liquidsEnabled) {
                        String liquidName = itemSection.getStringOr(path + ".name", null);
                        // The liquid is looked up by name in the registry's hudMap. A missing or
                        // unknown name is logged, and continue moves on to the next entry.
                        LiquidType liquidType = ItemRegistry.getInstance().hudMap.get(liquidName);
                        if (liquidType == null) {
                            PluginLogger.error("Liquid with name '" + liquidName + "' not found for liquid bucket '" + item.getNamespacedID() + "'. File " + fileName);
                            continue;
                        }
                        LiquidBucketBehaviour liquidBucketBehaviour = new LiquidBucketBehaviour(item, liquidType);

                        behaviours.put("liquid_bucket", liquidBucketBehaviour);
                        // itemCache maps the bucket type's namespaced ID to this item's namespaced
                        // ID.
                        ItemRegistry.getInstance().itemCache.put(liquidBucketBehaviour.getBucketType().getNamespacedID(), item.getNamespacedID());
                    }
                }
                case "liquid_analyzer" -> {
                    // Needs both a true flag and liquids enabled; otherwise nothing is stored and
                    // nothing is logged.
                    if (itemSection.getBoolean(path) && ItemsAdderSettings.liquidsEnabled) {
                        LiquidAnalyzerBehaviour liquidAnalyzerBehaviour = new LiquidAnalyzerBehaviour(item);
                        behaviours.put("liquid_analyzer", liquidAnalyzerBehaviour);
                    }
                }
                case "sapling" -> {
                    // tree_populator is required and is looked up in TreePopulator.treePopulators.
                    // A missing key or an unknown name is logged and leaves the switch without a
                    // sapling.
                    String treePopulatorName = itemSection.getStringOr(path + ".tree_populator", null);
                    if (treePopulatorName == null) {
                        PluginLogger.error("Cannot create sapling '" + item.getNamespacedID() + ". You didn't set tree_populator in sapling behaviour. File " + fileName);
                        break;
                    }
                    TreePopulator treePopulator = (TreePopulator) TreePopulator.treePopulators.get(treePopulatorName);
                    if (treePopulator == null) {
                        PluginLogger.error("Cannot create sapling '" + item.getNamespacedID() + "'. tree_populator '" + treePopulatorName + "' doesn't exist. File " + fileName);
                        break;
                    }
                    SaplingBehaviour saplingBehaviour = new SaplingBehaviour(item, treePopulator);

                    behaviours.put("sapling", saplingBehaviour);
                }
            }

            // apply break and place sounds to the furniture or vehicle behaviour, if any
            FurnitureItem furnitureItem = getPlacementItem();
            // The identity check lets the sounds be applied only in the iteration whose stored
            // behaviour is the placement item. If both furniture and vehicle exist,
            // getPlacementItem returns the furniture, so only it gets sounds. The defaults are the
            // armor stand break and place sounds at volume 1 and pitch 0.8.
            if (furnitureItem != null && furnitureItem == behaviours.get(behaviourName)) {
                furnitureItem.data.initBreakSound(itemSection.getStringOr(path + ".sound.break.name", "minecraft:entity.armor_stand.break"),
                        itemSection.getFloatOr(path + ".sound.break.volume", 1.0f),
                        itemSection.getFloatOr(path + ".sound.break.pitch", 0.8f));
                furnitureItem.data.initPlaceSound(itemSection.getStringOr(path + ".sound.place.name", "minecraft:entity.armor_stand.place"),
                        itemSection.getFloatOr(path + ".sound.place.volume", 1.0f),
                        itemSection.getFloatOr(path + ".sound.place.pitch", 0.8f));
            }
        }

        // Runs once after all entries are read, so only the behaviours actually stored are
        // registered.
        registerBehaviours();
    }

    /**
     * For each behaviour key, namespaceMap maps this item's namespaced ID to the item, so a repeat
     * simply replaces it. typeMap and extraMap instead append the namespaced ID and getId to
     * lists, so a second run would add duplicate entries.
     */
    private void registerBehaviours() {
        for (Map.Entry<String, Behaviour> entry : behaviours.entrySet()) {
            ((Map) ItemRegistry.getInstance().namespaceMap.computeIfAbsent(entry.getKey(), k -> new HashMap<>())).put(item.getNamespacedID(), item);
            ((List) ItemRegistry.getInstance().typeMap.computeIfAbsent(entry.getKey(), k -> new ArrayList<>())).add(item.getNamespacedID());
            ((List) ItemRegistry.getInstance().extraMap.computeIfAbsent(entry.getKey(), k -> new ArrayList<>())).add(item.getId());
        }
    }

    public boolean hasBehaviour(String behaviourKey) {
        return behaviours.containsKey(behaviourKey);
    }

    @Nullable
    public Behaviour getBehaviour(String behaviourKey) {
        // Returns null when no behaviour is stored under that key.
        return behaviours.get(behaviourKey);
    }

    @Nullable
    public FurnitureItem getPlacementItem() {
        // Furniture wins over vehicle, and the result is null when neither exists. Whatever is
        // stored under either key must be a FurnitureItem, or the cast throws ClassCastException.
        FurnitureItem furnitureBehaviour = (FurnitureItem) item.behaviours.getBehaviour("furniture");
        if (furnitureBehaviour == null) {
            furnitureBehaviour = (FurnitureItem) item.behaviours.getBehaviour("vehicle");
        }
        return furnitureBehaviour;
    }

    public void copyBehavioursTo(CustomItem copyToItem) {
        for (Map.Entry<String, Behaviour> entry : behaviours.entrySet()) {
            // Keys the target already has are kept, so the target's own behaviours win over copied
            // ones.
            if (copyToItem.behaviours.behaviours.containsKey(entry.getKey())) continue;

            // withOwner supplies the behaviour to store under the target, which is then registered
            // under the target's IDs in the same three maps as registerBehaviours.
            Behaviour newBehaviour = entry.getValue().withOwner(copyToItem);
            copyToItem.behaviours.behaviours.put(entry.getKey(), newBehaviour);
            // Registers only the copied behaviour, so the target's other behaviours are not
            // appended again to the id lists.
            ((Map) ItemRegistry.getInstance().namespaceMap.computeIfAbsent(entry.getKey(), k -> new HashMap<>())).put(copyToItem.getNamespacedID(), copyToItem);
            ((List) ItemRegistry.getInstance().typeMap.computeIfAbsent(entry.getKey(), k -> new ArrayList<>())).add(copyToItem.getNamespacedID());
            ((List) ItemRegistry.getInstance().extraMap.computeIfAbsent(entry.getKey(), k -> new ArrayList<>())).add(copyToItem.getId());
        }
    }

    /**
     * A "quaternion" child wins over "axis_angle"; without the path or either child the identity
     * quaternion is returned. The angle is in degrees: angle 90 with axis (0, 1, 0) becomes π/2
     * radians, a quarter turn about Y.
     */
    private static Quaternionf parseQuaternion(ConfigSection section, String path) {
        if (section.hasPath(path)) {
            if (section.hasPath(path + ".quaternion")) {
                final float x = section.getFloat(path + ".quaternion.x");
                final float y = section.getFloat(path + ".quaternion.y");
                final float z = section.getFloat(path + ".quaternion.z");
                final float w = section.getFloat(path + ".quaternion.w");
                // Quaternionf takes its components in x, y, z, w order, matching the keys read
                // above.
                return new Quaternionf(x, y, z, w);
            } else if (section.hasPath(path + ".axis_angle")) {
                final float angle = section.getFloat(path + ".axis_angle.angle");
                final float x = section.getFloat(path + ".axis_angle.axis.x");
                final float y = section.getFloat(path + ".axis_angle.axis.y");
                final float z = section.getFloat(path + ".axis_angle.axis.z");
                return new Quaternionf(new AxisAngle4f((float) Math.toRadians(angle), x, y, z));
            }
        }
        return new Quaternionf();
    }
}
