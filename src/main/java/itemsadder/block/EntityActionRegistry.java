/*
 * Builds and runs the per-event action lists of one configured custom entity. loadEventActions
 * reads the entity's events section from its config file. Each entry whose key starts with
 * summon_entity, execute_command or script becomes a component that addAction files under its
 * event, and an event may also get a cooldown. runActions later walks one event's list in
 * insertion order, checks permissions and hands each component to the caller's Transformer, while
 * flow modifiers from parseActionOptions can stop or skip later components based on earlier
 * results. The actions and cooldowns maps are public and shared with callers, and stay empty until
 * loadEventActions has run.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class EntityActionRegistry {
    /**
     * Supplies the model id and namespace, the config file and the all-actions permission read by
     * both loading and running.
     */
    final EntitySettings owner;

    public EntityActionRegistry(EntitySettings entitySettings) {
        this.owner = entitySettings;
    }

    /**
     * Event to its components in the order they were added; an event gets a key only when its
     * first component is added, so containsKey also answers whether it has any actions.
     */
    public final HashMap<EntityAction, List<AbstractRecipeComponent>> actions = new HashMap<>();
    /**
     * Milliseconds per event, present only for events whose config contains a cooldown path.
     */
    public final HashMap<EntityAction, Long> cooldowns = new HashMap<>();

    /**
     * Returns without logging when the config file or the events section is missing. Events are
     * scanned in EntityAction declaration order, and within an event the entry keys are matched by
     * prefix, so summon_entity_1 and summon_entity_2 both become summon actions; keys with any
     * other prefix are ignored without a message.
     */
    public void loadEventActions() {
        String namespace = this.owner.model.namespace;
        String namespacedID = this.owner.model.getNamespacedID();
        ConfigFile config = this.owner.getConfigFile();
        if (config == null) {
            return;
        }
        ConfigSection events = config.getSectionWrapper("entities." + this.owner.model.id + ".events");
        if (events == null) {
            return;
        }
        for (EntityAction action : EntityAction.values()) {
            if (events.contains(action.toString())) {
                // At 20 ticks per second a value of 30 becomes 30 * 1000 / 20 = 1500 ms;
                // multiplying by 1000L first widens to long, so large tick counts cannot overflow
                // int.
                if (config.hasPath("entities." + this.owner.model.id + ".events." + action + ".cooldown")) {
                    // Configured in ticks, stored in milliseconds
                    this.cooldowns.put(action, config.getIntOr("entities." + this.owner.model.id + ".events." + action + ".cooldown", 0) * 1000L / 20);
                }
                // A null section means the event key holds a plain value rather than a map; any
                // cooldown stored above still stands.
                ConfigSection actionSection = events.getSectionWrapper(action.toString());
                if (actionSection == null) {
                    continue;
                }
                for (String actionName : (List<String>) ConfigFile.getKeys(actionSection, "")) {
                    ConfigSection aSection = actionSection.getSectionWrapper(actionName);
                    if (aSection == null) {
                        continue;
                    }
                    if (actionName.startsWith("summon_entity")) {
                        String entityToSummon = aSection.getString("entity");
                        if (entityToSummon == null) {
                            PluginLogger.error("Missing 'entity' for action '" + actionName + "' " + "in event '" + action + "' for entity '" + namespacedID + "'. " + "File: " + config.getFilePath());
                            continue;
                        }
                        // The target must already be in EntityManager's entitiesById when this
                        // runs, otherwise the action is logged and dropped.
                        if (!EntityManager.getInstance().entitiesById.containsKey(entityToSummon)) {
                            PluginLogger.error("Unknown entity '" + entityToSummon + "' for action '" + actionName + "' " + "in event '" + action + "' for entity '" + namespacedID + "'. " + "File: " + config.getFilePath());
                            continue;
                        }
                        // An IllegalArgumentException from the builder is logged with the file
                        // path, and only this one action is dropped; the loop carries on with the
                        // next entry.
                        try {
                            this.addAction(action, SummonEntityAction.builder(entityToSummon).
                                    maxPerChunk(aSection.nullableInt("max_per_chunk", null)).
                                    permission(aSection.getStringOr("permission", null)).
                                    delay(aSection.getLongOrNull("delay", null)).
                                    flowModifier(this.parseActionOptions(aSection)).
                                    name(actionName).build());
                        } catch (IllegalArgumentException e) {
                            PluginLogger.error("Failed to register action '" + actionName + "' " + "in event '" + action + "' for entity '" + namespacedID + "'. " + e.getMessage() + ". " + "File: " + config.getFilePath());
                        }
                    } else if (actionName.startsWith("execute_command")) {
                        // as_console and silent default to true when absent, and an unset
                        // flow_success_if_message_contains, permission or delay reaches the
                        // builder as null.
                        CommandActionBuilder command = CommandAction.newBuilder().command(aSection.getString("command")).
                                asConsole(aSection.getBooleanOr("as_console", true)).
                                silent(aSection.getBooleanOr("silent", true)).
                                successIfMessageContains(aSection.getStringOr("flow_success_if_message_contains", null)).
                                permission(aSection.getStringOr("permission", null)).
                                delay(aSection.getLongOrNull("delay", null)).
                                flowModifier(this.parseActionOptions(aSection)).
                                name(actionName);
                        this.addAction(action, command.build());
                    } else if (actionName.startsWith("script")) {
                        String scriptName = aSection.getString("name");
                        if (scriptName == null) {
                            PluginLogger.error("&cMissing script name for action &e" + actionName + "&c of custom entity &e" + namespacedID);
                            continue;
                        }
                        // .jspp is removed before .js, otherwise 'boss.jspp' would become
                        // 'bosspp'; replace removes the suffixes anywhere in the name, not only at
                        // its end.
                        scriptName = scriptName.replace(".jspp", "").replace(".js", "").replace(".java", "");
                        String scriptKey = scriptName;
                        // A name without a colon is scoped to the entity's namespace, so 'boss' in
                        // namespace 'mobs' becomes 'mobs:boss', while 'other:boss' is kept as
                        // written.
                        if (!scriptKey.contains(":")) {
                            scriptKey = namespace + ":" + scriptName;
                        }
                        ClassDescriptor script = ScriptLoader.getScript(scriptKey);
                        if (script == null) {
                            PluginLogger.error("&cScript &e" + scriptKey + "&c not found for action &e" + actionName + "&c of item &e" + namespacedID);
                            continue;
                        }
                        // Script actions get no permission, delay, name or flow modifier from
                        // config.
                        this.addAction(action, ScriptAction.builder().script(scriptKey).scriptClass(script).build());
                    }
                }
            }
        }
    }

    /**
     * Takes the first ChainCondition, in declaration order, whose key is present in the section,
     * so at most one modifier applies per action. A Boolean value such as true leaves data null,
     * while any other value is read as a string and later matched against action names. Returns
     * null when no condition key is present.
     */
    public FlowModifier parseActionOptions(ConfigSection section) {
        for (ChainCondition condition : ChainCondition.values()) {
            if (section.contains(condition.key)) {
                String value = null;
                if (!(section.getRaw(condition.key) instanceof Boolean)) {
                    value = section.getString(condition.key);
                }
                return new FlowModifier(condition, value);
            }
        }
        return null;
    }

    /**
     * Appends to the event's list, creating it on first use; putting back an existing list is
     * harmless. Duplicates are not checked, so adding the same component twice makes it run twice.
     * Returns the component for chaining.
     */
    public AbstractRecipeComponent addAction(EntityAction event, AbstractRecipeComponent action) {
        List<AbstractRecipeComponent> l;
        if (this.actions.containsKey(event)) {
            l = this.actions.get(event);
        } else {
            l = new ArrayList<>();
        }
        l.add(action);
        this.actions.put(event, l);
        return action;
    }

    public boolean hasActions(EntityAction event) {
        return this.actions.containsKey(event);
    }

    /**
     * Returns a new empty list for events with no actions, so adding to that result registers
     * nothing; use addAction instead.
     */
    public List<AbstractRecipeComponent> getActions(EntityAction event) {
        if (this.hasActions(event)) {
            return this.actions.get(event);
        }
        return new ArrayList<>();
    }

    /**
     * Gates the whole list only on the owner's all-actions permission, messaging the player and
     * returning an empty list when it is missing; per-component permissions are not checked here.
     */
    @Deprecated
    public List<AbstractRecipeComponent> getPermittedActions(final LivingEntity player, final EntityAction event) {
        if (this.hasActions(event)) {
            if (this.owner.allActionsPermission != null && !player.hasPermission(this.owner.allActionsPermission)) {
                PluginLogger.sendPrefixed(player, Main.langFile.getMessage("no-permission-detail").replace("{permission}", this.owner.allActionsPermission));
                return new ArrayList<>();
            }
            return this.actions.get(event);
        }
        return new ArrayList<>();
    }

    /**
     * Does nothing for non-living entities or events with no actions, and refuses the whole run,
     * with one message, when the owner's all-actions permission is set and missing. Components
     * then run in list order through action.accept. results are tracked only for non-delayed
     * components in lists of two or more, and a STOP condition returns from the method while a
     * SKIP condition only passes over its own component.
     */
    public void runActions(final Entity entity, final EntityAction event, final Transformer action) {
        if (!(entity instanceof LivingEntity)) {
            return;
        }
        if (!this.hasActions(event)) {
            return;
        }
        if (this.owner.allActionsPermission != null && !entity.hasPermission(this.owner.allActionsPermission)) {
            PluginLogger.sendPrefixed(entity, Main.langFile.getMessage("no-permission-detail").replace("{permission}", this.owner.allActionsPermission));
            return;
        }
        BuildStatus lastStatus = null;
        boolean hasSuccess = false;
        boolean hasFail = false;
        List<String> successors = null;
        List<String> failed = null;
        boolean sentPermissionMessage = false;
        List<AbstractRecipeComponent> componentList = this.actions.get(event);
        for (final AbstractRecipeComponent component : componentList) {
            // Each component the entity lacks permission for is skipped, but the no-permission
            // message is sent only for the first such component in this run.
            if (component.requiresPermission()) {
                if (!component.appliesTo(entity)) {
                    if (!sentPermissionMessage) {
                        PluginLogger.sendPrefixed(entity, Main.langFile.getMessage("no-permission-detail").replace("{permission}", component.getPermission()));
                        sentPermissionMessage = true;
                    }
                    continue;
                }
            }
            // Delayed components are handed to the scheduler and the loop moves on at once: they
            // ignore flow modifiers, and their results never reach lastStatus, hasSuccess or the
            // name lists.
            if (component.hasDelay()) {
                SchedulerUtils.runSyncLater(() -> action.accept(component), component.getDelay());
            } else {
                // With a single component there is nothing to chain, so its flow modifier is
                // ignored and its result is discarded.
                if (componentList.size() <= 1) {
                    action.accept(component);
                } else {
                    FlowModifier cond = component.getRequirement();
                    // Conditions are checked only after a component has already run in this call,
                    // so a modifier on the first one to run has no effect. Example: A fails, then
                    // B has SKIP_IF_LAST_FAIL and is skipped; lastStatus stays FAILED, so a
                    // following C with the same modifier is skipped too.
                    if (cond != null && lastStatus != null) {
                        // STOP ends the whole run and SKIP moves to the next action; the
                        // named-action variants compare cond.data against the names of earlier
                        // successes or failures.
                        switch (cond.flow) {
                            case STOP_IF_LAST_SUCCESS:
                                if (lastStatus == BuildStatus.SUCCESS) {
                                    return;
                                }
                                break;
                            case STOP_IF_LAST_FAIL:
                                if (lastStatus == BuildStatus.FAILED) {
                                    return;
                                }
                                break;
                            case SKIP_IF_LAST_SUCCESS:
                                if (lastStatus == BuildStatus.SUCCESS) {
                                    continue;
                                }
                                break;
                            case SKIP_IF_LAST_FAIL:
                                if (lastStatus == BuildStatus.FAILED) {
                                    continue;
                                }
                                break;
                            case STOP_IF_ANY_SUCCESS:
                                if (hasSuccess) {
                                    return;
                                }
                                break;
                            case STOP_IF_ANY_FAIL:
                                if (hasFail) {
                                    return;
                                }
                                break;
                            case SKIP_IF_ANY_SUCCESS:
                                if (hasSuccess) {
                                    continue;
                                }
                                break;
                            case SKIP_IF_ANY_FAIL:
                                if (hasFail) {
                                    continue;
                                }
                                break;
                            case STOP_IF_SUCCESS:
                                if (hasSuccess && CollectionUtils.listContains(successors, cond.data)) {
                                    return;
                                }
                                break;
                            case STOP_IF_FAIL:
                                if (hasFail && CollectionUtils.listContains(failed, cond.data)) {
                                    return;
                                }
                                break;
                            case SKIP_IF_SUCCESS:
                                if (hasSuccess && CollectionUtils.listContains(successors, cond.data)) {
                                    continue;
                                }
                                break;
                            case SKIP_IF_FAIL:
                                if (hasFail && CollectionUtils.listContains(failed, cond.data)) {
                                    continue;
                                }
                                break;
                        }
                    }
                    // Any status replaces lastStatus, but only SUCCESS or FAILED set the flags and
                    // add getActionName to the lists that the named-action cases search for
                    // cond.data.
                    TransformResult result = action.accept(component);
                    lastStatus = result.getStatus();
                    if (result.getStatus() == BuildStatus.SUCCESS) {
                        hasSuccess = true;
                        successors = CollectionUtils.appendTo(successors, component.getActionName());
                    } else if (result.getStatus() == BuildStatus.FAILED) {
                        hasFail = true;
                        failed = CollectionUtils.appendTo(failed, component.getActionName());
                    }
                }
            }
        }
    }

    public boolean hasCooldown(EntityAction action) {
        return this.cooldowns.containsKey(action);
    }

    /**
     * Returns 0 when no cooldown was configured, so callers can compare elapsed milliseconds
     * against it without a null check.
     */
    public Long getCooldown(EntityAction action) {
        if (this.hasCooldown(action)) {
            return this.cooldowns.get(action);
        }
        return 0L;
    }
}
