/*
 * Keeps a registry of custom entity types, keyed by model namespaced id, and of live ModeledEntity
 * renderers, which are indexed by list, entity UUID, entity id, world and bone client-entity id.
 * The loading methods fill the type registry from the plugin's built-in player model and from
 * animation files in the resource pack folders, and loadEmotes then tunes the emotes found there.
 * Each spawn method builds a ModeledEntity from a type, binds it to a location or a living entity,
 * adds viewers, and hands it to registerRenderer, which enters it into every index. The remove
 * methods take a renderer off the list, its world list and the UUID and entity-id maps, and free
 * any passengers seated on it. scheduleTasks starts Bukkit timers and two executor tasks, and each
 * of them walks the shared renderer list every period to move, animate and show or hide renderers.
 * The emote methods put a player-model renderer over a player, track it per player UUID, and fire
 * the play and end events.
 */
package itemsadder.block;

import com.google.common.collect.ImmutableList;

import dev.lone.itemsadder.Core.OtherPlugins.Citizens.CitizensHook;
import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.api.Events.PlayerEmoteEndEvent;
import dev.lone.itemsadder.api.Events.PlayerEmotePlayEvent;
import dev.lone.itemsadder.resourcepack.ResourcePackBuilder2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Consumer;
import org.bukkit.util.RayTraceResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EntityManager {
    /**
     * Shared tick counter. The animation task reads it to throttle static renderers, and both
     * executor tasks increment it.
     */
    public static int tickCount = 0;
    /**
     * Same value as the 50 ms period that the animation task passes as a literal.
     */
    public static final int ENTITY_TICK_INTERVAL_MS = 50;
    /**
     * Same values as the 5, 200 and 20 tick periods that scheduleTasks passes to its timers as
     * literals.
     */
    private static final long MOVE_TASK_PERIOD_TICKS = 5L;
    private static final long SLOW_TASK_PERIOD_TICKS = 200L;
    private static final long ANIMATION_TASK_PERIOD_TICKS = 20L;
    public static final int FADE_TICKS = 40;
    /**
     * Initialised from a float literal, so the stored double is the float nearest 0.3
     * (0.30000001192092896), not exactly 0.3.
     */
    public static final double PASSENGER_OFFSET_Y = 0.3f;
    public static final long REMOVAL_DELAY_TICKS = 10L;
    public static final double PLAYER_HEIGHT = 1.75;
    public static final double SEAT_HEIGHT_OFFSET = -0.0784000015258789;
    /**
     * Keys in an entity's persistent data container. restoreRendererFor reads the type id stored
     * under CUSTOM_ENTITY_KEY, and both restoreRendererFor and applyPlayerSkin read the skin name
     * stored under CUSTOM_ENTITY_PLAYER_SKIN_KEY.
     */
    public static final NamespacedKey MOUNT_SEAT_KEY = new NamespacedKey("itemsadder", "entity_mount_seat");
    public static final NamespacedKey MOUNT_SEAT_CUSTOM_ENTITY_KEY = new NamespacedKey("itemsadder", "entity_mount_seat_custom_entity");
    public static final NamespacedKey CUSTOM_ENTITY_KEY = new NamespacedKey("itemsadder", "custom_entity");
    public static final NamespacedKey CUSTOM_ENTITY_PLAYER_SKIN_KEY = new NamespacedKey("itemsadder", "custom_entity_player_skin");
    /**
     * Id of the base player model registered by loadPlayerAnimations. The spawn methods refuse it
     * when no skin is given, and the methods below repeat this id as a string literal.
     */
    public static final String PLAYER_ENTITY_ID = "_iainternal:player";
    public static final String PLAYER_MODEL_FOLDER = "_iainternal/models/entity/player/";
    public static final String PLAYER_ANIMATIONS_EXTENSION = "player_animations";
    public static final String PLAYER_ADVANCED_ANIMATIONS_EXTENSION = "player_advanced_animations";
    public static final String PLAYER_NAME = "player";
    /**
     * Plugin resource path that loadPlayerAnimations reads. The method repeats it as a literal.
     */
    public static final String PLAYER_ANIMATIONS_PATH = "internal/player/player.player_animations";
    public static final String ENCODED_SKIN_PROFILE = "ewogICJ0aW1lc3RhbXAiIDogMTY0MzE3MDI3Mjg4NywKICAicHJvZmlsZUlkIiA6ICIzZmM3ZmRmOTM5NjM0YzQxOTExOTliYTNmN2NjM2ZlZCIsCiAgInByb2ZpbGVOYW1lIiA6ICJZZWxlaGEiLAogICJzaWduYXR1cmVSZXF1aXJlZCIgOiB0cnVlLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTQ5MWUyZDMwNzFmNmYxNGQ5MTY3OGU4YTRjZWE2ZGIyMzUxMDI4MTVjNmZmM2QxOWIwYmI5ZTE2ZjlhYjUyZCIsCiAgICAgICJtZXRhZGF0YSIgOiB7CiAgICAgICAgIm1vZGVsIiA6ICJzbGltIgogICAgICB9CiAgICB9CiAgfQp9";
    /**
     * Entity types keyed by their model's namespaced id. registerEntityType overwrites an entry
     * that has the same id.
     */
    public final Map<String, EntitySettings> entitiesById;
    /**
     * The list that every scheduled task walks by index. A renderer stays here from
     * registerRenderer until one of the remove methods or clearAll.
     */
    private final List<ModeledEntity> renderers;
    /**
     * Filled only for renderers that have a backing entity. Hidden, location-bound renderers are
     * reachable through the list and the world map only.
     */
    private final Map<UUID, ModeledEntity> renderersByUuid;
    private final Map<Integer, ModeledEntity> renderersByEntityId;
    private final Map<World, ArrayList<ModeledEntity>> renderersByWorld;
    /**
     * Maps the client-side entity id of each bone to the renderer that owns it, so that a packet
     * aimed at a bone can be resolved to its renderer.
     */
    private final Map<Integer, ModeledEntity> partsByEntityId;
    /**
     * These three are filled by loadAnimationNames. customEntityIds is subtracted from
     * findEntityIds results, and animationOwners drives switchAnimation.
     */
    private List<String> animationNames;
    private HashMap<String, EntitySettings> animationOwners;
    private List<String> customEntityIds;
    /**
     * At most one seat per passenger, because addPassenger and addPassengerToRenderer return false
     * for an entity that is already a key here.
     */
    private final Map<LivingEntity, MountController> seatsByPassenger;
    /**
     * Keyed by player UUID. playEmote and playEmoteForced stop an existing session before they
     * store a new one, so each player holds at most one.
     */
    private final Map<UUID, PlayerRenderHolder> emoteSessionsByPlayer;
    /**
     * Emptied by clearAll.
     */
    public final List<Entity> pendingEntities;
    /** Entity ids of the armor stands that carry seat passengers (MountController adds and removes them). */
    public final Set<Integer> mountStandIds = Collections.synchronizedSet(new java.util.HashSet<>());
    /**
     * Created lazily by getInstance. shutdown does not reset it.
     */
    private static EntityManager instance;
    private EntityEventListener listener;
    /**
     * Four daemon threads run the animation and visibility tasks, so these threads never keep the
     * JVM alive on their own.
     */
    ScheduledExecutorService tickExecutor;
    /**
     * Set by shutdown. A constructor that runs while it is true builds the collections but
     * registers no listener and schedules no tasks.
     */
    private static boolean shuttingDown;

    /**
     * Stays true after shutdown, because shutdown leaves the instance in place.
     */
    public static boolean isInitialized() {
        return (instance != null);
    }

    /**
     * The first call constructs the manager, which registers the listener and starts every
     * scheduled task unless shuttingDown is set.
     */
    public static EntityManager getInstance() {
        if (instance == null) {
            instance = new EntityManager();
        }
        return instance;
    }

    /**
     * The collections are created before the shuttingDown check, so even an instance built during
     * shutdown has non-null fields for the methods below.
     */
    EntityManager() {
        // Each worker thread is a daemon and carries the same name, which makes tick threads easy
        // to spot in thread dumps.
        this.tickExecutor = Executors.newScheduledThreadPool(4, runnable -> {
            Thread t = new Thread(runnable, "ItemsAdder-Entities-Tick");
            t.setDaemon(true);
            return t;
        });
        this.entitiesById = Collections.synchronizedMap(new HashMap<>());
        this.renderers = Collections.synchronizedList(new ArrayList<>());
        this.renderersByUuid = Collections.synchronizedMap(new HashMap<>());
        this.renderersByEntityId = Collections.synchronizedMap(new IntMap<>());
        this.renderersByWorld = Collections.synchronizedMap(new HashMap<>());
        this.partsByEntityId = Collections.synchronizedMap(new IntMap<>());
        this.animationNames = new ArrayList<>();
        this.animationOwners = new HashMap<>();
        this.customEntityIds = new ArrayList<>();
        this.seatsByPassenger = Collections.synchronizedMap(new HashMap<>());
        this.emoteSessionsByPlayer = Collections.synchronizedMap(new HashMap<>());
        this.pendingEntities = Collections.synchronizedList(new ArrayList<>());
        if (shuttingDown) {
            return;
        }
        // The listener is registered before the tasks start, so events are handled by the time the
        // first tick runs.
        this.listener = new EntityEventListener();
        this.listener.register(Main.getInstance());
        this.scheduleTasks();
    }

    /**
     * The flag is set first, so any later construction skips the listener and tasks. clearAll then
     * disposes and unindexes the renderers before the timers for this class and the executor
     * threads are stopped.
     */
    public void shutdown() {
        EntityManager.shuttingDown = true;
        this.clearAll();
        SchedulerUtils.cancelTasksOf(this.getClass());
        // shutdownNow interrupts a tick that is running and drops every pending run of both
        // executor tasks.
        this.tickExecutor.shutdownNow();
    }

    public boolean hasPlayerModel() {
        return this.entitiesById.containsKey(EntityManager.PLAYER_ENTITY_ID);
    }

    public int getRendererCount() {
        return this.renderers.size();
    }

    public void clearEntities() {
        this.entitiesById.clear();
    }

    public Map<LivingEntity, MountController> getSeats() {
        return this.seatsByPassenger;
    }

    /**
     * Keeps every registered id that contains nameFilter as a substring. The player id and all
     * player-mode models in customEntityIds are removed only after the emptiness check. For
     * example, if "_iainternal:player" is the only match and includePlayer is false, the result is
     * an empty list, not "MobNotFound".
     */
    public List<String> findEntityIds(String nameFilter, boolean includePlayer) {
        Set<String> allEntityIds = this.entitiesById.keySet();
        List<String> results = new ArrayList<>();
        for (String entityId : allEntityIds) {
            if (entityId.contains(nameFilter)) {
                results.add(entityId);
            }
        }
        if (results.size() > 0) {
            if (!includePlayer) {
                results.remove("_iainternal:player");
            }
            results.removeAll(this.customEntityIds);
            return results;
        }
        // The placeholder list is immutable, so callers must not add to it.
        return Collections.singletonList("MobNotFound");
    }

    /**
     * Enters the renderer into each index. The UUID and entity-id maps are skipped when it has no
     * entity, and every bone's client entity id is mapped back to the renderer for
     * getPartRenderer.
     */
    void registerRenderer(ModeledEntity renderer) {
        this.renderers.add(renderer);
        if (renderer.hasEntity()) {
            this.renderersByUuid.put(renderer.getEntity().getUniqueId(), renderer);
            this.renderersByEntityId.put(Integer.valueOf(renderer.getEntity().getEntityId()), renderer);
        }
        // Creates the world's list on the first renderer registered there.
        this.renderersByWorld.computeIfAbsent(renderer.getWorld(), world -> new ArrayList()).add(renderer);
        renderer.bonesByName.forEach((boneId, bone) -> this.partsByEntityId.put(Integer.valueOf(bone.clientEntity.entityId), renderer));
    }

    public void registerEntityBuilder(EntitySettingsBuilder builder) {
        this.registerEntityType(builder.build());
    }

    /**
     * Uses the model's namespaced id as the key, so registering a second type with the same model
     * id replaces the first.
     */
    public void registerEntityType(EntitySettings settings) {
        this.entitiesById.put(settings.model.getNamespacedID(), settings);
    }

    /**
     * Splitting "_iainternal:player" gives the namespace "_iainternal" and the value "player". If
     * the built-in model fails to load, the error is logged and nothing is registered.
     */
    public void loadPlayerAnimations() {
        String namespace = "_iainternal:player".split(":")[0];
        String value = "_iainternal:player".split(":")[1];
        EntityModel model;
        try {
            model = new EntityModel(namespace, value);
            model.loadModel("player", Main.readResourceText("internal/player/player.player_animations"), true);
        } catch (Exception exception) {
            PluginLogger.error("Failed to read player animation data: " + namespace + ":" + value, exception);
            return;
        }
        // The base player model is a silent zombie with 20 health, no boss bar, no loot, no sun
        // burning and no mount on interact. Its speeds, bar style and bar color are left null.
        EntitySettingsBuilder builder = EntitySettings.builder().setModel(model).setDisplayName("_iainternal:player").setEntityType(EntityType.ZOMBIE).setHasBossbar(false).setSilent(true).setCanSunBurn(false).setCanDropLoot(false).setMountOnInteract(false).setShadow(true).setMaxHealth(Double.valueOf(20.0)).setBossBarStyle((BarStyle) null).setBossBarColor((BarColor) null).setMovementSpeed((Double) null).setFlyingSpeed((Float) null).setInvulnerable(false);
        getInstance().registerEntityBuilder(builder);
        List<File> rpFolders = ItemRegistry.getPackFolders();
        // Every .player_animations file under every pack folder adds its emotes to the same base
        // model, one file at a time. A failing file is logged and the loop moves on to the next.
        for (File rpFolder : rpFolders) {
            FileUtils.listFiles(rpFolder, new String[]{"player_animations"}, true).forEach(animationFile -> {
                try {
                    // A file that shares its folder with an advanced player-mode model that is
                    // already registered is skipped, so the same folder does not load twice.
                    if (hasDuplicateAnimationFile(animationFile)) {
                        PluginLogger.warn("Warning: Skipped loading of a '.player_animations' file.");
                        PluginLogger.warn("Found both '.player_advanced_animations' and '.player_animations' file in folder.");
                        PluginLogger.warn("Please delete the folder and regenerate it using Blockbench. File: " + PathUtils.displayPath(animationFile));
                        return;
                    }
                    model.loadEmotes(animationFile, ResourcePackBuilder2.getPackNamespace(animationFile) + "_" + FilenameUtils.removeExtension(animationFile.getName()), FileUtils.readFileToString(animationFile, StandardCharsets.UTF_8.toString()));
                } catch (Exception exception) {
                    PluginLogger.error("Failed to load player animations from file: " + animationFile.getAbsolutePath());
                    exception.printStackTrace();
                }
            });
        }
    }

    /**
     * Registers a separate player model for each .player_advanced_animations file found under the
     * pack folders. The id comes from the file's folders.
     */
    public void loadAdvancedPlayerAnimations() {
        for (File resourcePackFolder : (List<File>) ItemRegistry.getPackFolders()) {
            FileUtils.listFiles(resourcePackFolder, new String[]{"player_advanced_animations"}, true).forEach(animationFile -> {
                try {
                    // The duplicate check sees only models registered before this file is reached,
                    // so the order of files decides which one in a shared folder wins.
                    if (this.hasDuplicateAnimationFile(animationFile)) {
                        PluginLogger.warn("Warning: Skipped loading of advanced player animations. Found duplicate. Please delete it and regenerate it using Blockbench. File: " + PathUtils.displayPath(animationFile));
                        return;
                    }
                    // The pack id is the name of the folder four levels above the file, and the
                    // model name is the file's own folder. For example,
                    // "mypack/a/b/robot/x.player_advanced_animations" gives "mypack:robot".
                    String filePackId = animationFile.getParentFile().getParentFile().getParentFile().getParentFile().getName();
                    String filePlayerName = animationFile.getParentFile().getName();
                    // The animation path passed on is the part of the normalized absolute path
                    // after "assets/".
                    EntityManager.getInstance().loadPlayerModel(filePackId + ":" + filePlayerName, PathUtils.substringAfter(PathUtils.normalizePath(animationFile.getAbsolutePath()), "assets/"));
                } catch (Exception exception) {
                    PluginLogger.error("Failed to load player animations from file: " + animationFile.getAbsolutePath());
                    exception.printStackTrace();
                }
            });
        }
    }

    /**
     * For each registered type, reloads its event actions and its goals.
     */
    public void resetAnimations() {
        this.entitiesById.forEach((entityId, settings) -> {
            settings.actionHandler.loadEventActions();
            settings.effectHandler.loadGoals();
        });
    }

    /**
     * True when any registered player-mode model other than the base player sits in the same
     * folder as the given file.
     */
    private boolean hasDuplicateAnimationFile(File animationFile) {
        for (Map.Entry<String, EntitySettings> entityEntry : EntityManager.getInstance().entitiesById.entrySet()) {
            String entityId = entityEntry.getKey();
            EntitySettings settings = entityEntry.getValue();
            if (!entityId.equals("_iainternal:player") && settings.model.playerMode && settings.model.isInSameFolder(animationFile)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expects namespaceId in the form "namespace:name". The split happens outside the try, so an
     * id without a colon throws to the caller.
     */
    public void loadPlayerModel(String namespaceId, String animationsPath) {
        String namespace = namespaceId.split(":")[0];
        String model = namespaceId.split(":")[1];
        PlayerEntityModel entityModel;
        try {
            entityModel = new PlayerEntityModel(namespace, model);
            // If loadAnimationFile returns false, the method returns quietly and no type is
            // registered.
            if (!entityModel.loadAnimationFile(animationsPath)) {
                return;
            }
        } catch (Exception exception) {
            PluginLogger.error("Failed to load custom player model entity: " + namespace + ":" + model);
            exception.printStackTrace();
            return;
        }
        // Same settings as the base player model, except that gravity and AI are switched on.
        EntitySettingsBuilder builder = EntitySettings.builder().setModel(entityModel).setDisplayName(namespaceId).setEntityType(EntityType.ZOMBIE).setHasBossbar(false).setSilent(true).setCanSunBurn(false).setCanDropLoot(false).setMountOnInteract(false).setShadow(true).setMaxHealth(Double.valueOf(20.0)).setBossBarStyle((BarStyle) null).setBossBarColor((BarColor) null).setMovementSpeed((Double) null).setFlyingSpeed((Float) null).setInvulnerable(false).setGravity(true).setAi(true);
        getInstance().registerEntityBuilder(builder);
        PluginLogger.log("Loaded player model " + entityModel.getNamespacedID());
    }

    /**
     * Each key under "emotes" is an emote name that is looked up across player-mode models. The
     * section only has to contain an "id" value; the lookup itself uses the key.
     */
    public void loadEmotes(ConfigFile file) {
        ConfigSection emotesSection = file.getSectionWrapper("emotes");
        if (emotesSection == null) {
            return;
        }
        for (String emoteId : emotesSection.getKeys(false)) {
            ConfigSection section = emotesSection.getSectionWrapper(emoteId);
            // An entry without "id" is logged and skipped before the emote lookup.
            if (section.getStringOr("id", null) == null) {
                PluginLogger.warn("Missing id for emote '" + emoteId + "'. File:" + file.getFilePath());
            } else {
                MutableValue<EntityModel> emoteHolder = MutableValue.empty();
                // findEmote also stores the owning model in emoteHolder, which the disable branch
                // needs in order to remove the animation.
                Animation emote = this.findEmote(emoteId, emoteHolder);
                if (emote != null) {
                    // "enabled: false" deletes the animation from its model, so later playEmote
                    // calls report it as unknown.
                    if (!section.getBooleanOr("enabled", true)) {
                        emoteHolder.value.removeAnimation(emoteId);
                    } else {
                        // Defaults when a key is absent: equipment is shown, the player can move,
                        // head and body rotation are tracked, every cancel condition is on, sounds
                        // stop on stop, the emote end is not skipped, and both speeds are null.
                        emote.setHideEquipment(section.getBooleanOr("hide_equipment.helmet", false), section.getBooleanOr("hide_equipment.mainhand", false), section.getBooleanOr("hide_equipment.offhand", false));
                        emote.setCanPlayerMove(section.getBooleanOr("can_player_move", true));
                        emote.setTrackHeadRotation(section.getBooleanOr("track_player_rotation.head", true));
                        emote.setTrackBodyRotation(section.getBooleanOr("track_player_rotation.body", true));
                        emote.setCancelConditions(section.getBooleanOr("cancel_conditions.sneak", true), section.getBooleanOr("cancel_conditions.take_damage", true), section.getBooleanOr("cancel_conditions.deal_damage", true), section.getBooleanOr("cancel_conditions.in_air", true));
                        emote.setStopSoundsOnStop(section.getBooleanOr("on_stop.stop_sounds", true));
                        emote.setSkipEmoteEndOnStop(section.getBooleanOr("on_stop.skip_emote_end", false));
                        emote.setMovementAndFlyingSpeed(section.getFloatOrNull("speed.movement", (Float) null), section.getFloatOrNull("speed.flying", (Float) null));
                        // Background music is set only when a sound name is present. The category
                        // falls back to MUSIC, volume and pitch to 1, and the repeat interval to 0
                        // seconds.
                        if (section.contains("background_music.sound.name")) {
                            emote.setSound(section.getString("background_music.sound.name"), EnumParser.parseSoundCategory(section.getString("background_music.sound.category"), SoundCategory.MUSIC), section.getFloatOr("background_music.sound.volume", 1.0F), section.getFloatOr("background_music.sound.pitch", 1.0F), section.getFloatOr("background_music.repeat_interval_seconds", 0.0F));
                        }
                    }
                } else {
                    PluginLogger.warn("Unknown emote '" + emoteId + "'. File:" + file.getFilePath());
                }
            }
        }
    }

    /**
     * Spawns without a skin by handing its three flags to spawnWithSkinAt in order.
     */
    @Nullable
    public ModeledEntity spawnAt(String customEntityName, Location location, boolean autoMount, boolean isHidden, boolean ignoreDamage) {
        return this.spawnWithSkinAt(customEntityName, null, location, autoMount, isHidden, ignoreDamage);
    }

    /**
     * Spawns without a skin, not hidden and not ignoring damage.
     */
    @Nullable
    public ModeledEntity spawnAtLocation(String customEntityName, Location location, boolean autoMount) {
        return this.spawnWithSkinAt(customEntityName, null, location, autoMount, false, false);
    }

    /**
     * Shorthand for spawnWithViewers with the idle animation on and a non-static renderer.
     */
    public ModeledEntity spawnWithSkin(String entityId, Location spawnLocation, @Nullable String skinName, List<Player> viewers, boolean lookAtPlayerWhenClose, boolean isHidden, boolean ignoreDamage, @Nullable Consumer<Entity> callback) {
        return this.spawnWithViewers(entityId, spawnLocation, skinName, viewers, lookAtPlayerWhenClose, isHidden, ignoreDamage, true, false, callback);
    }

    /**
     * Shows the renderer only to the listed viewers and not to the whole world. Setting sneaking
     * makes the world-change and refresh methods leave its viewer list alone.
     */
    @Nullable
    public ModeledEntity spawnWithViewers(String entityId, Location spawnLocation, @Nullable String skinName, List<Player> viewers, boolean lookAtPlayerWhenClose, boolean isHidden, boolean ignoreDamage, boolean playIdleAnimation, boolean isStatic, @Nullable Consumer<Entity> callback) {
        if (spawnLocation == null || spawnLocation.getWorld() == null) {
            return null;
        }
        // The base player model cannot be spawned without a skin.
        if (skinName == null && entityId.equals("_iainternal:player")) {
            return null;
        }
        ModeledEntity renderer = new ModeledEntity(this.entitiesById.get(entityId), true);
        renderer.facingCheck = lookAtPlayerWhenClose;
        renderer.hidden = isHidden;
        renderer.ignoreDamage = ignoreDamage;
        renderer.animated = playIdleAnimation;
        renderer.isStatic = isStatic;
        renderer.sneaking = true;
        // A hidden renderer is only bound to the location and spawns no entity, so the callback
        // receives null right away.
        if (isHidden) {
            renderer.bindLocation(spawnLocation);
            if (callback != null) {
                callback.accept((Entity)null);
            }
        } else {
            renderer.spawnEntity(spawnLocation, callback);
        }
        for (Player viewer : viewers) {
            renderer.addViewer(viewer, true);
        }
        if (skinName != null) {
            renderer.changePlayerSkin(skinName);
        }
        // The skin is applied before registration. The animator is then ticked once before the
        // spawn packets are sent.
        this.registerRenderer(renderer);
        renderer.getAnimator().tick();
        renderer.sendSpawnPackets();
        return renderer;
    }

    /**
     * Returns null when there is no world, when the id is unknown, or when a player-mode model
     * (the base player included) has no skin. Every player in the location's world becomes a
     * viewer.
     */
    @Nullable
    public ModeledEntity spawnWithSkinAt(String entityId, @Nullable String skinName, Location location, boolean lookAtPlayerWhenClose, boolean isHidden, boolean ignoreDamage) {
        if (location == null || location.getWorld() == null) {
            return null;
        }
        EntitySettings settings = this.entitiesById.get(entityId);
        if (settings == null) {
            return null;
        }
        if (skinName == null && entityId.equals("_iainternal:player")) {
            return null;
        }
        if (settings.model.playerMode && skinName == null) {
            return null;
        }
        ModeledEntity renderer = new ModeledEntity(settings, true);
        renderer.addViewersInWorld(location.getWorld());
        renderer.facingCheck = lookAtPlayerWhenClose;
        renderer.ignoreDamage = ignoreDamage;
        renderer.hidden = isHidden;
        if (isHidden) {
            renderer.bindLocation(location);
        } else {
            renderer.spawn(location);
        }
        if (skinName != null) {
            renderer.changePlayerSkin(skinName);
        }
        this.registerRenderer(renderer);
        renderer.getAnimator().tick();
        renderer.sendSpawnPackets();
        return renderer;
    }

    /**
     * Binds with facing checks on, damage not ignored and the idle animation playing, with no
     * skin.
     */
    @Nullable
    public ModeledEntity spawnOnEntity(String entityId, LivingEntity target, boolean isHidden) {
        return this.spawnOnEntitySkin(entityId, null, target, true, isHidden, false, true);
    }

    /**
     * Same as spawnOnEntityFull with animated set to false.
     */
    @Nullable
    public ModeledEntity spawnOnEntitySkin(String entityId, @Nullable String skinName, LivingEntity target, boolean lookAtPlayerWhenClose, boolean isHidden, boolean ignoreDamage, boolean playIdleAnimation) {
        return this.spawnOnEntityFull(entityId, skinName, target, lookAtPlayerWhenClose, isHidden, ignoreDamage, false, playIdleAnimation);
    }

    /**
     * Any renderer already bound to the target is removed first, so each entity UUID maps to one
     * renderer. Here isHidden is passed to the ModeledEntity constructor, while the location
     * spawns pass true.
     */
    @Nullable
    public ModeledEntity spawnOnEntityFull(String entityId, @Nullable String skinName, LivingEntity target, boolean facingCheck, boolean isHidden, boolean ignoreDamage, boolean animated, boolean playIdleAnimation) {
        if (this.isRegisteredEntity(target)) {
            this.removeEntity(target);
        }
        ModeledEntity renderer = new ModeledEntity(this.entitiesById.get(entityId), isHidden);
        renderer.facingCheck = facingCheck;
        renderer.ignoreDamage = ignoreDamage;
        renderer.animated = animated;
        renderer.addViewersInWorld(target.getWorld());
        renderer.bindEntityQuietly(target, playIdleAnimation);
        // An explicit skin wins. Otherwise the skin name stored on the entity is reused.
        this.applyPlayerSkin(skinName, target, renderer);
        this.registerRenderer(renderer);
        return renderer;
    }

    /**
     * Binds to the target like spawnOnEntityFull but shows it only to the listed viewers. Setting
     * sneaking keeps world changes from adding others.
     */
    @Nullable
    public ModeledEntity spawnOnEntityViewers(String entityId, @Nullable String skinName, LivingEntity target, List<Player> viewers, boolean facingCheck, boolean isHidden) {
        if (this.isRegisteredEntity(target)) {
            this.removeEntity(target);
        }
        ModeledEntity renderer = new ModeledEntity(this.entitiesById.get(entityId), isHidden);
        renderer.facingCheck = facingCheck;
        renderer.sneaking = true;
        renderer.bindEntityQuietly(target, true);
        this.applyPlayerSkin(skinName, target, renderer);
        for (Player viewer : viewers) {
            renderer.addViewer(viewer, true);
        }
        this.registerRenderer(renderer);
        return renderer;
    }

    /**
     * If skinName is null and the entity has no stored skin, the renderer keeps its default skin.
     */
    private void applyPlayerSkin(@Nullable String skinName, LivingEntity target, ModeledEntity renderer) {
        if (skinName == null) {
            String storedSkin = target.getPersistentDataContainer().get(EntityManager.CUSTOM_ENTITY_PLAYER_SKIN_KEY, PersistentDataType.STRING);
            if (storedSkin != null) {
                renderer.changePlayerSkin(storedSkin);
            }
        } else {
            renderer.changePlayerSkin(skinName);
        }
    }

    /**
     * Rebuilds the renderer for an entity after first removing any existing one.
     */
    @Nullable
    public ModeledEntity restoreRenderer(LivingEntity target) {
        return this.restoreRendererFor(target, true);
    }

    /**
     * Works only for entities that carry CUSTOM_ENTITY_KEY. It returns null when they lack the key
     * or when their stored type id is no longer registered; with removeFirst set, the old renderer
     * has already been removed by then.
     */
    @Nullable
    public ModeledEntity restoreRendererFor(LivingEntity target, boolean removeFirst) {
        if (hasCustomEntityKey(target)) {
            if (removeFirst) {
                this.removeEntity(target);
            }
            String templateName = target.getPersistentDataContainer().get(EntityManager.CUSTOM_ENTITY_KEY, PersistentDataType.STRING);
            EntitySettings settings = this.entitiesById.get(templateName);
            if (settings == null) {
                return null;
            }
            String skinName = target.getPersistentDataContainer().get(EntityManager.CUSTOM_ENTITY_PLAYER_SKIN_KEY, PersistentDataType.STRING);
            ModeledEntity renderer = new ModeledEntity(settings, true);
            renderer.addViewersInWorld(target.getWorld());
            // Re-applies the type's settings to the existing entity before the renderer binds to
            // it.
            settings.apply(target, null, false);
            renderer.bindEntityQuietly(target, true);
            // The renderer is registered before the stored skin is applied. Each viewer is then
            // shown the renderer and the animator restarts from the beginning.
            this.registerRenderer(renderer);
            if (skinName != null) {
                renderer.changePlayerSkin(skinName);
            }
            for (PlayerViewer viewer : renderer.viewers) {
                renderer.showViewer(viewer);
            }
            renderer.getAnimator().restart();
            return renderer;
        }
        return null;
    }

    /**
     * Does nothing for null. Non-sneaking renderers first pick up every player in their current
     * world as a viewer.
     */
    public void refreshRenderer(ModeledEntity renderer) {
        if (renderer == null) {
            return;
        }
        renderer.updateRotation();
        if (!renderer.sneaking) {
            renderer.addViewersInWorld(renderer.getWorld());
        }
        // First pass: each viewer is marked alwaysShown and sent a hide for all of the renderer's
        // client entity ids. The size is read once, so viewers added during the loop are not
        // visited.
        for (int i = 0, s = renderer.viewers.size(); i < s; ++i) {
            PlayerViewer viewer = renderer.viewers.get(i);
            viewer.alwaysShown = true;
            EntityHelper.getApi().hidePlayerEntities(viewer.player, renderer.getViewerEntityIds());
        }
        // Second pass: the flag is cleared and each bone is updated for each viewer. Mount-pivot
        // bones that have a seat also show their mount again.
        for (int i = 0, s = renderer.viewers.size(); i < s; ++i) {
            PlayerViewer viewer = renderer.viewers.get(i);
            renderer.bonesByName.forEach((boneName, bone) -> {
                viewer.alwaysShown = false;
                bone.updateViewer(viewer);
                if (bone.definition.type == BoneType.MOUNT_PIVOT && bone.getMountSeat() != null) {
                    bone.getMountSeat().showMount();
                }
            });
        }
        // Ends with hideFromViewers and an animator restart, so the animation runs again from its
        // start after the resend.
        renderer.hideFromViewers();
        renderer.animator.restart();
    }

    /**
     * Writes the type id that restoreRendererFor later reads back from the entity.
     */
    public static void setCustomEntityId(Entity entity, String entityId) {
        entity.getPersistentDataContainer().set(EntityManager.CUSTOM_ENTITY_KEY, PersistentDataType.STRING, entityId);
    }

    /**
     * Writes the skin name that applyPlayerSkin and restoreRendererFor read back.
     */
    public static void setPlayerSkinKey(Entity entity, String skinName) {
        entity.getPersistentDataContainer().set(EntityManager.CUSTOM_ENTITY_PLAYER_SKIN_KEY, PersistentDataType.STRING, skinName);
    }

    /**
     * Starts the Bukkit timers, with periods of 5, 200, 20, 20, 10 and 1 ticks, and two executor
     * tasks that run every 50 ms and 200 ms. The constructor calls this method once.
     */
    public void scheduleTasks() {
        // Re-sends a renderer that moved too far since the last check and updates viewer distances.
        SchedulerUtils.runAsyncTimer(task -> {
            // The size is read again on each pass of the loop, so renderers added during a pass
            // are still reached.
            for (int i = 0; i < this.renderers.size(); ++i) {
                ModeledEntity renderer = this.renderers.get(i);
                // View distance in chunks times 16 gives blocks. For example, 10 chunks gives 160,
                // so a refresh happens once the renderer has moved 159 blocks or more since the
                // last check.
                int halfViewDistanceInWorld = renderer.getLocation().getWorld().getViewDistance() * 16;
                if (renderer.spawnLocation.getWorld() != renderer.getLocation().getWorld() || renderer.spawnLocation.distance(renderer.getLocation()) >= halfViewDistanceInWorld - 1) {
                    this.refreshRenderer(renderer);
                }
                // Resetting spawnLocation makes the next check measure only the movement of the
                // last 5 ticks.
                renderer.spawnLocation = renderer.getLocation();
                List<PlayerViewer> viewers = renderer.getViewers();
                for (int j = 0; j < viewers.size(); ++j) {
                    PlayerViewer viewer = viewers.get(j);
                    viewer.updateDistance();
                }
            }
        }, 0L, 5L);
        // Updates the equipment bones every 200 ticks.
        SchedulerUtils.runAsyncTimer(task -> {
            for (int i = 0; i < this.renderers.size(); ++i) {
                ModeledEntity renderer = this.renderers.get(i);
                renderer.updateEquipmentBones();
            }
        }, 0L, 200L);
        // Every 20 ticks, updates fire effects, and for each seat with a passenger refreshes the
        // mount viewers and saves the mount position.
        SchedulerUtils.runAsyncTimer(task -> {
            for (int j = 0; j < this.renderers.size(); ++j) {
                ModeledEntity instance = this.renderers.get(j);
                instance.updateFireEffects();
                for (MountController seat : instance.seats) {
                    if (!seat.hasPassenger()) {
                        continue;
                    }
                    seat.refreshMountViewers();
                    seat.saveMountPosition();
                }
            }
        }, 0L, 20L);
        // Also every 20 ticks: puts passengers back in place, then hides, applies entity effects
        // and updates the view distance of each renderer.
        SchedulerUtils.runAsyncTimer(task -> {
            for (int i = 0; i < this.renderers.size(); ++i) {
                ModeledEntity instance = this.renderers.get(i);
                for (MountController seat : instance.seats) {
                    if (!seat.hasPassenger()) {
                        continue;
                    }
                    seat.restorePassengerPosition();
                }
                instance.hideFromViewers();
                instance.applyEntityEffects();
                instance.updateViewDistance();
            }
        }, 0L, 20L);
        // Removes renderers whose backing entity is no longer valid.
        SchedulerUtils.runTimerTask(() -> {
            // Candidates are collected first, because removeEntity removes them from this same
            // list and removing inside the index loop would skip entries.
            List<ModeledEntity> needsRemoval = new ArrayList<>();
            for (int i = 0; i < this.renderers.size(); ++i) {
                ModeledEntity renderer = this.renderers.get(i);
                // Only renderers with an entity that play no one-shot animation are checked (a
                // dying one plays its death animation, whose end stops it). Their entity must be
                // invalid or dead to qualify.
                if (renderer.hasEntity() && !renderer.animator.isPlayingOnce() && (!renderer.getEntity().isValid() || renderer.getEntity().isDead())) {
                    needsRemoval.add(renderer);
                }
            }
            for (ModeledEntity renderer : needsRemoval) {
                // If a dead entity belongs to complex furniture, that furniture is removed as well
                // before the renderer is removed.
                EntityHolder furniture = ComplexFurnitureBehaviour.getFurnitureOf(renderer.getEntity());
                if (furniture != null) {
                    furniture.remove();
                }
                this.removeEntity(renderer.getEntity());
            }
        }, 10L);
        // Animation tick; renderers with isStatic set are only handled every 10000 ticks.
        this.tickExecutor.scheduleAtFixedRate(() -> {
            // The try covers the whole pass. A ScheduledExecutorService stops all later runs of a
            // task once a run throws, so catching here keeps the animation tick alive after one
            // renderer fails.
            try {
                for (int i = 0; i < this.renderers.size(); ++i) {
                    ModeledEntity instance = this.renderers.get(i);
                    // Renderers with isStatic set only pass this check when tickCount is a
                    // multiple of 10000. Both executor tasks add to tickCount, about 20 per second
                    // from this one and 5 from the 200 ms one, so that works out to roughly once
                    // every 400 seconds.
                    if (!instance.disposing && !instance.getViewers().isEmpty() && (!instance.isStatic || EntityManager.tickCount % 10000 == 0)) {
                        // Suppressed renderers, as set by playEmoteForced, skip automatic
                        // animation choice. When bound to a player they still get yaw tracking.
                        if (!instance.isSuppressed()) {
                            if (!instance.damaged) {
                                // Later checks override earlier ones. A player who swings while
                                // standing sneaking gets the sneak animation, not the attack, when
                                // the model has one.
                                Animation animation = instance.resolveAnimation();
                                if (instance.getEntity() instanceof Player) {
                                    Player ply = (Player)instance.getEntity();
                                    if (PlayerActionListener.instance.isRecentArmSwing(ply)) {
                                        animation = instance.getAttackAnimation();
                                    }
                                    this.applyYawTracking(instance, ply);
                                    if (instance.isMoving()) {
                                        if (instance.getSneakWalkAnimation() != null && ply.isSneaking()) {
                                            animation = instance.getSneakWalkAnimation();
                                        }
                                    }
                                    else if (instance.getSneakAnimation() != null && ply.isSneaking()) {
                                        animation = instance.getSneakAnimation();
                                    }
                                }
                                // The new animation is queued while a jump plays, when the
                                // renderer is not idle, or for a Citizens NPC. Otherwise
                                // playAnimationIfIdle is used.
                                if (animation != null) {
                                    if (instance.getCurrentAnimation() == instance.jumpAnimation) {
                                        instance.queueAnimation(animation);
                                    }
                                    else if (!instance.isInIdleState() || (Main.citizensPresent && CitizensHook.isNPC(instance.getEntity()))) {
                                        instance.queueAnimation(animation);
                                    }
                                    else {
                                        instance.playAnimationIfIdle(animation);
                                    }
                                }
                            }
                        }
                        else if (instance.getEntity() instanceof Player) {
                            final Player ply = (Player)instance.getEntity();
                            this.applyYawTracking(instance, ply);
                        }
                        // Every renderer that passed the outer check, suppressed ones included, is
                        // ticked, resent, given its random sound and has its viewer visibility
                        // updated.
                        instance.getAnimator().tick();
                        instance.sendSpawnPackets();
                        instance.playRandomSound();
                        List<PlayerViewer> viewers = instance.getViewers();
                        for (int j = 0; j < viewers.size(); ++j) {
                            PlayerViewer viewer = viewers.get(j);
                            viewer.updateVisibility();
                        }
                    }
                }
            }
            catch (Throwable exception) {
                exception.printStackTrace();
            }
            // The counter is incremented outside the try, so a failing pass still counts.
            ++EntityManager.tickCount;
        }, 0L, TimeUnit.MILLISECONDS.toNanos(50L), TimeUnit.NANOSECONDS);
        // Every 200 ms, each viewer of an active renderer is either frozen or hidden, depending on
        // whether its angle exceeds the renderer's viewDistance.
        this.tickExecutor.scheduleAtFixedRate(() -> {
            try {
                for (int i = 0; i < this.renderers.size(); ++i) {
                    ModeledEntity instance = this.renderers.get(i);
                    if (!instance.disposing && instance.getViewers().size() != 0) {
                        List<PlayerViewer> viewers = instance.getViewers();
                        for (int l = 0; l < viewers.size(); ++l) {
                            PlayerViewer viewer = viewers.get(l);
                            if (viewer.angle > instance.viewDistance) {
                                instance.freezeViewer(viewer);
                            }
                            else {
                                instance.hideViewer(viewer);
                            }
                        }
                    }
                }
                // Here the increment sits inside the try, so a pass that throws does not count.
                ++EntityManager.tickCount;
            }
            catch (Throwable exception) {
                exception.printStackTrace();
            }
        }, 0L, TimeUnit.MILLISECONDS.toNanos(200L), TimeUnit.NANOSECONDS);
        // Every tick, puts the passengers of seated renderers back in place, in addition to the
        // 20-tick task above.
        SchedulerUtils.runTimerTask(() -> {
            for (int j = 0; j < this.renderers.size(); ++j) {
                ModeledEntity instance = this.renderers.get(j);
                if (instance.hasSeats()) {
                    for (MountController seat : instance.seats) {
                        if (!seat.hasPassenger()) {
                            continue;
                        }
                        seat.restorePassengerPosition();
                    }
                }
            }
        }, 1L);
    }

    // Turns the ridden entity towards the steering direction of the player.
    private void applyYawTracking(final ModeledEntity instance, final Player ply) {
        if (!instance.isMoving()) {
            return;
        }
        final PlayerInputData pData = HelmetVehicleListener.settingsByPlayer.get(ply);
        if (pData == null) {
            return;
        }
        final float fullAngle = instance.getLocation().getYaw();
        float smoothing = 0.2f;
        float targetAngle;
        if (pData.isLeft()) {
            // For example, at yaw 90 with left held the target is 45, at yaw 90 with right held it
            // is 135.
            targetAngle = fullAngle - 45.0f;
            smoothing = 0.8f;
        }
        else if (pData.isRight()) {
            targetAngle = fullAngle + 45.0f;
            smoothing = 0.8f;
        }
        else {
            if (!pData.isForward() && !pData.isBackward()) {
                return;
            }
            targetAngle = fullAngle;
        }
        final float startAngle = EntityHelper.getApi().getEntityHeadYaw(instance.getEntity());
        final float angleChange = targetAngle - startAngle;
        // startAngle plus angleChange equals targetAngle, so the interpolation runs from the
        // current head yaw toward the target by the smoothing fraction.
        final float endAngle = startAngle + angleChange;
        EntityHelper.getApi().setEntityEyeHeight(instance.getEntity(), BodyRotController.lerpAngle(startAngle, endAngle, smoothing));
    }

    /**
     * Adds the player as a viewer to the non-sneaking renderers of their new world. Renderers with
     * a fixed viewer list are left as they are.
     */
    public void onPlayerChangedWorld(Player ply) {
        ArrayList<ModeledEntity> list = this.renderersByWorld.get(ply.getWorld());
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); ++i) {
            ModeledEntity renderer = list.get(i);
            if (!renderer.sneaking) {
                renderer.addViewer(ply, true);
            }
        }
    }

    public void hideFromPlayer(Player player, ModeledEntity renderer) {
        renderer.removeViewer(player);
    }

    /**
     * Removes the player as a viewer from every registered renderer.
     */
    public void hidePlayerEverywhere(Player player) {
        for (int i = 0; i < this.renderers.size(); ++i) {
            this.renderers.get(i).removeViewer(player);
        }
    }

    /**
     * Each renderer is disposed once for every online player. With no player online the inner loop
     * never runs and the indexes are cleared without any dispose. The type registry is emptied
     * too, so types must be loaded again afterwards.
     */
    public void clearAll() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            for (int i = 0; i < this.renderers.size(); ++i) {
                ModeledEntity renderer = this.renderers.get(i);
                renderer.dispose(false);
                this.hideFromPlayer(player, renderer);
            }
        }
        this.renderers.clear();
        this.renderersByUuid.clear();
        this.renderersByEntityId.clear();
        this.renderersByWorld.clear();
        this.partsByEntityId.clear();
        this.seatsByPassenger.clear();
        this.emoteSessionsByPlayer.clear();
        this.pendingEntities.clear();
        this.entitiesById.clear();
    }

    /**
     * Iterates over a copy, because each removal also takes the renderer out of this world list.
     */
    public void removeWorldRenderers(World world) {
        ArrayList<ModeledEntity> list = this.renderersByWorld.get(world);
        if (list != null) {
            for (ModeledEntity renderer : new ArrayList<>(list)) {
                this.removeRendererSafely(renderer);
            }
        }
    }

    /**
     * Non-sneaking renderers get the player as a viewer (added if missing) and are shown to them.
     * Sneaking ones only refresh an existing viewer. Both then resend their items.
     */
    public void refreshForPlayer(Player player) {
        ArrayList<ModeledEntity> list = this.renderersByWorld.get(player.getWorld());
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); ++i) {
            ModeledEntity renderer = list.get(i);
            if (!renderer.sneaking) {
                renderer.showViewer(renderer.getOrAddViewer(player));
            } else {
                renderer.refreshViewer(player);
            }
            renderer.sendItemsToViewers();
        }
    }

    /**
     * Every renderer in the world freezes the player's view, but only non-sneaking ones drop the
     * player as a viewer.
     */
    public void removeViewerInWorld(World world, Player player) {
        ArrayList<ModeledEntity> list = this.renderersByWorld.get(world);
        if (list == null) {
            return;
        }
        for (int j = 0; j < list.size(); ++j) {
            ModeledEntity rend = list.get(j);
            rend.freezeViewerOf(player);
            if (!rend.sneaking) {
                rend.removeViewer(player);
            }
        }
    }

    public boolean isRegisteredEntity(Entity entity) {
        return this.renderersByUuid.containsKey(entity.getUniqueId());
    }

    public boolean isRegisteredUuid(UUID uuid) {
        return this.renderersByUuid.containsKey(uuid);
    }

    /**
     * Searches only the location's world, within 200 blocks. The comparison accepts equal
     * distances, so among ties the later renderer in the list wins: for distances 50 and 50 the
     * second is returned.
     */
    @Nullable
    public ModeledEntity getNearestRenderer(Location location) {
        ArrayList<ModeledEntity> renderers = this.renderersByWorld.get(location.getWorld());
        if (renderers == null) {
            return null;
        }
        double min = 200.0;
        ModeledEntity result = null;
        for (int i = 0; i < renderers.size(); ++i) {
            ModeledEntity renderer = renderers.get(i);
            double distance = renderer.getLocation().distance(location);
            if (!(distance > min)) {
                min = distance;
                result = renderer;
            }
        }
        return result;
    }

    public static boolean hasCustomEntityKey(Entity entity) {
        return entity.getPersistentDataContainer().has(EntityManager.CUSTOM_ENTITY_KEY, PersistentDataType.STRING);
    }

    public EntitySettings getEntityType(String entityId) {
        return this.entitiesById.get(entityId);
    }

    @Nullable
    public ModeledEntity getRendererByUuid(UUID uuid) {
        return this.renderersByUuid.get(uuid);
    }

    @Nullable
    public ModeledEntity getRenderer(Entity entity) {
        if (entity != null) {
            return this.renderersByUuid.get(entity.getUniqueId());
        }
        return null;
    }

    /**
     * Casts a 5-block ray from the eyes with a 0.1 ray size. It ignores the player and any entity
     * without a renderer, and returns null on a miss.
     */
    public ModeledEntity getTargetedRenderer(Player player) {
        RayTraceResult rayTraceResult = player.getWorld().rayTraceEntities(player.getEyeLocation(), player.getEyeLocation().getDirection(), 5.0, 0.1, entity -> entity.getEntityId() != player.getEntityId() && this.renderersByUuid.containsKey(entity.getUniqueId()));
        if (rayTraceResult != null && rayTraceResult.getHitEntity() != null) {
            Entity hitEntity = rayTraceResult.getHitEntity();
            return this.renderersByUuid.get(hitEntity.getUniqueId());
        }
        return null;
    }

    @Nullable
    public ModeledEntity getRendererByEntityId(int entityId) {
        return this.renderersByEntityId.get(entityId);
    }

    @Nullable
    public ModeledEntity getPartRenderer(int entityId) {
        return this.partsByEntityId.get(entityId);
    }

    /**
     * Returns a snapshot, so later registrations and removals do not change the returned list.
     */
    public ImmutableList<ModeledEntity> getRenderers() {
        return ImmutableList.copyOf(this.renderers);
    }

    /**
     * Drops every bone client entity id of the renderer from the part index.
     */
    public void unregisterParts(ModeledEntity renderer) {
        renderer.bonesByName.forEach((boneId, bone) -> this.partsByEntityId.remove(bone.clientEntity.entityId));
    }

    /**
     * Disposes the renderer at once, takes it off the list and its world list, and releases each
     * passenger seated on it. The UUID and entity-id keys are removed even when no renderer was
     * found.
     */
    public void removeEntity(Entity entity) {
        if (entity == null) {
            return;
        }
        ModeledEntity renderer = this.getRendererByUuid(entity.getUniqueId());
        if (renderer != null) {
            renderer.disposeNow();
            this.renderers.remove(renderer);
            ArrayList<ModeledEntity> list = this.renderersByWorld.get(renderer.getWorld());
            if (list != null) {
                list.remove(renderer);
            }
        }
        // Iterates over a copy, because removePassenger removes entries from seatsByPassenger.
        new HashMap<>(this.seatsByPassenger).forEach((passenger, seat) -> {
            if (seat.getCustomEntity() == renderer) {
                this.removePassenger(passenger);
            }
        });
        this.renderersByUuid.remove(entity.getUniqueId());
        this.renderersByEntityId.remove(Integer.valueOf(entity.getEntityId()));
    }

    /**
     * A renderer with an entity goes through removeEntity. One without an entity is disposed and
     * taken off the list and world list here, since it has no UUID or entity-id entries.
     */
    public void removeRendererSafely(ModeledEntity renderer) {
        if (renderer != null) {
            if (renderer.getEntity() != null) {
                this.removeEntity(renderer.getEntity());
                return;
            }
            renderer.disposeNow();
            this.renderers.remove(renderer);
            ArrayList<ModeledEntity> list = this.renderersByWorld.get(renderer.getWorld());
            if (list != null) {
                list.remove(renderer);
            }
        }
        new HashMap<>(this.seatsByPassenger).forEach((passenger, seat) -> {
            if (seat.getCustomEntity() == renderer) {
                this.removePassenger(passenger);
            }
        });
    }

    /**
     * When the renderer is bound to a player with an emote session, the session is cancelled and
     * forgotten before the renderer is removed.
     */
    public void stopRenderer(ModeledEntity renderer, boolean dispose, boolean disposeSeats) {
        if (renderer.getEntity() instanceof Player) {
            final PlayerRenderHolder holder = this.emoteSessionsByPlayer.get(renderer.getEntity().getUniqueId());
            if (holder != null) {
                holder.cancel();
                this.emoteSessionsByPlayer.remove(renderer.getEntity().getUniqueId());
            }
        }
        renderer.removeEntity(dispose, disposeSeats);
        this.removeRendererSafely(renderer);
    }

    /**
     * Cancels the session, removes it from the session map, then removes the renderer.
     */
    public void stopEmoteRenderer(PlayerRenderHolder holder, boolean dispose, boolean disposeSeats) {
        ModeledEntity renderer = holder.renderer;
        holder.cancel();
        this.emoteSessionsByPlayer.remove(renderer.getEntity().getUniqueId());
        renderer.removeEntity(dispose, disposeSeats);
        this.removeRendererSafely(renderer);
    }

    /**
     * Unregisters first, then kills the backing entity.
     */
    public void destroyRenderer(ModeledEntity renderer) {
        this.removeRendererSafely(renderer);
        renderer.killEntity();
    }

    /**
     * Returns false when the entity already sits on any seat. Otherwise it mounts and records the
     * seat.
     */
    public boolean addPassenger(LivingEntity player, MountController seat) {
        if (this.hasPassenger(player)) {
            return false;
        }
        seat.mount(player);
        this.seatsByPassenger.put(player, seat);
        return true;
    }

    /**
     * Like addPassenger, but takes the renderer's first free seat and returns false when none is
     * left.
     */
    public boolean addPassengerToRenderer(LivingEntity player, ModeledEntity renderer) {
        if (this.hasPassenger(player)) {
            return false;
        }
        MountController emptySeat = renderer.getFreeSeat();
        if (emptySeat == null) {
            return false;
        }
        emptySeat.mount(player);
        this.seatsByPassenger.put(player, emptySeat);
        return true;
    }

    /**
     * Does nothing when the entity is not seated.
     */
    public void removePassenger(LivingEntity player) {
        MountController seat = this.seatsByPassenger.get(player);
        if (seat == null) {
            return;
        }
        seat.removePassenger();
        this.seatsByPassenger.remove(player);
    }

    /**
     * Looks up the seat's current passenger. A seat that is null or empty is ignored.
     */
    public void removeSeat(MountController seat) {
        if (seat == null || seat.passenger == null) {
            return;
        }
        this.seatsByPassenger.remove(seat.passenger);
        seat.removePassenger();
    }

    public void removeSeats(ModeledEntity instance) {
        for (int i = 0; i < instance.seats.size(); ++i) {
            MountController seat = instance.seats.get(i);
            this.removeSeat(seat);
        }
    }

    public boolean hasPassenger(LivingEntity player) {
        return this.seatsByPassenger.containsKey(player);
    }

    /**
     * True only when the entity's seat belongs to this exact renderer instance.
     */
    public boolean isSeatedOn(LivingEntity player, ModeledEntity renderer) {
        MountController mountController = this.seatsByPassenger.get(player);
        if (mountController == null) {
            return false;
        }
        return mountController.context.host == renderer;
    }

    @Nullable
    public MountController getSeat(LivingEntity player) {
        return this.seatsByPassenger.get(player);
    }

    /**
     * Returns null when emote is named but the model has no animation of that name. The idle,
     * walk, fly and death animations are cleared so that only the requested animation drives the
     * model.
     */
    @Nullable
    public ModeledEntity spawnEmoteRenderer(@Nullable LivingEntity target, String skinName, Location location, String emoteId, @Nullable String emote) {
        ModeledEntity renderer = new ModeledEntity(this.entitiesById.get(emoteId), false);
        renderer.setIgnoreRotation(true);
        if (emote == null || renderer.findAnimation(emote) != null) {
            renderer.addViewersInWorld(location.getWorld());
            renderer.setPlayerSkinField(skinName);
            renderer.setIdleAnimation((Animation) null);
            renderer.setWalkAnimation(null);
            renderer.setFlyAnimation((Animation) null);
            renderer.setDeathAnimation((Animation) null);
            // Without a target, the renderer spawns at the location and is hidden. With a target,
            // it binds onto that entity without playing the idle animation.
            if (target == null) {
                renderer.spawn(location);
                renderer.hideFromViewers();
                this.registerRenderer(renderer);
            }
            else {
                renderer.bindEntityQuietly(target, false);
                this.registerRenderer(renderer);
            }
            return renderer;
        }
        return null;
    }

    @Nullable
    public ModeledEntity getPlayerRenderer(Player player) {
        // Null when the player has no emote session.
        PlayerRenderHolder holder = this.getEmoteSession(player);
        if (holder == null) {
            return null;
        }
        return holder.renderer;
    }

    @Nullable
    public PlayerRenderHolder getEmoteSession(Player player) {
        return this.emoteSessionsByPlayer.get(player.getUniqueId());
    }

    /**
     * The play event fires before any lookup, and cancelling it returns CANCELLED. A player off
     * the ground is refused when the emote has cancelInAir set.
     */
    public EmoteResult playEmote(final Player player, @NotNull final String emoteId) {
        final PlayerEmotePlayEvent event = new PlayerEmotePlayEvent(player, emoteId);
        if (!EventRegistrar.callEvent(event)) {
            return EmoteResult.CANCELLED;
        }
        // Order: look up the emote, check the air condition, stop any running session, spawn a
        // renderer over the player with the player's name as skin, then store and start the new
        // session. UNKNOWN_EMOTE covers both a missing animation and a failed spawn.
        MutableValue<EntityModel> emoteHolder = MutableValue.empty();
        Animation emoteAnimation = this.findEmote(emoteId, emoteHolder);
        if (emoteAnimation == null || !emoteHolder.isPresent()) {
            return EmoteResult.UNKNOWN_EMOTE;
        }
        if (!player.isOnGround() && emoteAnimation.cancelInAir) {
            return EmoteResult.CANCELLED;
        }
        PlayerRenderHolder holder = this.getEmoteSession(player);
        if (holder != null) {
            this.stopPlayerEmote(player);
        }
        ModeledEntity renderer = this.spawnEmoteRenderer(player, player.getName(), player.getLocation(), emoteHolder.value.getNamespacedID(), emoteId);
        if (renderer == null) {
            return EmoteResult.UNKNOWN_EMOTE;
        }
        PlayerRenderHolder newHolder = new PlayerRenderHolder(player, renderer, true);
        this.emoteSessionsByPlayer.put(player.getUniqueId(), newHolder);
        // The session is started after a delay of 5, unless it has already started by then.
        SchedulerUtils.runDelayedAsync(() -> {
            try {
                if (newHolder.started.get()) {
                    return;
                }
                newHolder.start();
            }
            catch (Exception exception) {
                PluginLogger.error("Error starting emote.", exception);
            }
        }, 5);
        // Plays the emote once. Its completion is handed to onEmoteFinished on the main thread.
        renderer.playAnimationChecked(emoteId, 0, false, () -> SchedulerUtils.runSync(() -> this.onEmoteFinished(newHolder)));
        return EmoteResult.PLAY;
    }

    /**
     * Returns true when a session existed. stopPlayerEmote fires the end event and removes the
     * renderer; the calls after it repeat that removal for the same renderer.
     */
    public boolean stopEmote(Player player) {
        PlayerRenderHolder holder = this.getEmoteSession(player);
        if (holder != null) {
            this.stopPlayerEmote(player);
            getInstance().stopRenderer(holder.renderer, false, false);
            this.emoteSessionsByPlayer.remove(player.getUniqueId());
            return true;
        }
        return false;
    }

    /**
     * Here emoteId is used as an entity type id. The model is bound hidden over the player,
     * without facing checks, animation or idle animation, and is suppressed so the tick task does
     * not choose animations for it.
     */
    public boolean playEmoteForced(Player player, String emoteId) {
        PlayerRenderHolder holder = this.getEmoteSession(player);
        if (holder != null) {
            this.stopPlayerEmote(player);
            getInstance().stopRenderer(holder.renderer, false, false);
        }
        ModeledEntity renderer = getInstance().spawnOnEntitySkin(emoteId, null, player, false, true, false, false);
        if (renderer == null) {
            return false;
        }
        renderer.setSuppressed(true);
        PlayerRenderHolder newHolder = new PlayerRenderHolder(player, renderer, false);
        this.emoteSessionsByPlayer.put(player.getUniqueId(), newHolder);
        // Unlike playEmote, the session starts at once.
        newHolder.start();
        return true;
    }

    /**
     * Returns the first matching animation found among player-mode models. emoteModel is set to
     * each player-mode model that is checked, so on a miss it holds the last one checked, or stays
     * empty if there is none; callers must test the returned animation.
     */
    @Nullable
    private Animation findEmote(String emoteId, MutableValue<EntityModel> emoteModel) {
        Animation emoteAnimation = null;
        // Iteration follows HashMap order, so if two models share an emote name, which one wins is
        // not fixed.
        for (Map.Entry<String, EntitySettings> entityEntry : this.entitiesById.entrySet()) {
            EntitySettings rendererInfo = entityEntry.getValue();
            if (!rendererInfo.model.playerMode) {
                continue;
            }
            emoteAnimation = rendererInfo.model.animationsByName.get(emoteId);
            emoteModel.setValue(rendererInfo.model);
            if (emoteAnimation != null) {
                break;
            }
        }
        return emoteAnimation;
    }

    /**
     * Needs loadAnimationNames to have filled animationOwners. An unknown animation gives (false,
     * false, null); one owned by the current model plays in place and gives (true, false, null);
     * otherwise a new model is spawned over the same entity and the result is (true, true,
     * destination id).
     */
    public static SwitchResult switchAnimation(ModeledEntity oldEntity, String destinationAnimation) {
        EntitySettings destinationSettings = getInstance().getAnimationOwners().get(destinationAnimation);
        if (destinationSettings == null) {
            return new SwitchResult(false, false, null);
        }
        String destination = destinationSettings.model.getNamespacedID();
        if (destination.equals(oldEntity.getNamespacedId())) {
            oldEntity.playAnimationChecked(destinationAnimation, 0, false, () -> playIdleAfter(oldEntity));
            return new SwitchResult(true, false, null);
        }
        // spawnOnEntity replaces the old renderer because it targets the same entity.
        ModeledEntity newEntity = spawnPlayerModel(destination, oldEntity.getPlayerSkin(), oldEntity.getEntity());
        newEntity.playAnimationChecked(destinationAnimation, 0, false, () -> playIdleAfter(newEntity));
        return new SwitchResult(true, true, destination);
    }

    /**
     * Once a one-shot animation ends on a model other than the base player, the base player model
     * is put back one tick later with the same skin, unless it is already the base model by then,
     * and "idle" is played.
     */
    private static void playIdleAfter(ModeledEntity newEntity) {
        if (!isPlayerRenderer(newEntity)) {
            SchedulerUtils.runSyncLater(() -> {
                if (!isPlayerRenderer(newEntity)) {
                    ModeledEntity playerModel = spawnPlayerModel("_iainternal:player", newEntity.getPlayerSkin(), newEntity.getEntity());
                    playerModel.playAnimation("idle");
                }
            }, 1L);
        }
        else {
            newEntity.playAnimation("idle");
        }
    }

    /**
     * Binds the model hidden over the entity. The skin is applied only if one is given, then a
     * look controller is attached and entity effects are applied.
     */
    private static ModeledEntity spawnPlayerModel(String model, @Nullable String embodySkin, LivingEntity entity) {
        ModeledEntity newEntity = getInstance().spawnOnEntity(model, entity, true);
        if (embodySkin != null) {
            newEntity.changePlayerSkin(embodySkin);
        }
        newEntity.attachLookController();
        newEntity.applyEntityEffects();
        return newEntity;
    }

    /**
     * Null until loadPlayerAnimations has registered the base model.
     */
    public EntitySettings getPlayerModel() {
        return this.entitiesById.get("_iainternal:player");
    }

    public List<String> getAnimationNames() {
        return this.animationNames;
    }

    /**
     * With includePlayer false, every player-mode model is left out. findEntityIds instead drops
     * only the base id and the ids in customEntityIds.
     */
    public List<String> listEntityIds(boolean includePlayer) {
        List<String> results = new ArrayList<>();
        for (Map.Entry<String, EntitySettings> entityEntry : getInstance().entitiesById.entrySet()) {
            if (!includePlayer && entityEntry.getValue().model.playerMode) {
                continue;
            }
            results.add(entityEntry.getKey());
        }
        return results;
    }

    /**
     * Starts from the base model's animations minus "idle", then adds every animation of every
     * player-mode model, so the names may repeat.
     */
    public void loadAnimationNames() {
        List<String> names = new ArrayList<>();
        EntitySettings playerModel = getInstance().getPlayerModel();
        if (playerModel != null) {
            names.addAll(playerModel.model.getAnimationsNames());
            names.remove("idle");
        }
        for (Map.Entry<String, EntitySettings> entityEntry : this.entitiesById.entrySet()) {
            EntitySettings settings = entityEntry.getValue();
            if (!settings.model.playerMode) {
                continue;
            }
            settings.model.animationsByName.forEach((s, animation) -> names.add(s));
            // customEntityIds is appended to on each call. animationOwners maps each animation
            // name to the last player-mode model found with it.
            this.customEntityIds.add(settings.model.getNamespacedID());
            settings.model.animationsByName.forEach((animationName, animation) -> this.animationOwners.put(animationName, settings));
        }
        this.animationNames = names;
    }

    public List<String> getCustomEntityIds() {
        return this.customEntityIds;
    }

    public HashMap<String, EntitySettings> getAnimationOwners() {
        return this.animationOwners;
    }

    /**
     * True only for renderers of the base player model.
     */
    public static boolean isPlayerRenderer(ModeledEntity newEntity) {
        return newEntity.getNamespacedId().equals("_iainternal:player");
    }

    /**
     * Fires the end event with cause STOP. If stopSoundsOnStop is set, which comes from
     * "on_stop.stop_sounds", the start-event sounds are stopped at the player's location.
     */
    public boolean stopPlayerEmote(Player player) {
        // Returns false when the player has no session. Otherwise the renderer is removed without
        // the dispose flags.
        PlayerRenderHolder holder = this.getEmoteSession(player);
        if (holder != null) {
            EventRegistrar.callEvent(new PlayerEmoteEndEvent(player, holder.renderer.animator.getNameOrDefault(null), PlayerEmoteEndEvent.Cause.STOP));
            Animation currentAnimation = holder.renderer.animator.currentAnimation;
            if (currentAnimation != null && currentAnimation.stopSoundsOnStop) {
                for (List<SoundEffect> effectList : currentAnimation.startEvents) {
                    Iterator<SoundEffect> it = effectList.iterator();
                    while (it.hasNext()) {
                        SoundEffect sound = it.next();
                        sound.stop(player.getLocation());
                    }
                }
            }
            this.stopEmoteRenderer(holder, false, false);
            return true;
        }
        return false;
    }

    /**
     * skipEmoteEndOnStop, which comes from "on_stop.skip_emote_end", removes the renderer right away.
     * The animator is stopped when there is no current animation or cancelOnSneak is set.
     */
    public void onEmoteEnd(PlayerRenderHolder holder) {
        // The sound stop here works as in stopPlayerEmote. When both skipEmoteEndOnStop and
        // cancelOnSneak are set, the renderer is removed and its animator is finished as well.
        Player player = holder.player;
        Animation currentAnimation = holder.renderer.animator.currentAnimation;
        EventRegistrar.callEvent(new PlayerEmoteEndEvent(player, holder.renderer.animator.getNameOrDefault(null), PlayerEmoteEndEvent.Cause.STOP));
        if (currentAnimation != null) {
            if (currentAnimation.stopSoundsOnStop) {
                for (List<SoundEffect> effectList : currentAnimation.startEvents) {
                    Iterator<SoundEffect> it = effectList.iterator();
                    while (it.hasNext()) {
                        SoundEffect sound = it.next();
                        sound.stop(player.getLocation());
                    }
                }
            }
            if (currentAnimation.skipEmoteEndOnStop) {
                this.stopEmoteRenderer(holder, false, false);
            }
        }
        if (currentAnimation == null || currentAnimation.cancelOnSneak) {
            holder.renderer.getAnimator().finish(false, false);
        }
    }

    /**
     * Returns early when the renderer is already being disposed, such as after a manual stop.
     * Otherwise it fires the FINISHED end event and removes the renderer with dispose set.
     */
    private void onEmoteFinished(PlayerRenderHolder holder) {
        if (holder.renderer.disposing) {
            return;
        }
        EventRegistrar.callEvent(new PlayerEmoteEndEvent(holder.player, holder.renderer.animator.getNameOrDefault(null), PlayerEmoteEndEvent.Cause.FINISHED));
        this.stopRenderer(holder.renderer, true, false);
    }

    static {
        // Starts the class with shuttingDown false, so the first construction registers the
        // listener and schedules the tasks.
        EntityManager.shuttingDown = false;
    }
}
