/*
 * Turns the goals section of one custom entity's config into goal objects, then installs those
 * goals on live mobs. A static registry maps goal keys to loaders. loadGoals matches each
 * configured key to a loader by prefix. Each loader reads its options with defaults and builds a
 * goal, or returns null to drop it. applyGoals dispatches on each stored goal's class to the
 * matching mob-control call. The static helpers turn entity names, block lists and selector
 * sections into the matchers that goals test at runtime. loadGoals must run before applyGoals,
 * because applyGoals only replays the stored list.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.inventory.EquipmentSlot;
import org.jetbrains.annotations.Nullable;

public class EntityGoals {
    /**
     * Settings of the entity these goals belong to. It supplies the model id for the config path
     * and log messages, and it is handed to every loader.
     */
    private final EntitySettings entity;

    /**
     * Shared by all instances and filled once by the static block. No registered key is a prefix
     * of another, so a configured key can start with at most one of them. That keeps the unordered
     * HashMap search in loadGoals unambiguous. A new key that prefixes an existing one would make
     * the chosen loader depend on iteration order.
     */
    private static final Map<String, GoalLoader> goalFactories = new HashMap<>();

    /**
     * Registering the same id twice replaces the earlier loader.
     */
    private static void registerGoal(String id, GoalLoader loader) {
        goalFactories.put(id, loader);
    }

    static {
        // Returns null, which skips the goal, only when createTarget cannot resolve the entity
        // name. Chance is configured as a percentage, so the default 20 becomes 0.2.
        registerGoal("look_at_entity", (entityId, entity, goal, action, file) -> {
            HurtByTargetEntry target = createTarget(goal, action, entityId, file);
            if (target == null) {
                PluginLogger.error("Failed to register action '" + action + "' for entity '" + entityId + "'. Invalid entity type or selector. File: " + file.getFileName());
                return null;
            }
            // The casts re-narrow the builder after the setters inherited from the shared goal
            // builders, so the type-specific setters can be chained.
            return ((LookAtEntityGoalBuilder) ((LookAtEntityGoalBuilder) ((LookAtEntityGoalBuilder) LookAtEntityGoal.builder()
                    .setReplaceVanilla(goal.getBooleanOr("replace_vanilla", true)))
                    .setPriority(goal.getIntOr("priority", 10)))
                    .setEntityType(target.entityType)
                    .setRange(goal.getFloatOr("range", 8f))
                    .setChance(goal.getFloatOr("chance", 20f) / 100f)
                    .setLookForward(goal.getBooleanOr("look_forward", false))
                    .setTargetSelector(target.selector))
                    .build();
        });

        registerGoal("random_look_around", (entityId, entity, goal, action, file) -> ((RandomLookAroundGoalBuilder) ((RandomLookAroundGoalBuilder) RandomLookAroundGoal2.builder()
                .setReplaceVanilla(goal.getBooleanOr("replace_vanilla", true)))
                .setPriority(goal.getIntOr("priority", 10)))
                .build());

        registerGoal("random_wander_around", (entityId, entity, goal, action, file) -> ((RandomWanderGoalBuilder) ((RandomWanderGoalBuilder) RandomWanderGoal.builder()
                .setReplaceVanilla(goal.getBooleanOr("replace_vanilla", true)))
                .setPriority(goal.getIntOr("priority", 10)))
                .speedModifier(goal.getFloatOr("speed_modifier", 1.0f))
                .interval(goal.getIntOr("interval", 10))
                .checkNoActionTime(goal.getBooleanOr("check_no_action_time", true))
                .build());

        // Unlike most goals, this one reads no replace_vanilla option.
        registerGoal("random_teleport_timed", (entityId, entity, goal, action, file) -> ((RandomTeleportTimedGoalBuilder) RandomTeleportTimedGoal.builder()
                .setPriority(goal.getIntOr("priority", 10)))
                .minDelay(goal.getIntOr("min_delay", 10))
                .maxDelay(goal.getIntOr("max_delay", 20))
                .build());

        // The default chance of 100 becomes 1.0, and a configured 50 becomes 0.5.
        registerGoal("random_teleport_on_hit", (entityId, entity, goal, action, file) -> ((RandomTeleportOnHitGoalBuilder) RandomTeleportOnHitGoal.builder()
                .setPriority(goal.getIntOr("priority", 10)))
                .checkVisibility(goal.getBooleanOr("check_visibility", true))
                .chance(goal.getFloatOr("chance", 100f) / 100f)
                .build());

        // Resolves the target the same way as look_at_entity. must_be_angry_at is read by
        // createTarget only for keys starting with attack_near, so it can reach a selector only
        // through this loader.
        registerGoal("attack_near", (entityId, entity, goal, action, file) -> {
            HurtByTargetEntry target = createTarget(goal, action, entityId, file);
            if (target == null) {
                PluginLogger.error("Failed to register action '" + action + "' for entity '" + entityId + "'. Invalid entity type or selector. File: " + file.getFileName());
                return null;
            }
            // This chain ends with buildAttack instead of build.
            return ((AttackTargetGoalBuilder) ((AttackTargetGoalBuilder) ((AttackTargetGoalBuilder) ((AttackTargetGoalBuilder) AttackTargetGoal.builder()
                    .setReplaceVanilla(goal.getBooleanOr("replace_vanilla", true)))
                    .setPriority(goal.getIntOr("priority", 10)))
                    .setEntityType(target.entityType))
                    .setInterval(goal.getIntOr("interval", 10))
                    .setCheckVisibility(goal.getBooleanOr("check_visibility", true))
                    .setCheckCanNavigate(goal.getBooleanOr("check_can_navigate", true))
                    .setTargetSelector(target.selector))
                    .buildAttack();
        });

        registerGoal("melee_attack", (entityId, entity, goal, action, file) -> ((MeleeAttackGoalBuilder) ((MeleeAttackGoalBuilder) MeleeAttackGoal.builder()
                .setReplaceVanilla(goal.getBooleanOr("replace_vanilla", true)))
                .setPriority(goal.getIntOr("priority", 10)))
                .setSpeedModifier(goal.getFloatOr("speed_modifier", 1.0f))
                .setPauseWhenIdle(goal.getBooleanOr("pause_when_idle", false)).build());

        // Only the mob types reported by RangedBowAttackGoal2 are accepted. For any other type,
        // both warnings are logged and null is returned, so the goal is not added at all.
        registerGoal("ranged_bow_attack", (entityId, entity, goal, action, file) -> {
            if (!RangedBowAttackGoal2.isRangedMob(entity.entityType)) {
                PluginLogger.warn("Custom entity entity '" + entityId + "' is not compatible with RangedBowAttackGoal. This goal will not work as expected. File: " + file.getFileName());
                PluginLogger.warn("Compatible types: " + Arrays.toString(RangedBowAttackGoal2.rangedMobTypes()));
                return null;
            }
            return ((RangedBowAttackGoalBuilder) ((RangedBowAttackGoalBuilder) RangedBowAttackGoal2.builder()
                    .setReplaceVanilla(goal.getBooleanOr("replace_vanilla", true)))
                    .setPriority(goal.getIntOr("priority", 10)))
                    .speedModifier(goal.getFloatOr("speed_modifier", 1))
                    .attackIntervalMin(goal.getIntOr("attack_interval_min", 20))
                    .attackRadius(goal.getFloatOr("attack_radius", 15))
                    .build();
        });

        registerGoal("avoid_entity", (entityId, entity, goal, action, file) -> {
            HurtByTargetEntry target = createTarget(goal, action, entityId, file);
            if (target == null) {
                PluginLogger.error("Failed to register action '" + action + "' for entity '" + entityId + "'. Invalid entity type or selector. File: " + file.getFileName());
                return null;
            }
            return ((AvoidEntityGoalBuilder) ((AvoidEntityGoalBuilder) ((AvoidEntityGoalBuilder) ((AvoidEntityGoalBuilder) AvoidEntityGoal2.builder()
                    .setReplaceVanilla(goal.getBooleanOr("replace_vanilla", true)))
                    .setPriority(goal.getIntOr("priority", 10)))
                    .setEntityType(target.entityType))
                    .setMaxDistance(goal.getFloatOr("max_distance", 12f))
                    .setWalkSpeedModifier(goal.getFloatOr("walk_speed_modifier", 1.0f))
                    .setSprintSpeedModifier(goal.getFloatOr("sprint_speed_modifier", 1.2f))
                    .setTargetSelector(target.selector))
                    .build();
        });

        // Both arrays come from createHurtByTargetEntries, which never returns null. A missing
        // ignore_damage_from or alert_others section gives an empty array, so this loader never
        // returns null.
        registerGoal("hurt_by_target", (entityId, entity, goal, action, file) -> {
            HurtByTargetEntry[] ignoreDamageFromEntities = createHurtByTargetEntries(goal, action, entityId, file, "ignore_damage_from");
            HurtByTargetEntry[] alertOthersBukkitTypes = createHurtByTargetEntries(goal, action, entityId, file, "alert_others");

            return ((HurtByTargetGoalBuilder) ((HurtByTargetGoalBuilder) HurtByTargetGoal.builder()
                    .setReplaceVanilla(goal.getBooleanOr("replace_vanilla", true)))
                    .setPriority(goal.getIntOr("priority", 10)))
                    .setIgnoreDamageFrom(ignoreDamageFromEntities)
                    .setAlertOthers(alertOthersBukkitTypes)
                    .build();
        });

        registerGoal("avoid_sun", (entityId, entity, goal, action, file) ->
                ((AvoidSunGoalBuilder) ((AvoidSunGoalBuilder) AvoidSunGoal.builder()
                        .setReplaceVanilla(goal.getBooleanOr("replace_vanilla", true)))
                        .setPriority(goal.getIntOr("priority", 10)))
                        .build()
        );

        registerGoal("float", (entityId, entity, goal, action, file) ->
                ((FloatGoalBuilder) ((FloatGoalBuilder) FloatGoal2.builder()
                        .setReplaceVanilla(goal.getBooleanOr("replace_vanilla", true)))
                        .setPriority(goal.getIntOr("priority", 10)))
                        .build()
        );

        // An empty or fully invalid blocks list makes createBlockPredicate log an error and return
        // null, which drops the goal.
        registerGoal("move_to_block", (entityId, entity, goal, action, file) -> {
            List<String> blocks = goal.getStringList("blocks");
            Predicate<BlockState> blockPredicate = createBlockPredicate(blocks, action, entityId, file);

            if (blockPredicate == null) return null;
            return ((MoveToBlockGoalBuilder) ((MoveToBlockGoalBuilder) MoveToBlockGoal2.builder()
                    .setReplaceVanilla(goal.getBooleanOr("replace_vanilla", true)))
                    .setPriority(goal.getIntOr("priority", 10)))
                    .predicate(blockPredicate)
                    .speedModifier(goal.getFloatOr("speed_modifier", 1.0f))
                    .searchRange(goal.getIntOr("search_range", 16))
                    .build();
        });

        registerGoal("open_door", (entityId, entity, goal, action, file) ->
                ((OpenDoorGoalBuilder) ((OpenDoorGoalBuilder) OpenDoorGoal2.builder()
                        .setReplaceVanilla(goal.getBooleanOr("replace_vanilla", true)))
                        .setPriority(goal.getIntOr("priority", 10)))
                        .closeDoor(goal.getBooleanOr("close", true))
                        .build()
        );

        registerGoal("break_door", (entityId, entity, goal, action, file) ->
                ((BreakDoorGoalBuilder) ((BreakDoorGoalBuilder) BreakDoorGoal2.builder()
                        .setReplaceVanilla(goal.getBooleanOr("replace_vanilla", true)))
                        .setPriority(goal.getIntOr("priority", 10)))
                        .build()
        );

        // Uses the same block list handling as move_to_block, so an unusable list drops this goal
        // too.
        registerGoal("eat_block", (entityId, entity, goal, action, file) -> {
            List<String> blocks = goal.getStringList("blocks");
            Predicate<BlockState> blockPredicate = createBlockPredicate(blocks, action, entityId, file);

            if (blockPredicate == null) return null;
            return ((EatBlockGoalBuilder) ((EatBlockGoalBuilder) EatBlockGoal4.builder()
                    .setReplaceVanilla(goal.getBooleanOr("replace_vanilla", true)))
                    .setPriority(goal.getIntOr("priority", 10)))
                    .setBukkitPredicate(blockPredicate)
                    .build();
        });
    }

    /**
     * loadGoals appends to this list and applyGoals reads it for every mob. Nothing clears it, so
     * calling loadGoals twice stores each goal twice.
     */
    private final List<AbstractGoal> goals = new ArrayList<>();
    /**
     * Set from the clear_all flag of the goals section. Once true, it stays true.
     */
    private boolean clearAllGoals = false;

    /**
     * No goals are read here. loadGoals must be called first, or applyGoals has nothing to add.
     */
    public EntityGoals(EntitySettings entity) {
        this.entity = entity;
    }

    /**
     * Reads entities.<model id>.goals from the entity's config file. A missing file or section
     * leaves the goal list unchanged. Entries with enabled set to false, and entries that are not
     * sections, are skipped.
     */
    public void loadGoals() {
        String entityId = entity.model.getNamespacedID();
        ConfigFile file = entity.getConfigFile();
        if (file == null) return;

        ConfigSection goalsSection = file.getSectionWrapper("entities." + entity.model.id + ".goals");
        if (goalsSection == null) return;

        for (String actionName : goalsSection.getAllKeys()) {
            // This reads the goals section itself, not the current entry, so the result is the
            // same on every pass. Because the check sits inside the loop, it only takes effect
            // when the section has at least one key.
            if (goalsSection.getBooleanOr("clear_all", false)) {
                clearAllGoals = true;
            }
            ConfigSection action = goalsSection.getSectionWrapper(actionName);
            if (action == null || !action.getBooleanOr("enabled", true)) {
                continue;
            }
            // Goal keys may carry a suffix, so loaders are matched by prefix
            Optional<Map.Entry<String, GoalLoader>> first = goalFactories.entrySet().stream().filter(entry -> actionName.startsWith(entry.getKey())).findFirst();
            // An unknown key only logs a warning, and loading continues with the next key.
            if (first.isEmpty()) {
                PluginLogger.warn("Unknown goal '" + actionName + "' in entity '" + entityId + "'. File: " + file.getFileName());
                continue;
            }
            GoalLoader loader = first.get().getValue();
            // The key name is passed as action so loaders can put it in log messages and
            // createTarget can check its attack_near prefix.
            AbstractGoal load = loader.load(entityId, entity, action, actionName, file);
            // Every null path in the registered loaders logs its reason before returning, so a
            // null is simply dropped here.
            if (load != null) {
                goals.add(load);
            }
        }
    }

    /**
     * Installs the stored goals on one mob in list order. A null mob is logged and nothing is
     * applied.
     */
    public void applyGoals(Mob mob) {
        if (mob == null) {
            PluginLogger.error("Failed to apply goals to a null mob for entity '" + entity.model.getNamespacedID() + "'.");
            return;
        }
        // Clearing runs before the loop so the goals added below are not removed along with the
        // existing ones.
        if (clearAllGoals) {
            MobControlProvider.getApi().clearGoals(mob);
        }
        for (AbstractGoal goal : goals) {
            // Dispatches on the goal's runtime class. Each branch passes that goal's stored fields
            // to the matching mob-control method. A goal class with no case here is logged by the
            // default branch and is not applied.
            switch (goal) {
                case LookAtEntityGoal lookAtEntityGoal ->
                        MobControlProvider.getApi().addLookAtEntityGoal(mob, goal.replaceVanilla, goal.priority, lookAtEntityGoal.entityType, lookAtEntityGoal.range, lookAtEntityGoal.chance, lookAtEntityGoal.lookForward);
                case AttackTargetGoal attackTargetGoal ->
                        MobControlProvider.getApi().addAttackTargetGoal(mob, goal.replaceVanilla, goal.priority, attackTargetGoal.entityType, attackTargetGoal.interval, attackTargetGoal.checkVisibility, attackTargetGoal.checkCanNavigate, null);
                case RandomLookAroundGoal2 lookAroundGoal ->
                        MobControlProvider.getApi().addRandomLookAroundGoal(mob, lookAroundGoal.replaceVanilla, lookAroundGoal.priority);
                case RandomWanderGoal wanderGoal ->
                        MobControlProvider.getApi().addRandomStrollGoal(mob, wanderGoal.replaceVanilla, wanderGoal.priority, wanderGoal.speedModifier, wanderGoal.interval);
                case RandomTeleportTimedGoal teleportTimedGoal ->
                        MobControlProvider.getApi().addRandomTeleportGoal(mob, teleportTimedGoal.priority, teleportTimedGoal.minDelay, teleportTimedGoal.maxDelay);
                case RandomTeleportOnHitGoal onHitGoal ->
                        MobControlProvider.getApi().addTeleportOnHitGoal(mob, onHitGoal.priority, onHitGoal.checkVisibility, onHitGoal.chance);
                case MeleeAttackGoal meleeGoal ->
                        MobControlProvider.getApi().addMeleeAttackGoal(mob, meleeGoal.replaceVanilla, meleeGoal.priority, meleeGoal.speedModifier, meleeGoal.pauseWhenIdle);
                case RangedBowAttackGoal2 bowGoal ->
                        MobControlProvider.getApi().addRangedBowAttackGoal(mob, bowGoal.replaceVanilla, bowGoal.priority, bowGoal.speedModifier, bowGoal.attackIntervalMin, bowGoal.attackRadius);
                case AvoidEntityGoal2 avoidGoal ->
                        MobControlProvider.getApi().addAvoidEntityGoal(mob, avoidGoal.replaceVanilla, avoidGoal.priority, avoidGoal.entityType, avoidGoal.maxDistance, avoidGoal.walkSpeedModifier, avoidGoal.sprintSpeedModifier, null);
                case HurtByTargetGoal hurtByTargetGoal ->
                        MobControlProvider.getApi().addHurtByTargetGoal(mob, hurtByTargetGoal.replaceVanilla, hurtByTargetGoal.priority, hurtByTargetGoal.ignoreDamageFrom, hurtByTargetGoal.alertOthers);
                case AvoidSunGoal avoidSunGoal ->
                        MobControlProvider.getApi().addRestrictSunGoal(mob, goal.replaceVanilla, goal.priority);
                case FloatGoal2 floatGoal ->
                        MobControlProvider.getApi().addFloatGoal(mob, goal.replaceVanilla, goal.priority);
                case MoveToBlockGoal2 moveToBlockGoal ->
                        MobControlProvider.getApi().addMoveToBlockGoal(mob, goal.replaceVanilla, goal.priority,
                                moveToBlockGoal.predicate, moveToBlockGoal.speedModifier, moveToBlockGoal.searchRange);
                case OpenDoorGoal2 openDoorGoal ->
                        MobControlProvider.getApi().addOpenDoorGoal(mob, goal.replaceVanilla, goal.priority, openDoorGoal.closeDoor);
                case BreakDoorGoal2 breakDoorGoal ->
                        MobControlProvider.getApi().addBreakDoorGoal(mob, goal.replaceVanilla, goal.priority);
                case EatBlockGoal4 eatBlockGoal ->
                        MobControlProvider.getApi().addEatBlockGoal(mob, goal.replaceVanilla, goal.priority, eatBlockGoal.bukkitPredicate);
                default ->
                        PluginLogger.error("Unknown goal type '" + goal.getClass().getSimpleName() + "' for entity '" + entity.model.getNamespacedID() + "'.");
            }
        }
    }

    /**
     * Lowercases each block name, then tries it first as a custom block id and next as Bukkit
     * block data. A name that fits neither is logged and skipped, so one valid name and one
     * unknown name give one matcher and one error. Returns null for an empty list or when no name
     * resolved.
     */
    @Nullable
    private static Predicate<BlockState> createBlockPredicate(List<String> blocks, String action, String entityId, ConfigFile file) {
        if (blocks.isEmpty()) {
            PluginLogger.error("Failed to register action '" + action + "' for entity '" + entityId + "'. No blocks specified. File: " + file.getFileName());
            return null;
        }
        List<BlockMatcher> predicates = new ArrayList<>();
        for (String entry : blocks) {
            entry = entry.toLowerCase();
            // Checking custom ids first means a name that is both a custom block and parseable
            // block data is matched as the custom block.
            if (ItemRegistry.getInstance().getBlockItemById(entry) != null) {
                predicates.add(new CustomBlockMatcher(entry));
                continue;
            }
            try {
                BlockData data = Bukkit.createBlockData(entry);
                predicates.add(new BlockDataMatcher(data));
            } catch (IllegalArgumentException ignored) {
                PluginLogger.error("Unknown block '" + entry + "' for action '" + action + "' for entity '" + entityId + "'. File: " + file.getFileName());
            }
        }
        if (predicates.isEmpty()) {
            PluginLogger.error("Failed to register action '" + action + "' for entity '" + entityId + "'. No valid blocks specified. File: " + file.getFileName());
            return null;
        }
        // The predicate matches when any matcher accepts the state, so the list works as an OR. A
        // null state never matches.
        return state -> {
            if (state == null) return false;
            for (BlockMatcher data : predicates) {
                if (data.matches(state)) {
                    return true;
                }
            }
            return false;
        };
    }

    /**
     * Builds a runtime target filter from a selector section. Each equipment key is a slot name.
     * Its value is tried first as a custom item id, then as a material. Blank values are skipped.
     * An unknown slot or item logs an error and returns null for the whole selector.
     */
    private static @Nullable TargetSelector createSelector(ConfigSection selectorEntry, String actionName, String entityId, ConfigFile file, @Nullable EntitySettings filterEntitySettings, @Nullable Boolean requiredAngry) {
        float maxHealth = selectorEntry.getFloatOr("max_health", 199f);
        float minHealth = selectorEntry.getFloatOr("min_health", 0f);
        boolean matchAll = selectorEntry.getBooleanOr("equipment.match_all", true);

        Map<EquipmentSlot, EquipmentMatcher> equipmentSelectors = new HashMap<>();
        for (String key : selectorEntry.getKeysList("equipment")) {
            String equipmentName = selectorEntry.getString("equipment." + key);
            if (equipmentName == null || equipmentName.isEmpty()) {
                continue;
            }
            EquipmentSlot slot = EnumParser.parseEquipmentSlot(key);
            if (slot == null) {
                PluginLogger.error("Failed to register action '" + actionName + "' for entity '" + entityId + "'. Invalid equipment slot '" + key + "'. File: " + file.getFileName());
                return null;
            }
            if (ItemRegistry.getInstance().hasItem(equipmentName)) {
                equipmentSelectors.put(slot, new ItemIdPredicate(equipmentName));
                continue;
            }
            Material material = EnumParser.parseMaterial(equipmentName);
            if (material == null) {
                PluginLogger.error("Failed to register action '" + actionName + "' for entity '" + entityId + "'. Invalid item '" + equipmentName + "' for equipment slot '" + key + "'. File: " + file.getFileName());
                return null;
            }
            equipmentSelectors.put(slot, new JsonPatcher(material));
        }

        // Checks run in this order: renderer identity, health range, anger, then equipment. The
        // first check that fails returns false.
        return (mob, target) -> {
            // Targets that are not modeled entities are rejected only when a custom entity is
            // required.
            ModeledEntity found = EntityManager.getInstance().getRenderer(target);
            if (found == null && filterEntitySettings != null) {
                return false;
            }
            // The renderer is compared by identity. When filterEntitySettings is null, modeled
            // entities pass only with a null renderer.
            if (found != null && found.settings != filterEntitySettings) {
                return false;
            }
            // Both limits are inclusive. With the defaults 0 and 199, a target at 199 health
            // passes and one at 199.5 is rejected.
            if (target.getHealth() < minHealth || target.getHealth() > maxHealth) {
                return false;
            }
            // Only an explicit true requires isAngryAt. Both null and false skip this check.
            if (requiredAngry != null && requiredAngry && !EntityHelper.getApi().isAngryAt(mob, target)) {
                return false;
            }
            // With no equipment rules, the result is just matchAll. True accepts every target that
            // passed the checks above, and false rejects it.
            if (equipmentSelectors.isEmpty()) {
                return matchAll;
            }
            // In match-all mode, the first failing slot rejects the target. In any-match mode, the
            // first matching slot accepts it. Leaving the loop returns matchAll, so any-match mode
            // with two slots and no hit returns false. HashMap iteration order does not change the
            // outcome.
            for (Map.Entry<EquipmentSlot, EquipmentMatcher> entry : equipmentSelectors.entrySet()) {
                EquipmentMatcher matcher = entry.getValue();
                // Modeled entities are checked through their renderer's equipment. Other targets
                // are checked through Bukkit equipment, and they fail when that equipment is null.
                boolean result = found != null ? found.hasEquipmentMatching(entry.getKey(), matcher) : target.getEquipment() != null && matcher.matches(target.getEquipment().getItem(entry.getKey()));
                if (matchAll) {
                    if (!result) return false;
                } else {
                    if (result) return true;
                }
            }
            return matchAll;
        };
    }

    /**
     * Resolves the entity name first as a Bukkit entity type, then as a registered custom entity
     * id, whose Bukkit type is then used. Returns null only when neither matches. If the selector
     * cannot be built, the entry keeps a null selector instead of failing.
     */
    static @Nullable HurtByTargetEntry createTarget(ConfigSection entry, String actionName, String entityId, ConfigFile file) {
        String entityName = entry.getString("entity");
        EntityType bukkit = EnumParser.parseEntityType(entityName);
        final EntitySettings settings;
        if (bukkit == null) {
            if (!EntityManager.getInstance().entitiesById.containsKey(entityName)) {
                return null;
            } else {
                settings = EntityManager.getInstance().entitiesById.get(entityName);
                bukkit = settings.entityType;
            }
        } else {
            settings = null;
        }

        // Stays null for every other action, so createSelector skips its anger check.
        Boolean mustBeAngry = null;
        if (actionName.startsWith("attack_near")) {
            mustBeAngry = entry.getBooleanOrNull("must_be_angry_at", null);
        }

        TargetSelector selector = null;
        // A vanilla type without a selector section gets no selector, so HurtByTargetEntry.test
        // checks only the type. A custom entity with a selector section goes through
        // createSelector, which also requires the target's renderer to belong to that entity.
        if (entry.contains("selector") || settings == null) {
            ConfigSection selectorEntry = entry.getSectionWrapper("selector");
            if (selectorEntry != null) {
                selector = createSelector(selectorEntry, actionName, entityId, file, settings, mustBeAngry);
            }
        } else {
            // A custom entity without a selector section accepts only targets whose renderer holds
            // this exact settings object.
            EntitySettings finalSettings = settings;
            selector = (mob, target) -> {
                ModeledEntity found = EntityManager.getInstance().getRenderer(target);
                if (found == null) {
                    return false;
                }
                return found.settings == finalSettings;
            };
        }

        return new HurtByTargetEntry(bukkit, selector);
    }

    /**
     * Reads each subsection under key as one entry, resolving the entity name the same way as
     * createTarget. An unknown name is logged and that entry is skipped. Unlike createTarget, a
     * custom entity without a selector section gets no identity selector, so any mob of its Bukkit
     * type matches. No anger requirement is ever passed. Returns an empty array when the section
     * is missing or every entry was skipped.
     */
    static HurtByTargetEntry[] createHurtByTargetEntries(ConfigSection goal, String action, String entityId, ConfigFile file, String key) {
        List<HurtByTargetEntry> entries = new ArrayList<>();
        ConfigSection entriesSection = goal.getSectionWrapper(key);
        if (entriesSection != null) {
            for (String entryKey : entriesSection.getAllKeys()) {
                ConfigSection entry = entriesSection.getSectionWrapper(entryKey);
                assert entry != null;

                String entityName = entry.getString("entity");
                EntityType bukkit = EnumParser.parseEntityType(entityName);
                final EntitySettings settings;
                if (bukkit == null) {
                    if (EntityManager.getInstance().entitiesById.containsKey(entityName)) {
                        settings = EntityManager.getInstance().entitiesById.get(entityName);
                        bukkit = settings.entityType;
                    } else {
                        PluginLogger.error("Failed to register action '" + action + "' for entity '" + entityId + "'. Invalid entity type '" + entityName + "'. File: " + file.getFileName());
                        continue;
                    }
                } else {
                    settings = null;
                }

                TargetSelector selector = null;
                ConfigSection selectorEntry = entry.getSectionWrapper("selector");
                if (selectorEntry != null) {
                    selector = createSelector(selectorEntry, action, entityId, file, settings, null);
                }
                entries.add(HurtByTargetEntry.builder().setEntityType(bukkit).setSelector(selector).build());
            }
        }
        return entries.toArray(new HurtByTargetEntry[0]);
    }

}
