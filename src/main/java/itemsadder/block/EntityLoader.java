/*
 * Reads the "entities" section of every config file the given registry holds, turns each valid
 * entry into an entity settings builder and hands it to the EntityManager singleton. The file's
 * namespace is added to the registry's blocked keys before its entries are read, even when the
 * file has no entities. Each entry is checked in order (model folder, entity type, animation
 * metadata, boss bar style, boss bar color), and the first failure logs an error and skips only
 * that entry, so the rest of the file still loads. Optional values fall back to defaults inside
 * the builder chain.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.EntityType;
import org.jetbrains.annotations.Nullable;

public class EntityLoader {
    /**
     * The populator loader looks up entities through the same EntityManager singleton that
     * receives the builders registered here.
     */
    public void loadEntities(ItemRegistry registry) {
        for (ConfigFile config : registry.getItemValues()) {
            String namespace = config.getString("info.namespace");
            registry.blockedKeys.add(namespace);

            List<String> keys = config.getKeysAt("entities");
            if (keys == null) {
                // A file with no entities is normal, so it is only reported when the debug flag is
                // on.
                if (Main.configFile.isEnabled("debug.entities.log-entities-loading")) {
                    PluginLogger.log(ChatColor.YELLOW + "    No entity found in file " + config.getFileName());
                }
                continue;
            }

            for (String entityId : keys) {
                @Nullable ConfigSection sec = config.getSectionWrapper("entities." + entityId);
                // The key came from the "entities" listing, so its section is expected to exist;
                // the assert is checked only when JVM assertions are enabled.
                assert sec != null;

                String modelFolder = sec.getStringOr("model_folder", null);
                if (modelFolder == null) {
                    PluginLogger.error("Missing 'model_folder' for entity '" + entityId + "'. File: " + config.getFilePath());
                    continue;
                }

                // Any null from the parser is reported as a missing 'type'.
                EntityType type = EnumParser.parseEnumOrNull(sec.getString("type"), EntityType.class);
                if (type == null) {
                    PluginLogger.error("Missing 'type' for entity '" + entityId + "'. File: " + config.getFilePath());
                    continue;
                }

                EntityModel model = new EntityModel(namespace, entityId);
                // Example: namespace "mypack" and model_folder "mobs/bear" give
                // "/assets/mypack/models/mobs/bear/.metadata"; a false result skips the entity.
                if (!model.loadAnimationFile("/assets/" + namespace + "/models/" + modelFolder + "/.metadata")) {
                    PluginLogger.error("Failed to load model data for entity '" + entityId + "'. File: " + config.getFilePath());
                    continue;
                }

                @Nullable BarStyle bossBarStyle = null;
                // The pattern both null-checks and binds the value: an absent style leaves it
                // null, but a present value that fails to parse drops the whole entity instead of
                // falling back.
                if (sec.getStringOr("boss_bar.style", null) instanceof String s) {
                    bossBarStyle = EnumParser.parseBarStyle(s);
                    if (bossBarStyle == null) {
                        PluginLogger.error("Invalid 'boss_bar.style' for entity '" + entityId + "'. File: " + config.getFilePath());
                        continue;
                    }
                }

                @Nullable BarColor bossBarColor = null;
                // Same rule as the style: absent is allowed, present but unparseable skips the
                // entity.
                if (sec.getStringOr("boss_bar.color", null) instanceof String s) {
                    bossBarColor = EnumParser.parseBarColor(s);
                    if (bossBarColor == null) {
                        PluginLogger.error("Invalid 'boss_bar.color' for entity '" + entityId + "'. File: " + config.getFilePath());
                        continue;
                    }
                }

                @Nullable SoundSet ambientSound = null;
                // Built only when a sound name is set; chance defaults to 0.1 per tick and
                // cooldown to 100 ticks.
                if (sec.getStringOr("sounds.ambient.sound", null) instanceof String s) {
                    ambientSound = new SoundSet(
                        s,
                        sec.getDoubleOr("sounds.ambient.chance_per_tick", 0.1d),
                        sec.getIntOr("sounds.ambient.cooldown_ticks", 100)
                    );
                }

                // Display name defaults to the entity id. For sun burn and loot, the newer key
                // wins when present, else the older key ("can_sun_burn", "can_drop_loot"), else
                // false. max_health stays null when absent, and "invulnerable" is read without an
                // explicit default.
                EntitySettingsBuilder builder = EntitySettings.builder()
                    .setModel(model)
                    .setConfigFile(config)
                    .setDisplayName(sec.getStringOr("display_name", entityId))
                    .setEntityType(type)
                    .setHasBossbar(sec.getBooleanOr("boss_bar.enabled", false))
                    .setSilent(sec.getBooleanOr("silent", true))
                    .setCanSunBurn(sec.getBooleanOr("sun_burn", sec.getBooleanOr("can_sun_burn", false)))
                    .setCanDropLoot(sec.getBooleanOr("drop_vanilla_loot", sec.getBooleanOr("can_drop_loot", false)))
                    .setMountOnInteract(sec.getBooleanOr("mount_on_interact", true))
                    .setShadow(sec.getBooleanOr("shadow", true))
                    .setMaxHealth(sec.getDoubleOrNull("max_health", null))
                    .setBossBarStyle(bossBarStyle)
                    .setBossBarColor(bossBarColor)
                    .setMovementSpeed(sec.getDoubleOr("speed.movement", 0.23))
                    .setFlyingSpeed(sec.getFloatOr("speed.flying", 0.23f))
                    .setInvulnerable(sec.getBoolean("invulnerable"))
                    .setGravity(sec.getBooleanOr("gravity", true))
                    .setAi(sec.getBooleanOr("ai", true))
                    .setEyesHeight(sec.getDoubleOr("eyes_height", .25d))
                    .setSoundAmbient(ambientSound)
                    .setSoundAttack(sec.getStringOr("sounds.attack", null))
                    .setSoundHurt(sec.getStringOr("sounds.hurt", null))
                    .setSoundDeath(sec.getStringOr("sounds.death", null))
                    .setAllActionsPermission(sec.getStringOr("all_actions_permission", null));

                // Reached only after every check above passed.
                EntityManager.getInstance().registerEntityBuilder(builder);
            }
        }
    }
}
