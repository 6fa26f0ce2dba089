package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.api.CustomEntity;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import lombok.Generated;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Pose;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

public class ModeledEntity {
    public final EntitySettings settings;
    public long spawnTime;
    public boolean spawnWaitOver;
    public boolean facingCheck = true;
    public boolean hidden;
    public boolean ignoreDamage;
    public boolean animated;
    public boolean isStatic;
    public boolean sneaking;
    public boolean hasHeadBone;
    public CustomEntity customEntity;
    Object trackerHandle;
    public Location spawnLocation;
    boolean disposing;
    boolean damaged;
    int soundCounter;
    AnimationController animator;
    @Nullable
    Animation defaultAnimation;
    Animation idleAnimation;
    @Nullable
    Animation walkAnimation;
    @Nullable
    Animation attackAnimation;
    @Nullable
    Animation deathAnimation;
    @Nullable
    Animation flyAnimation;
    @Nullable
    Animation walkAngryAnimation;
    @Nullable
    Animation jumpAnimation;
    @Nullable
    Animation idleAngryAnimation;
    @Nullable
    Animation sneakAnimation;
    @Nullable
    Animation sneakWalkAnimation;
    public List<MountController> seats = new ArrayList<>();
    public LinkedHashMap<String, ModelBone> bonesByName = new LinkedHashMap<>();
    public LinkedHashMap bonesById = new LinkedHashMap();
    private int[] viewerEntityIds = new int[0];
    public ModelBone leftHandBone;
    public ModelBone rightHandBone;
    public ModelBone hatBone;
    boolean showToSelf;
    boolean trackable = true;
    public EntityTarget entityHolder;
    @Nullable
    public ShadowEntity packetHandler;
    final List<PlayerViewer> viewers = Collections.synchronizedList(new ArrayList<>());
    final Map<Player, PlayerViewer> viewerMap = Collections.synchronizedMap(new HashMap<>());
    boolean moving;
    float yawRad;
    float headYawRad; float pitchRad;
    float headPitchRad;
    float bodyYawRad;
    Location lastLocation;
    boolean swimming;
    boolean gliding;
    @Nullable
    String playerSkin;
    public boolean frozen;
    public boolean isPlayer;
    private boolean ignoreRotation;
    private boolean suppressed;
    double viewDistance;
    @Nullable
    private BodyRotController lookController;
    public double velocityY = 0.0D;
    public double velocityX = 0.0D;
    public double velocityZ = 0.0D;
    Location previousLocation;
    double speed;

    public ModeledEntity(EntitySettings settings, boolean trackable) {
        this.settings = settings;
        this.customEntity = new CustomEntity(this);
        this.defaultAnimation = (Animation) settings.model.animationsByName.values().stream().findFirst().orElse(null);
        this.animated = true;
        this.idleAnimation = settings.model.getAnimation(AnimationType.IDLE);
        this.idleAngryAnimation = settings.model.getAnimation(AnimationType.IDLE_ANGRY);
        this.walkAnimation = settings.model.getAnimation(AnimationType.WALK);
        this.walkAngryAnimation = settings.model.getAnimation(AnimationType.WALK_ANGRY);
        this.jumpAnimation = settings.model.getAnimation(AnimationType.JUMP);
        this.attackAnimation = settings.model.getAnimation(AnimationType.ATTACK);
        this.deathAnimation = settings.model.getAnimation(AnimationType.DEATH);
        this.flyAnimation = settings.model.getAnimation(AnimationType.FLY);
        this.sneakAnimation = settings.model.getAnimation(AnimationType.SNEAK);
        this.sneakWalkAnimation = settings.model.getAnimation(AnimationType.SNEAK_WALK);
        for (Map.Entry entry : (Set<Map.Entry>) settings.model.bones.entrySet()) {
            if (((Bone) entry.getValue())
                    .type == BoneType.HEAD) {
                this.hasHeadBone = true;
                break;
            }
        }
        if (this.settings.model.playerMode) {
            this.playerSkin = "ewogICJ0aW1lc3RhbXAiIDogMTY0MzE3MDI3Mjg4NywKICAicHJvZmlsZUlkIiA6ICIzZmM3ZmRmOTM5NjM0YzQxOTExOTliYTNmN2NjM2ZlZCIsCiAgInByb2ZpbGVOYW1lIiA6ICJZZWxlaGEiLAogICJzaWduYXR1cmVSZXF1aXJlZCIgOiB0cnVlLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTQ5MWUyZDMwNzFmNmYxNGQ5MTY3OGU4YTRjZWE2ZGIyMzUxMDI4MTVjNmZmM2QxOWIwYmI5ZTE2ZjlhYjUyZCIsCiAgICAgICJtZXRhZGF0YSIgOiB7CiAgICAgICAgIm1vZGVsIiA6ICJzbGltIgogICAgICB9CiAgICB9CiAgfQp9";
        }

        this.trackable = trackable;


        updateViewDistance();
    }


    LivingEntity spawn(Location location) {
        return spawnEntity(location, null);
    }


    LivingEntity spawnEntity(Location location, @Nullable Consumer consumer) {
        location = location.clone();
        LivingEntity entity = (LivingEntity) location.getWorld().spawn(location, this.settings.entityType.getEntityClass(), spawned -> {
            if (spawned instanceof Zombie) {
                ((Zombie) spawned).setAdult();
            }

            if (spawned instanceof Slime) {
                ((Slime) spawned).setSize(1);
            }

            EntityHelper.getApi().setEntityYaw(spawned, EntityHelper.getApi().getEntityHeadYaw(spawned));
            this.settings.apply((LivingEntity) spawned, this.playerSkin, true);
            if (consumer != null) {
                consumer.accept(spawned);
            }

        });
        if (entity.getVehicle() instanceof LivingEntity) {
            ((LivingEntity) entity.getVehicle()).remove();
        }

        this.entityHolder = new EntityTarget(entity);
        return this.bindEntity(entity, true, true);
    }

    LivingEntity bindEntityQuietly(LivingEntity entity, boolean showToSelf) {
        return this.bindEntity(entity, showToSelf, false);
    }

    LivingEntity bindEntity(LivingEntity entity, boolean showToSelf, boolean applyPlayerSkin) {
        return this.bind(entity, null, showToSelf, applyPlayerSkin).getNullableEntity();
    }

    ModeledEntity bindLocation(@Nullable Location location) {
        return this.bind(null, location, false, false);
    }

    ModeledEntity bind(@Nullable LivingEntity entity, @Nullable Location location, boolean showToSelf, boolean applyPlayerSkin) {
        this.showToSelf = showToSelf;
        if (entity != null) {
            this.entityHolder = new EntityTarget(entity);
        } else {
            this.entityHolder = new EntityTarget(location);
        }

        if (entity instanceof Player) {
            this.isPlayer = Bukkit.getOnlinePlayers().contains(entity);
        }

        if (this.isPlayer) {
            this.trackable = false;
            this.showToSelf = false;
        }

        if (this.entityHolder.entity != null) {
            this.entityHolder.entity.setMetadata("ItemsAdderEntity", new FixedMetadataValue(Main.getInstance(), this.settings.model.getNamespacedID()));
        }

        if (this.entityHolder.hasEntity()) {
            this.trackerHandle = PacketManager.getService().findEntityById(this.entityHolder.entity.getEntityId());
        }

        this.lastLocation = this.entityHolder.getLocation();
        this.spawnLocation = this.lastLocation;
        if (this.trackable) {
            this.hideFromViewers();
        }

        this.updateRotation();
        if (this.settings.shadow) {
            this.packetHandler = ShadowEntity.create(this.lastLocation);
            if (!(this.entityHolder.entity instanceof Player)) {
                this.sendDestroyPackets();
            }
        }

        this.animator = new AnimationController(this, this.defaultAnimation == null ? null : (Animation) this.settings.model.animationsByName.get(this.defaultAnimation.name));
        if (!this.isPlayer && this.showToSelf) {
            if (applyPlayerSkin) {
                this.settings.apply(this.entityHolder.entity, this.playerSkin, false);
            }

            this.applyEntityEffects();
            if (this.entityHolder.entity instanceof Mob) {
                EntityHelper.getApi().setMobAware((Mob) this.entityHolder.entity, true);
                this.attachLookController();
                this.settings.effectHandler.applyGoals((Mob) this.entityHolder.entity);
            }

            this.entityHolder.entity.setFireTicks(0);
            this.entityHolder.entity.setVisualFire(false);
        }

        this.spawnTime = System.currentTimeMillis();
        return this;
    }

    public void attachLookController() {
        EntityModel model = this.getModelData();
        this.lookController = BodyRotControlFactory.createBodyController(this.entityHolder.entity, model.maxHeadRotY);
    }

    public void detachLookController() {
        if (this.lookController != null) {
            this.lookController.rebind(this.entityHolder.entity);
        }
    }

    public void applyEntityEffects() {
        if (!this.isPlayer) {
            if (this.entityHolder.hasEntity()) {
                if (this.settings.model.hasHitbox()) {
                    EntityHelper.getApi().setEntityDimensions(this.entityHolder.entity, this.settings.model.hitboxSize.x, this.settings.model.hitboxPos.y + this.settings.model.hitboxSize.y);
                }

            }
        }
    }

    public void updateEquipmentBones() {
        if (this.entityHolder.hasEntity()) {
            EntityEquipment equipment = this.entityHolder.entity.getEquipment();
            if (equipment != null) {
                if (this.rightHandBone != null && this.animator.currentAnimation != null && !this.animator.currentAnimation.hideMainhand) {
                    this.rightHandBone.setItem(equipment.getItemInMainHand(), EquipmentSlot.HAND);
                }

                if (this.leftHandBone != null && this.animator.currentAnimation != null && !this.animator.currentAnimation.hideOffhand) {
                    this.leftHandBone.setItem(equipment.getItemInOffHand(), EquipmentSlot.OFF_HAND);
                }

                if (this.hatBone != null && this.animator.currentAnimation != null && !this.animator.currentAnimation.hideHelmet) {
                    this.hatBone.setItem(equipment.getHelmet(), EquipmentSlot.HEAD);
                }

            }
        }
    }

    public void updateFireEffects() {
        if (!this.settings.model.playerMode) {
            if (this.entityHolder.hasEntity()) {
                try {
                    this.bonesByName.forEach((BiConsumer<String, ModelBone>) (boneName, bone) -> {
                        bone.clientEntity.setGlowing(this.viewers, this.entityHolder.entity.getFireTicks() > 0);
                    });
                } catch (ConcurrentModificationException ignored) {
                }

            }
        }
    }

    public List getViewers() {
        return this.viewers;
    }

    public boolean isViewer(Player player) {
        return this.viewerMap.containsKey(player);
    }

    public void addViewersInWorld(World world) {
        this.addViewersFrom(world, false);
    }

    public void addViewersFrom(World world, boolean show) {
        for (Player onlinePlayer : world.getPlayers()) {
            this.addViewer(onlinePlayer, show);
        }

    }

    @Nullable
    public PlayerViewer getOrAddViewer(Player player) {
        return this.addViewer(player, false);
    }

    @Nullable
    public PlayerViewer addViewer(Player player, boolean show) {
        if (!player.isOnline()) {
            return null;
        } else if (this.isViewer(player)) {
            return (PlayerViewer)this.viewerMap.get(player);
        } else {
            PlayerViewer viewer = new PlayerViewer(player, this);
            this.viewers.add(viewer);
            this.viewerMap.put(player, viewer);
            if (show) {
                this.showViewer(viewer);
            }

            return viewer;
        }
    }

    public void removeViewer(Player player) {
        this.viewers.remove(this.viewerMap.get(player));
        this.viewerMap.remove(player);
    }

    public int[] getViewerEntityIds() {
        return this.viewerEntityIds;
    }

    public AnimationController getAnimator() {
        return this.animator;
    }

    public Location getLocation() {
        return this.entityHolder.getLocation();
    }

    public Location getLastLocation() {
        return this.lastLocation;
    }

    public boolean isSwimming() {
        return this.swimming;
    }

    public boolean isGliding() {
        return this.gliding;
    }

    public World getWorld() {
        return this.getLocation().getWorld();
    }

    @Nullable
    public LivingEntity getNullableEntity() {
        return this.entityHolder.entity;
    }

    public @UnknownNullability LivingEntity getEntity() {
        return this.entityHolder.entity;
    }

    public boolean hasEntity() {
        return this.entityHolder.entity != null;
    }

    public void hideFromViewers() {
        if (this.trackable && this.entityHolder.hasEntity()) {
            if (this.viewers.size() == 0) {
                return;
            }

            for (PlayerViewer viewer : this.viewers) {
                PacketManager.getService().hideItemFrom(viewer.player, this.trackerHandle);
            }

        }
    }

    public void hideFrom(Player player) {
        if (this.trackable && this.entityHolder.hasEntity()) {
            PacketManager.getService().hideItemFrom(player, this.trackerHandle);
        }
    }

    @Nullable
    public static Entity getModeledEntity(Entity entity) {
        String mainEntityId = entity.getPersistentDataContainer().get(EntityManager.MOUNT_SEAT_CUSTOM_ENTITY_KEY, PersistentDataType.STRING);
        if (mainEntityId == null) {
            return null;
        } else {
            UUID mainEntityUUID = UUID.fromString(mainEntityId);
            return entity.getWorld().getEntity(mainEntityUUID);
        }
    }

    public static boolean isModeledEntity(Entity entity) {
        return entity.getPersistentDataContainer().has(EntityManager.MOUNT_SEAT_KEY, PersistentDataType.INTEGER);
    }

    public ModelBone getBone(String name) {
        return (ModelBone)this.bonesByName.get(name.toLowerCase());
    }

    public void setPlayerSkinField(String playerSkin) {
        this.playerSkin = playerSkin;
    }

    public void changePlayerSkin(String playerSkin) {
        this.applySkin(playerSkin, true);
    }

    public void applySkin(String playerSkin, boolean updateNames) {
        if (playerSkin == null) {
            playerSkin = "ewogICJ0aW1lc3RhbXAiIDogMTY0MzE3MDI3Mjg4NywKICAicHJvZmlsZUlkIiA6ICIzZmM3ZmRmOTM5NjM0YzQxOTExOTliYTNmN2NjM2ZlZCIsCiAgInByb2ZpbGVOYW1lIiA6ICJZZWxlaGEiLAogICJzaWduYXR1cmVSZXF1aXJlZCIgOiB0cnVlLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTQ5MWUyZDMwNzFmNmYxNGQ5MTY3OGU4YTRjZWE2ZGIyMzUxMDI4MTVjNmZmM2QxOWIwYmI5ZTE2ZjlhYjUyZCIsCiAgICAgICJtZXRhZGF0YSIgOiB7CiAgICAgICAgIm1vZGVsIiA6ICJzbGltIgogICAgICB9CiAgICB9CiAgfQp9";
        }

        if (playerSkin.length() > 16 && (playerSkin.contains("minesk.in") || playerSkin.contains("mineskin.org"))) {
            try {
                String[] splitted = playerSkin.split("/");
                playerSkin = Main.fetchJson("https://api.mineskin.org/get/uuid/" + splitted[splitted.length - 1], 5000).get("data").getAsJsonObject().get("texture").getAsJsonObject().get("value").getAsString();
            } catch (Exception e) {
                PluginLogger.error("Failed to fetch custom player texture: " + playerSkin);
                if (e instanceof SocketTimeoutException) {
                    PluginLogger.error(e.getMessage());
                } else {
                    e.printStackTrace();
                }

                playerSkin = "ewogICJ0aW1lc3RhbXAiIDogMTY0MzE3MDI3Mjg4NywKICAicHJvZmlsZUlkIiA6ICIzZmM3ZmRmOTM5NjM0YzQxOTExOTliYTNmN2NjM2ZlZCIsCiAgInByb2ZpbGVOYW1lIiA6ICJZZWxlaGEiLAogICJzaWduYXR1cmVSZXF1aXJlZCIgOiB0cnVlLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTQ5MWUyZDMwNzFmNmYxNGQ5MTY3OGU4YTRjZWE2ZGIyMzUxMDI4MTVjNmZmM2QxOWIwYmI5ZTE2ZjlhYjUyZCIsCiAgICAgICJtZXRhZGF0YSIgOiB7CiAgICAgICAgIm1vZGVsIiA6ICJzbGltIgogICAgICB9CiAgICB9CiAgfQp9";
            }
        }

        this.playerSkin = playerSkin;
        if (this.entityHolder.hasEntity()) {
            EntityManager.setPlayerSkinKey(this.entityHolder.entity, playerSkin);
        }

        this.bonesByName.forEach((BiConsumer<String, ModelBone>) (string, bone) -> {
            bone.setDisplayName(this.playerSkin, updateNames);
        });
    }

    @Nullable
    public String getPlayerSkin() {
        return this.playerSkin;
    }

    public void initBones(AnimationController animationController) {
        List<Integer> entityIds = new ArrayList<>();

        for (Map.Entry entry : (Set<Map.Entry>) this.settings.model.bones.entrySet()) {
            Bone bone = (Bone)entry.getValue();
            final ModelBone modelBone = new ModelBone(this, bone, animationController);
            if (ItemsAdderSettings.logBonesSpawning) {
                PluginLogger.log("Initialized bone: " + bone.getId() + " | " + LocationFormatter.formatCoords(this.getLocation()) + "(" + bone.toString() + ")");
            }

            this.bonesByName.put(bone.getId(), modelBone);
            this.bonesById.put(bone.getId(), modelBone);
            entityIds.add(Integer.valueOf(modelBone.clientEntity.entityId));
            entityIds.add(Integer.valueOf(modelBone.clientEntity.ticksAlive));
            if (modelBone.definition.type == BoneType.LEFT_HAND_PIVOT) {
                this.leftHandBone = modelBone;
            } else if (modelBone.definition.type == BoneType.RIGHT_HAND_PIVOT) {
                this.rightHandBone = modelBone;
            } else if (modelBone.definition.type == BoneType.HAT_PIVOT) {
                this.hatBone = modelBone;
            }
        }

        this.viewerEntityIds = entityIds.stream().mapToInt(Integer::intValue).toArray();
        this.bonesByName.forEach((BiConsumer<String, ModelBone>) (string, other) -> {
            other.linkParent(this.bonesByName);
        });
        this.hideFromViewers();
    }

    public void refreshBones() {
        int size = this.viewers.size();

        for(int i = 0; i < size; ++i) {
            PlayerViewer viewer = (PlayerViewer)this.viewers.get(i);
            viewer.alwaysShown = false;
            this.bonesByName.forEach((BiConsumer<String, ModelBone>) (string, bone) -> {
                bone.updateViewer(viewer);
                if (bone.definition.type == BoneType.MOUNT_PIVOT && bone.getMountSeat() != null) {
                    bone.getMountSeat().showMount();
                }

            });
        }

        this.hideFromViewers();
    }

    public void refreshViewer(Player player) {
        PlayerViewer viewer = (PlayerViewer)this.viewerMap.get(player);
        if (viewer == null) {
            viewer = this.getOrAddViewer(player);
        }

        if (viewer != null) {
            this.showViewer(viewer);
        }

    }

    void refreshAllViewers() {
        int size = this.viewers.size();

        for(int i = 0; i < size; ++i) {
            PlayerViewer viewer = (PlayerViewer)this.viewers.get(i);
            this.showViewer(viewer);
        }

    }

    void hideViewer(PlayerViewer viewer) {
        if (!viewer.alwaysShown) {
            return;
        }

        viewer.alwaysShown = false;
        this.bonesByName.forEach((BiConsumer<String, ModelBone>) (string, bone) -> {
            bone.addViewerWithSpawn(viewer, false);
        });
        this.hideFromViewers();
    }

    void showViewer(PlayerViewer viewer) {
        viewer.alwaysShown = false;
        this.bonesByName.forEach((BiConsumer<String, ModelBone>) (string, bone) -> {
            bone.addViewerWithSpawn(viewer, true);
        });
        this.hideFromViewers();
        this.updateEquipmentBones();
    }

    public void freezeViewer(PlayerViewer viewer) {
        if (viewer.alwaysShown) {
            return;
        }

        viewer.alwaysShown = true;
        EntityHelper.getApi().hidePlayerEntities(viewer.player, this.viewerEntityIds);
        this.hideFromViewers();
    }

    public void freezeViewerOf(Player player) {
        PlayerViewer viewer = (PlayerViewer)this.viewerMap.get(player);
        if (viewer == null) {
            return;
        }

        if (viewer.alwaysShown) {
            return;
        }

        viewer.alwaysShown = true;
        EntityHelper.getApi().hidePlayerEntities(viewer.player, this.viewerEntityIds);
        this.hideFromViewers();
    }

    public void freezeAllViewers() {
        int size = this.viewers.size();

        for(int i = 0; i < size; ++i) {
            PlayerViewer viewer = (PlayerViewer)this.viewers.get(i);
            if (!viewer.alwaysShown) {
                viewer.alwaysShown = true;
                EntityHelper.getApi().hidePlayerEntities(viewer.player, this.viewerEntityIds);
            }
        }

    }

    void disposeNow() {
        this.dispose(true);
    }

    void dispose(boolean removeEntity) {
        this.disposing = true;
        for (MountController seat : this.seats) {
            seat.dismount(removeEntity);
        }

        for(int i = 0; i < this.viewers.size(); ++i) {
            PlayerViewer viewer = (PlayerViewer)this.viewers.get(i);
            viewer.alwaysShown = true;
            EntityHelper.getApi().hidePlayerEntities(viewer.player, this.viewerEntityIds);
        }

        if (this.packetHandler != null) {
            this.packetHandler.despawnFor(this.viewers);
        }

        this.animator.release();
        EntityManager.getInstance().unregisterParts(this);
        this.bonesByName.clear();
        this.viewers.clear();
        this.viewerMap.clear();
        this.detachLookController();
    }

    public void playAnimation(String name) {
        this.playAnimationNamed(name, 0, null);
    }

    public void playAnim(String name, int repeatCount) {
        this.playAnimationNamed(name, repeatCount, null);
    }

    public void playAnimationOnce(Animation animation, int repeatCount) {
        if (animation == null) {
            return;
        }

        if (this.animator.isCurrent(animation)) {
            return;
        }

        this.animator.clearPending();
        this.animator.play(animation, repeatCount, null);
    }

    public void playAnimationWithCallback(Animation animation, int repeatCount, @Nullable Runnable callback) {
        if (animation == null) {
            if (callback != null) {
                callback.run();
            }

        } else if (this.animator.isCurrent(animation)) {
            if (callback != null) {
                callback.run();
            }

        } else {
            this.animator.clearPending();
            this.animator.play(animation, repeatCount, callback);
        }
    }

    public void playAnimationNamed(String name, int repeatCount, @Nullable Runnable callback) {
        this.playAnimationChecked(name, repeatCount, true, callback);
    }

    public void playAnimationNamedDefault(String name, @Nullable Runnable callback) {
        this.playAnimationChecked(name, 0, true, callback);
    }

    public void playAnimationChecked(String name, int repeatCount, boolean skipIfCurrent, @Nullable Runnable callback) {
        if (skipIfCurrent && this.animator.isNamed(name)) {
            return;
        }

        this.animator.clearPending();
        Animation animation = (Animation) this.settings.model.animationsByName.get(name);
        if (animation == null) {
            if (callback != null) {
                callback.run();
            }

        } else {
            this.animator.play(animation, repeatCount, callback);
        }
    }

    public void playAnimationIfIdle(Animation animation) {
        if (animation == null) {
            return;
        }

        if (this.animator.isNamed(animation.name)) {
            return;
        }

        this.animator.clearPending();
        this.animator.play(animation, 0, null);
    }

    public void queueAnimation(Animation animation) {
        if (animation == null) {
            return;
        }

        if (this.animator.isCurrent(animation)) {
            return;
        }

        if (!this.isAlive()) {
            return;
        }

        this.animator.queue(animation);
    }

    public void queueAnimationNamed(String name) {
        this.queueAnimation((Animation) this.settings.model.animationsByName.get(name));
    }

    public void sendItemsToViewers() {
        this.bonesByName.forEach((BiConsumer<String, ModelBone>) (string, bone) -> {
            bone.updateItemsList(this.viewers);
        });
    }

    public void playDamage() {
        this.playDamageEffect(false);
    }

    public void playDamageEffect(boolean fire) {
        this.playSound(this.settings.soundHurt);
        if (!this.settings.model.playerMode) {
            this.bonesByName.forEach((BiConsumer<String, ModelBone>) (string, bone) -> {
                if (fire) {
                    bone.clientEntity.setGlowing(this.viewers, true);
                }

                bone.sendItemsList(this.viewers);
                if (!this.damaged && !this.disposing) {
                    SchedulerUtils.runAsyncLater(() -> {
                        if (!this.damaged && !this.disposing) {
                            bone.updateItemsList(this.viewers);
                        }
                    }, 10L);
                }
            });
        }
    }

    public void updateFireState() {
        if (!this.settings.model.playerMode) {
            this.bonesByName.forEach((BiConsumer<String, ModelBone>) (string, bone) -> {
                if (bone.host.getEntity() instanceof LivingEntity) {
                    LivingEntity entity = (LivingEntity)bone.host.getEntity();
                    if (entity.getFireTicks() > 0) {
                        bone.clientEntity.setGlowing(this.viewers, true);
                    }
                }

                bone.sendItemsList(this.viewers);
            });
        }
    }

    public String getNamespacedId() {
        return this.settings.model.getNamespacedID();
    }

    public EntityModel getModelData() {
        return this.settings.model;
    }

    public boolean isMoving() {
        return this.moving;
    }

    public boolean isOnGround() {
        return this.entityHolder.entity == null ? false : this.entityHolder.entity.isOnGround();
    }

    public boolean isAlive() {
        return this.entityHolder.entity == null ? true : this.entityHolder.entity.isValid() && !this.entityHolder.entity.isDead();
    }

    public boolean isInViewCone(Player player) {
        if (!player.getWorld().equals(this.entityHolder.getLocation().getWorld())) {
            return false;
        } else if (!this.facingCheck) {
            return true;
        } else {
            return player.getLocation().getDirection().distance(this.entityHolder.getLocation().subtract(player.getLocation()).toVector().normalize()) <= 1.75D;
        }
    }

    public void updateRotation() {
        this.lastLocation = this.getLocation();
        if (this.entityHolder.entity != null) {
            if (this.entityHolder.entity.isValid()) {
                if (this.lookController != null) {
                    this.moving = this.lookController.isMoving();
                    this.yawRad = (float)Math.toRadians(this.lookController.getBodyYaw());
                    this.pitchRad = (float)Math.toRadians(this.lastLocation.getPitch());
                    this.headYawRad = (float)Math.toRadians(this.lookController.getHeadYaw());
                } else {
                    if (this.entityHolder.entity instanceof Player) {
                        PlayerInputData inputData = (PlayerInputData) HelmetVehicleListener.settingsByPlayer.get((Player) this.entityHolder.entity);
                        if (inputData == null) {
                            this.moving = false;
                        } else {
                            this.moving = inputData.isMoving();
                        }
                    } else {
                        this.moving = Math.abs(this.entityHolder.entity.getVelocity().getX()) > 0.0D || Math.abs(this.entityHolder.entity.getVelocity().getZ()) > 0.0D;
                    }

                    this.yawRad = (float)Math.toRadians(EntityHelper.getApi().getEntityHeadYaw(this.entityHolder.entity));
                    this.pitchRad = (float)Math.toRadians(this.lastLocation.getPitch());
                    this.headYawRad = (float)Math.toRadians(EntityHelper.getApi().getEntityBodyYaw(this.entityHolder.entity));
                }

                this.headPitchRad = (float)Math.toRadians(this.lastLocation.getPitch());
                this.bodyYawRad = (float)Math.toRadians(EntityHelper.getApi().getEntityBodyYaw(this.entityHolder.entity));
                this.swimming = this.entityHolder.entity.getPose() == Pose.SWIMMING;
                this.gliding = this.entityHolder.entity.isGliding();
            }
        } else {
            this.yawRad = (float)Math.toRadians(this.lastLocation.getYaw());
            this.pitchRad = (float)Math.toRadians(this.lastLocation.getPitch());
            this.headYawRad = (float)Math.toRadians(this.lastLocation.getYaw());
        }

        if (ItemsAdderSettings.expertDisguiseLagCompensation && this.isPlayer && this.animator != null && this.animator.currentAnimation != null) {
            if (this.isAirborne() && !this.animator.currentAnimation.cancelInAir && !this.animator.currentAnimation.canPlayerMove) {
                this.velocityX = 0.0D;
                this.velocityZ = 0.0D;
                this.velocityY = 0.0D;
                return;
            }

            Player player = (Player)this.getEntity();
            PlayerInputData input = (PlayerInputData) HelmetVehicleListener.settingsByPlayer.get(player);
            if (input != null && this.lastLocation != null) {
                Location to = this.lastLocation;
                if (this.previousLocation != null && this.previousLocation.getWorld().equals(to.getWorld())) {
                    double dx = to.getX() - this.previousLocation.getX();
                    double dy = to.getY() - this.previousLocation.getY();
                    double dz = to.getZ() - this.previousLocation.getZ();
                    this.speed = Math.sqrt(dx * dx + dy * dy + dz * dz) * 20.0D;
                }

                this.previousLocation = this.lastLocation.clone();
                double forward = 0.0D;
                double strafe = 0.0D;
                double y = 0.0D;
                double moveStep = this.speed / 20.0D;
                if (input.isForward()) {
                    forward += moveStep;
                } else if (input.isBackward()) {
                    forward -= moveStep;
                }

                if (input.isLeft()) {
                    strafe += moveStep;
                } else if (input.isRight()) {
                    strafe -= moveStep;
                }

                // Ignore the constant downward velocity a player has while standing still
                if (Math.abs(player.getVelocity().getY() - -0.0784000015258789D) > 0.001D) {
                    y += player.getVelocity().getY();
                }

                this.velocityX += (forward - this.velocityX) * 0.2D;
                this.velocityZ += (strafe - this.velocityZ) * 0.2D;
                this.velocityY += (y - this.velocityY) * 0.6D;
            }
        }
    }

    public float getHeadYawRad() {
        return this.headYawRad;
    }

    public float getBodyYawRad() {
        return this.bodyYawRad;
    }

    public float getHeadPitchRad() {
        return this.headPitchRad;
    }

    public float getYawRad() {
        return this.yawRad;
    }

    public float getPitchRad() {
        return this.pitchRad;
    }

    @Nullable
    public Animation findAnimation(String name) {
        return (Animation) this.settings.model.animationsByName.get(name);
    }

    public boolean isInIdleState() {
        if (this.animator.currentAnimation != null) {
            return Objects.equals(this.getIdleAnimation(), this.animator.currentAnimation) || Objects.equals(this.getWalkAnimation(), this.animator.currentAnimation) || Objects.equals(this.getFlyAnimation(), this.animator.currentAnimation) || Objects.equals(this.getJumpAnimation(), this.animator.currentAnimation);
        } else {
            return false;
        }
    }

    public boolean hasSeats() {
        return !this.seats.isEmpty();
    }

    @Nullable
    public MountController getFreeSeat() {
        for (MountController seat : this.seats) {
            if (!seat.hasPassenger()) {
                return seat;
            }
        }

        return null;
    }

    public int countOccupiedSeats() {
        int occupied = 0;

        for (MountController seat : this.seats) {
            if (seat.hasPassenger()) {
                occupied++;
            }
        }

        return occupied;
    }

    @Deprecated
    public int[] getPassengerIds() {
        List<Integer> ids = new ArrayList<>();

        for (MountController seat : this.seats) {
            if (seat.hasPassenger()) {
                ids.add(Integer.valueOf(seat.passenger.getEntityId()));
            }
        }

        return ids.stream().mapToInt(Integer::intValue).toArray();
    }

    public void ejectPassengers() {
        for (MountController seat : this.seats) {
            if (seat.hasPassenger()) {
                seat.removePassenger();
            }
        }

    }

    @Nullable
    public MountController getSeatOfBone(String name) {
        ModelBone bone = (ModelBone) this.bonesByName.get(name.toLowerCase());
        if (bone.getMountSeat() != null) {
            return bone.getMountSeat();
        } else {
            return null;
        }
    }

    public boolean isAirborne() {
        return this.entityHolder.entity != null ? !this.entityHolder.entity.isOnGround() : false;
    }

    public boolean isInWater() {
        return this.entityHolder.entity != null && EntityHelper.isFlyingMob(this.entityHolder.entity) && this.settings.flyingSpeed > 0.0F;
    }

    void killEntity() {
        if (this.entityHolder.entity != null) {
            this.entityHolder.entity.damage(this.entityHolder.entity.getMaxHealth() + 1.0D);
            this.disposeNow();
        }
    }

    void removeEntity(boolean particleEffects, boolean keepEntity) {
        if (this.entityHolder.entity != null) {
            if (this.showToSelf) {
                if (!keepEntity) {
                    this.entityHolder.entity.remove();
                }

                if (particleEffects) {
                    for(int i = 0; i < this.viewers.size(); ++i) {
                        PlayerViewer viewer = (PlayerViewer)this.viewers.get(i);
                        viewer.player.spawnParticle(Particle.POOF, this.entityHolder.getLocation(), 8, PathUtils.randomRange(0.02F, 0.3F), 1.0F + PathUtils.randomRange(0.02F, 0.3F), PathUtils.randomRange(0.02F, 0.3F), 0.0D);
                    }
                }
            }
        }

        this.disposeNow();
    }

    public List getAnimationsNames() {
        return this.settings.model.getAnimationsNames();
    }

    public boolean canSpawnNow() {
        if (this.spawnWaitOver) {
            return true;
        } else {
            this.spawnWaitOver = System.currentTimeMillis() - this.spawnTime > 1000L;
            return this.spawnWaitOver;
        }
    }

    public void sendSpawnPackets() {
        if (this.packetHandler != null) {
            this.packetHandler.moveTo(this.lastLocation.getX(), this.lastLocation.getY(), this.lastLocation.getZ(), this.viewers);
        }

    }

    public void sendDestroyPackets() {
        if (this.packetHandler != null) {
            this.packetHandler.spawnFor(this.viewers);
        }

    }

    public void teleport(Location location) {
        this.entityHolder.moveTo(location);
        this.animator.updateBones();
    }

    public void updateViewDistance() {
        if (this.entityHolder == null) {
            this.viewDistance = 60.0D;
        } else {
            this.viewDistance = (double)Math.max(16, this.getWorld().getViewDistance() * 16);
            this.viewDistance = Math.min(70.0D, this.viewDistance);
        }
    }

    @Nullable
    public Animation getCurrentAnimation() {
        return this.animator.currentAnimation;
    }

    public void markDamaged() {
        this.damaged = true;
    }

    public void playSoundHurt() {
        this.playSound(this.settings.soundDeath);
    }

    public void playSoundDeath() {
        this.playSound(this.settings.soundAttack);
    }

    public void playRandomSound() {
        SoundSet soundSet = this.settings.soundAmbient;
        if (soundSet == null) {
            return;
        }

        double chance = soundSet.getChance() / 100.0D;
        if (PathUtils.random.nextDouble() < chance * (double)this.soundCounter++) {
            this.soundCounter = -soundSet.getCooldown();
            SoundPlayer.playSound(this.getLastLocation(), soundSet.getSound(), SoundCategory.NEUTRAL, 1.0F, 1.0F);
        }
    }

    private void playSound(String sound) {
        if (sound == null) {
            return;
        }

        SoundPlayer.playSound(this.getLastLocation(), sound, SoundCategory.NEUTRAL, 1.0F, 1.0F);
    }

    public boolean isAttackingTarget() {
        LivingEntity nullableEntity = this.getNullableEntity();
        return nullableEntity == null ? false : EntityHelper.getApi().isAttackingTarget(this.getNullableEntity());
    }

    @Nullable
    public Animation resolveAnimation() {
        if (EntityHelper.getApi().isLivingEntityValid(this.getEntity()) && this.jumpAnimation != null) {
            return this.jumpAnimation;
        } else if (this.isAirborne()) {
            if (this.flyAnimation != null) {
                return this.flyAnimation;
            }

            return this.idleAnimation;
        } else if (this.isMoving()) {
            if (this.walkAngryAnimation != null && this.isAttackingTarget()) {
                return this.walkAngryAnimation;
            }

            return this.walkAnimation;
        } else {
            if (this.idleAngryAnimation != null && this.isAttackingTarget()) {
                return this.idleAngryAnimation;
            }

            return this.idleAnimation;
        }
    }

    @Nullable
    public LivingEntity getMobTarget() {
        if (this.getEntity() instanceof Mob) {
            Mob mob = (Mob)this.getEntity();
            LivingEntity target = mob.getTarget();
            if (target != null && target.isValid()) {
                return target;
            }
        }

        return null;
    }

    public void forwardEvent(Entity entity, EntityAction action, Transformer transformer) {
        this.settings.actionHandler.runActions(entity, action, transformer);
    }

    public boolean hasEquipmentMatching(EquipmentSlot slot, EquipmentMatcher matcher) {
        if (this.entityHolder.entity != null && this.entityHolder.entity.getEquipment() != null) {
            ItemStack item = this.entityHolder.entity.getEquipment().getItem(slot);
            if (item.getType() == Material.AIR) {
                return false;
            } else {
                return matcher.matches(item);
            }
        } else {
            return false;
        }
    }

    @Generated
    public boolean isDamaged() {
        return this.damaged;
    }

    @Generated
    public void setIdleAnimation(Animation idleAnimation) {
        this.idleAnimation = idleAnimation;
    }

    @Generated
    public Animation getIdleAnimation() {
        return this.idleAnimation;
    }

    @Generated
    public void setWalkAnimation(@Nullable Animation walkAnimation) {
        this.walkAnimation = walkAnimation;
    }

    @Nullable
    @Generated
    public Animation getWalkAnimation() {
        return this.walkAnimation;
    }

    @Generated
    public void setAttackAnimation(@Nullable Animation attackAnimation) {
        this.attackAnimation = attackAnimation;
    }

    @Nullable
    @Generated
    public Animation getAttackAnimation() {
        return this.attackAnimation;
    }

    @Generated
    public void setDeathAnimation(@Nullable Animation deathAnimation) {
        this.deathAnimation = deathAnimation;
    }

    @Nullable
    @Generated
    public Animation getDeathAnimation() {
        return this.deathAnimation;
    }

    @Generated
    public void setFlyAnimation(@Nullable Animation flyAnimation) {
        this.flyAnimation = flyAnimation;
    }

    @Nullable
    @Generated
    public Animation getFlyAnimation() {
        return this.flyAnimation;
    }

    @Generated
    public void setWalkAngryAnimation(@Nullable Animation walkAngryAnimation) {
        this.walkAngryAnimation = walkAngryAnimation;
    }

    @Nullable
    @Generated
    public Animation getWalkAngryAnimation() {
        return this.walkAngryAnimation;
    }

    @Generated
    public void setJumpAnimation(@Nullable Animation jumpAnimation) {
        this.jumpAnimation = jumpAnimation;
    }

    @Nullable
    @Generated
    public Animation getJumpAnimation() {
        return this.jumpAnimation;
    }

    @Generated
    public void setIdleAngryAnimation(@Nullable Animation idleAngryAnimation) {
        this.idleAngryAnimation = idleAngryAnimation;
    }

    @Nullable
    @Generated
    public Animation getIdleAngryAnimation() {
        return this.idleAngryAnimation;
    }

    @Generated
    public void setSneakAnimation(@Nullable Animation sneakAnimation) {
        this.sneakAnimation = sneakAnimation;
    }

    @Nullable
    @Generated
    public Animation getSneakAnimation() {
        return this.sneakAnimation;
    }

    @Generated
    public void setSneakWalkAnimation(@Nullable Animation sneakWalkAnimation) {
        this.sneakWalkAnimation = sneakWalkAnimation;
    }

    @Nullable
    @Generated
    public Animation getSneakWalkAnimation() {
        return this.sneakWalkAnimation;
    }

    @Generated
    public boolean isIgnoreRotation() {
        return this.ignoreRotation;
    }

    @Generated
    public void setIgnoreRotation(boolean ignoreRotation) {
        this.ignoreRotation = ignoreRotation;
    }

    @Generated
    public boolean isSuppressed() {
        return this.suppressed;
    }

    @Generated
    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }
}
