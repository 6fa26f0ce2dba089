/*
 * Keeps one client-side entity in step with one bone of a modeled entity. The constructor places,
 * rotates and shows it. updateFrame runs each animation tick to choose the item model for the
 * keyframe's scale, move the entity to the keyframe position, follow the host's rotation and send
 * the pose to viewers. Position math works on a shared offset array that setBasePosition and the
 * pose rules adjust before applyOffset sends it. Rotation combines the host-driven currentRotation
 * with the keyframe matrix, blended against targetRotation, which is the pose sent last.
 */
package itemsadder.block;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.math3.geometry.euclidean.threed.RotationConvention;
import org.apache.commons.math3.geometry.euclidean.threed.RotationOrder;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class ModelBone {

   private static final double POSE_BLEND_LOW = 0.2D;
   private static final double SEAT_OFFSET_Z = 0.3D;
   private static final double POSE_BLEND_HIGH = 0.5D;
   private static final boolean SMOOTH_ENABLED = false;
   public final ModeledEntity host;
   public final ClientEntity clientEntity;
   public final Bone definition;
   /**
    * Set only for mount pivots, and added to host.seats when created.
    */
   @Nullable MountController mountSeat;
   /**
    * Working position for the current frame, taken from the client entity's root position. Bones
    * that follow a base head bone read their base bone's copy.
    */
   double[] offset;
   /**
    * Yaw used to place head-attached bones. It is refreshed from the head yaw only while the
    * animation tracks body rotation.
    */
   double baseYaw;
   double yaw;
   double pitch;
   /**
    * Previous yaw used by the non-PRECISE smoothing for bones that are neither head-attached nor
    * renderable.
    */
   private double smoothYaw;
   /**
    * With lastPitch, these hold the previous frame's angles. applyRotation rebuilds
    * currentRotation only when the angles differ.
    */
   double lastYaw;
   double lastPitch;
   /**
    * Pitch and yaw from the host, with roll always 0, before the keyframe matrix is applied.
    */
   private final EulerRotation currentRotation;
   /**
    * Last blended rotation sent to the client entity. Each frame blends from it toward the new
    * pose.
    */
   private final EulerRotation targetRotation;
   /**
    * Custom model data shown by the entity. -1 marks a non-hand bone hidden by a zero-scale
    * keyframe.
    */
   protected int slotIndex = -1;
   @Nullable
   protected Boolean hasItem;
   /**
    * Set when the entity is shown to viewers. updateFrame waits a short time after it before
    * marking the bone spawned.
    */
   long lastUpdateMs;
   boolean spawned;
   protected ModelBone parentBone;
   boolean isHandBone;
   private final AnimationController controller;
   private final EquipmentSlot slot;

   public ModelBone(ModeledEntity host, Bone definition, AnimationController controller) {
      this.host = host;
      this.definition = definition;
      this.isHandBone = definition.isPlayerBone;
      this.controller = controller;
      this.yaw = host.getHeadYawRad();
      this.baseYaw = this.yaw;
      this.smoothYaw = this.yaw;
      // Hand pivots, and player bones other than the hat pivot, use the HAND slot. Every other
      // bone uses HEAD.
      if((!definition.isPlayerBone || definition.type == BoneType.HAT_PIVOT) && definition.type != BoneType.LEFT_HAND_PIVOT && definition.type != BoneType.RIGHT_HAND_PIVOT) {
         this.slot = EquipmentSlot.HEAD;
      } else {
         this.slot = EquipmentSlot.HAND;
      }

      this.currentRotation = new EulerRotation(RotationOrder.YXZ, RotationConvention.VECTOR_OPERATOR, 0.0D, 0.0D, 0.0D);
      this.targetRotation = new EulerRotation(RotationOrder.YXZ, RotationConvention.VECTOR_OPERATOR, 0.0D, 0.0D, 0.0D);
      Location location = host.getLocation();
      host.updateRotation();
      Location boneLocation = location.clone().add(definition.getLocalPos().toVector());
      // Hand bones start 0.3 further along x, matching the 0.3 pivot shift in setBasePosition and
      // sendMove.
      double[] position = new double[]{boneLocation.getX() + (double)(this.isHandBone?0.3F:0.0F), boneLocation.getY(), boneLocation.getZ()};
      // setBasePosition returns the result through the position array, which is read back below.
      // It only changes the array while an animation is current.
      if(definition.type.isHeadAttached()) {
         this.setBasePosition(location, position, host.getPitchRad(), host.getHeadYawRad());
      } else {
         this.setBasePosition(location, position, 0.0D, host.getHeadYawRad());
      }

      boneLocation.setX(position[0]);
      boneLocation.setY(position[1]);
      boneLocation.setZ(position[2]);
      if(host.getModelData().staticModel) {
         boneLocation.add(0.0D, -0.03D, 0.0D);
      }

      // If creation fails, the rest of the setup is skipped and the bone has no client entity.
      this.clientEntity = ClientEntity.create(boneLocation, this.slot, definition.isPlayerBone, host.ignoreDamage, host.animated);
      if(this.clientEntity == null) {
         System.err.println("Failed to get constructor for the client entity.");
      } else {
         this.clientEntity.setPosition(boneLocation.getX(), boneLocation.getY(), boneLocation.getZ(), true);
         if(host.hasEntity()) {
            if(definition.type.isHeadAttached()) {
               this.yaw = host.getYawRad();
               this.pitch = host.getPitchRad();
            } else {
               this.yaw = host.getHeadYawRad();
               this.pitch = 0.0D;
            }

            this.baseYaw = host.getHeadYawRad();
            Rotation rotation;
            double[] angles;
            // PRECISE mode puts yaw into the rotation itself. Otherwise only pitch goes into the
            // rotation and yaw is sent separately through updateYaw, as applyRotation does each
            // frame.
            if(host.getModelData().rotationMode == RotationMode.PRECISE) {
               this.setRotationAngles(this.pitch, this.yaw);
               rotation = definition.getTransform().multiply(this.currentRotation);
               angles = rotation.getAngles(RotationOrder.YXZ, RotationConvention.VECTOR_OPERATOR);
               this.setLocalPosition(angles[0], angles[1], angles[2]);
               this.targetRotation.set(rotation);
            } else {
               this.setRotationAngles(this.pitch, 0.0D);
               rotation = definition.getTransform().multiply(this.currentRotation);
               angles = rotation.getAngles(RotationOrder.YXZ, RotationConvention.VECTOR_OPERATOR);
               this.setLocalPosition(angles[0], 0.0D, angles[2]);
               if(!definition.type.isHeadAttached() && !definition.isRenderable) {
                  this.clientEntity.updateYaw((float)Math.toDegrees(this.smoothYaw));
               } else {
                  this.clientEntity.updateYaw((float)Math.toDegrees(this.yaw));
               }

               this.targetRotation.set(rotation);
            }

            this.lastPitch = this.pitch;
            this.lastYaw = this.yaw;
         }

         this.clientEntity.markAllDirty();
         this.clientEntity.setPlayerSkin(host.getPlayerSkin());
         // The starting model comes from the bone definition. updateFrame later replaces it based
         // on keyframe scale.
         this.slotIndex = definition.getCustomModelData();
         if(ItemsAdderSettings.logBonesSpawning) {
            PluginLogger.log("Spawning bone: " + definition.getNamespacedID());
         }

         if(definition.type != BoneType.LOCATOR_PIVOT) {
            this.showToViewers();
         }

         if(definition.type == BoneType.MOUNT_PIVOT) {
            // The seat is told whether it is the host's first one.
            this.mountSeat = new MountController(this, host.seats.isEmpty());
            host.seats.add(this.mountSeat);
         }

         this.refreshSlot();
      }
   }

   public void addViewer(PlayerViewer viewer) {
      this.addViewerWithSpawn(viewer, true);
   }

   /**
    * When animated, the viewer is removed first so the entity is added to them afresh. Items are
    * then sent, and a mount pivot re-shows its seat.
    */
   public void addViewerWithSpawn(PlayerViewer viewer, boolean animated) {
      if(animated) {
         this.hideFrom(viewer);
      }

      this.updateViewer(viewer);
      this.sendItems(viewer);
      if(this.definition.type == BoneType.MOUNT_PIVOT && this.mountSeat != null) {
         this.mountSeat.showMount();
      }

   }

   public void setDisplayName(String name, boolean refresh) {
      this.clientEntity.setPlayerSkin(name);
      this.refreshView(refresh);
   }

   /**
    * Only bones with a model have caches to clear. With sendDestroy set, current viewers also get
    * the destroy packets for the slot.
    */
   public void refreshView(boolean sendDestroy) {
      if(this.definition.hasModel) {
         this.clientEntity.clearCaches();
         if(sendDestroy) {
            this.clientEntity.sendDestroyPackets(this.host.getViewers(), this.slotIndex);
         }
      }

   }

   public void updateFrame(Location location, Keyframe frame) {
      if(this.definition.hasModel) {
         // The slot changes when the scale maps to a different model. For example, a non-hand bone
         // at slot 12 that reaches zero scale is set to -1. A later zero-scale frame then skips
         // the block because the slot is already -1 and the scale is zero.
         int newSlotIndex = this.definition.mapCustomModelData(frame.scaleHash);
         if((this.slotIndex != -1 || !frame.scale.isZero()) && this.slotIndex != newSlotIndex) {
            this.slotIndex = newSlotIndex;
            if(!this.isHandBone && frame.scale.isZero()) {
               this.slotIndex = -1;
            }

            this.refreshSlot();
         }

         // A bone counts as spawned on its first frame more than 40 ms after it was shown, or on
         // any frame for hand bones. host.frozen is shared, so only the first bone of a host to
         // spawn triggers updateEquipmentBones.
         if(!this.spawned && System.currentTimeMillis() - this.lastUpdateMs > (long)(this.isHandBone?0:40)) {
            this.spawned = true;
            this.clientEntity.markAllDirty();
            if(!this.host.frozen) {
               this.host.frozen = true;
               this.host.updateEquipmentBones();
            }
         }
      }

      // The keyframe position moves the entity before the rotation is updated. offset is then
      // re-read from the entity, so each frame starts from its root position.
      this.sendMove(location, frame.position);
      this.updateRotation();
      this.offset = this.clientEntity.getRootPosition();
      // Shift the bone to match the player's swimming, gliding or standing pose
      if(!this.host.isIgnoreRotation() && this.host.isPlayer && !this.host.getModelData().staticModel) {
         if(this.host.isSwimming()) {
            this.offset[1] += 0.0D;
            this.offset[2] -= 0.3D;
         } else if(this.host.isGliding()) {
            this.offset[1] += 1.3D;
            this.offset[2] -= 0.05D;
         } else {
            this.offset[1] += 1.2D;
         }
      }

      // Static models sit 0.03 lower, as in the constructor.
      if(this.host.getModelData().staticModel) {
         this.offset[1] -= 0.03D;
      }

      // Zero-scale frames skip both the rotation and the equipment teleport.
      if(this.definition.hasModel && !frame.scale.isZero()) {
         this.applyRotation(this.yaw, this.pitch, frame.rotationMatrix, true);
      }

      // A bone that follows a base head bone calls rotateXZ twice: first with the host location
      // and head yaw, then with the base bone's offset (plus 0.3 for hand bones) and the base
      // bone's pitch and yaw. It then copies the base bone's angles, taking whatever that bone
      // stored on its latest update.
      if(this.definition.baseHeadBone != null) {
         ModelBone baseBone = this.host.getBone(this.definition.baseHeadBone.getId());
         if(baseBone != null && baseBone.definition.type.isHeadAttached() && baseBone.currentRotation != null) {
            MathUtils.rotateXZ(this.offset, location.getX(), 0.0D, location.getZ(), 0.0D, this.host.getHeadYawRad());
            MathUtils.rotateXZ(this.offset, baseBone.offset[0] + (double)(this.isHandBone?0.3F:0.0F), baseBone.offset[1], baseBone.offset[2], baseBone.pitch, baseBone.yaw);
            this.yaw = baseBone.yaw;
            this.pitch = baseBone.pitch;
            this.setRotationAngles(this.pitch, this.yaw);
         }
      }

      // This has no effect for bones that follow a base head bone, because setBasePosition returns
      // early for them.
      this.setBasePosition(location, this.offset, this.pitch, this.yaw);
      // Mount pivots drop 0.562 after placement, and their seat records the new position while it
      // has a passenger.
      if(this.definition.type == BoneType.MOUNT_PIVOT) {
         this.offset[1] -= 0.562D;
      }

      this.applyOffset(this.offset);
      if(this.definition.type == BoneType.MOUNT_PIVOT && this.mountSeat != null && this.mountSeat.hasPassenger()) {
         this.mountSeat.saveMountPosition();
      }

      this.updateVisibility();
      // Stored after the rotation so the next applyRotation can tell whether the angles changed.
      this.lastYaw = this.yaw;
      this.lastPitch = this.pitch;
   }

   /**
    * Results come back through offset. Non-HEAD slots use a pivot shifted by the float 0.3 widened
    * to double. Head-attached bones use baseYaw with no pitch. A posed player uses a pivot height
    * of location y minus 1.813 in place of the offset's own y.
    */
   private void setBasePosition(Location location, double[] offset, double pitch, double headYaw) {
      if(this.definition.baseHeadBone == null) {
         if(this.controller.currentAnimation != null) {
            if(this.slot != EquipmentSlot.HEAD) {
               if(this.definition.type.isHeadAttached()) {
                  MathUtils.rotateXZ(offset, location.getX() + 0.30000001192092896D, offset[1], location.getZ(), 0.0D, this.baseYaw);
               } else {
                  MathUtils.rotateXZ(offset, location.getX() + 0.30000001192092896D, offset[1], location.getZ(), pitch, headYaw);
               }
            } else if(this.definition.type.isHeadAttached()) {
               MathUtils.rotateXZ(offset, location.getX(), offset[1], location.getZ(), 0.0D, this.baseYaw);
            } else if(!this.host.isIgnoreRotation() && this.host.isPlayer && !this.host.getModelData().staticModel) {
               double x = location.getX();
               double z = location.getZ();
               MathUtils.rotateXZ(offset, x, location.getY() - 1.413D - 0.4D, z, pitch, headYaw);
            } else {
               MathUtils.rotateXZ(offset, location.getX(), offset[1], location.getZ(), pitch, headYaw);
            }

         }
      }
   }

   /**
    * Bones that follow a base head bone, bones with no current animation and bones of a damaged
    * host keep their previous angles.
    */
   void updateRotation() {
      if(this.definition.baseHeadBone == null) {
         if(this.controller.currentAnimation != null && !this.host.isDamaged()) {
            // Swimming or gliding players tilt by 90 degrees. Otherwise head bones follow body yaw
            // and pitch only in trackHeadRotation animations; other bones follow head yaw only in
            // trackBodyRotation ones.
            if(!this.host.isIgnoreRotation() && this.host.isPlayer && !this.host.getModelData().staticModel && (this.host.isSwimming() || this.host.isGliding())) {
               this.pitch = this.host.getPitchRad() + Math.toRadians(90.0D);
               this.yaw = this.host.getHeadYawRad();
            } else {
               if(this.definition.type.isHeadAttached()) {
                  if(this.controller.currentAnimation.isTrackHeadRotation()) {
                     this.yaw = this.host.getYawRad();
                     this.pitch = this.host.getPitchRad();
                  }
               } else if(this.controller.currentAnimation.isTrackBodyRotation()) {
                  this.yaw = this.host.getHeadYawRad();
                  this.pitch = 0.0D;
               }

               if(this.controller.currentAnimation.isTrackBodyRotation()) {
                  this.baseYaw = this.host.getHeadYawRad();
               }

            }
         }
      }
   }

   /**
    * Pitch may be replaced by one aimed from the eye location, raised by eyesHeight, toward the
    * entity's target. With needsRun set, the equipment teleport is sent afterwards.
    */
   void applyRotation(double yaw, double pitch, Rotation matrix, boolean needsRun) {
      // Head bones with a local offset aim their pitch at the entity's look target
      if(this.definition.type.isHeadAttached() && !this.host.getModelData().staticModel && this.host.hasEntity()) {
         ImmutableVec3F localPos = this.definition.getLocalPos();
         if(localPos != null && (localPos.x != 0.0F || localPos.y != 0.0F || localPos.z != 0.0F)) {
            Location target = EntityHelper.getApi().getTargetLocation(this.host.getNullableEntity());
            if(target != null) {
               Location eyeLocation = this.clientEntity.getEyeLocation().clone();
               eyeLocation.add(0.0D, this.host.settings.eyesHeight, 0.0D);
               pitch = Math.toRadians(MathUtils.lookAt(eyeLocation, target).getPitch());
            }
         }
      }

      if(this.host.getModelData().rotationMode == RotationMode.PRECISE) {
         // In PRECISE mode the composed rotation is blended from targetRotation with factor 0.7,
         // and all three angles are applied.
         if(this.currentRotation == null || this.lastYaw != yaw || this.lastPitch != pitch) {
            this.setRotationAngles(pitch, yaw);
         }

         Rotation composed = matrix.multiply(this.currentRotation);
         Rotation blended = Rotation.interpolate(this.targetRotation, composed, 0.7D);
         double[] angles = blended.getAngles(RotationOrder.YXZ, RotationConvention.VECTOR_OPERATOR);
         this.setLocalPosition(angles[0], angles[1], angles[2]);
         this.targetRotation.set(blended);
      } else {
         // Otherwise only pitch is rebuilt, the blend factor is 0.5 and the y angle is sent as 0,
         // because yaw goes through updateYaw.
         if(this.currentRotation == null || this.lastPitch != pitch) {
            this.setRotationAngles(pitch, 0.0D);
         }

         Rotation composed = matrix.multiply(this.currentRotation);
         Rotation blended = Rotation.interpolate(this.targetRotation, composed, 0.5D);
         double[] angles = blended.getAngles(RotationOrder.YXZ, RotationConvention.VECTOR_OPERATOR);
         this.setLocalPosition(angles[0], 0.0D, angles[2]);
         if(!this.definition.type.isHeadAttached() && !this.definition.isRenderable) {
            // For example, with yaw 1.0 and a previous smoothYaw of 0.5, the delta is 0.5, so 1.3
            // rad (about 74.5 degrees) is sent. Deltas within the float 0.01 send the yaw
            // unchanged.
            double delta = MathUtils.normalizeAngle(yaw - this.smoothYaw);
            this.smoothYaw = yaw;
            double smoothed = this.smoothYaw;
            if(Math.abs(delta) > 0.009999999776482582D) {
               smoothed += Math.signum(delta) * 0.3D;
            }

            smoothed = MathUtils.normalizeAngle(smoothed);
            this.clientEntity.updateYaw((float)Math.toDegrees(smoothed));
         } else {
            this.clientEntity.updateYaw((float)Math.toDegrees(yaw));
         }

         this.targetRotation.set(blended);
      }

      if(needsRun) {
         this.showEquipment();
      }

   }

   /**
    * Resets currentRotation from the host's current angles: yaw and pitch for head-attached bones,
    * head yaw and zero pitch for the rest. Bones that follow a base head bone and bones of a
    * damaged host are left unchanged.
    */
   void updateBaseRotation() {
      if(this.definition.baseHeadBone == null) {
         if(!this.host.isDamaged()) {
            float entityYaw;
            float entityPitch;
            if(this.definition.type.isHeadAttached()) {
               entityYaw = this.host.getYawRad();
               entityPitch = this.host.getPitchRad();
            } else {
               entityYaw = this.host.getHeadYawRad();
               entityPitch = 0.0F;
            }

            this.currentRotation.setAngles((double)entityPitch, (double)entityYaw, 0.0D);
         }
      }
   }

   private void setRotationAngles(double pitch, double headYaw) {
      this.currentRotation.setAngles(pitch, headYaw, 0.0D);
   }

   /**
    * Hand pivots accept only their own hand's slot, and the hat pivot accepts only HEAD. Other
    * bones take any slot. Nothing is sent while the host has no entity.
    */
   public void setItem(ItemStack item, EquipmentSlot slot) {
      if(this.host.entityHolder.hasEntity()) {
         if(this.definition.type != BoneType.LEFT_HAND_PIVOT || slot == EquipmentSlot.OFF_HAND) {
            if(this.definition.type != BoneType.RIGHT_HAND_PIVOT || slot == EquipmentSlot.HAND) {
               if(this.definition.type != BoneType.HAT_PIVOT || slot == EquipmentSlot.HEAD) {
                  this.hasItem = Boolean.valueOf(item != null && item.getType() != Material.AIR);
                  this.clientEntity.sendEquipment(this.host.getNullableEntity() instanceof Player?(Player)this.host.getNullableEntity():null, this.host.getViewers(), item);
                  this.clientEntity.markAllDirty();
               }
            }
         }
      }
   }

   /**
    * When several aliases match head-attached bones, the last one wins. A head-attached bone with
    * no match becomes its own parent.
    */
   public void linkParent(HashMap bones) {
      if(this.definition.type.isHeadAttached()) {
         String[] aliases;
         int count = (aliases = this.definition.aliases).length;

         for(int i = 0; i < count; ++i) {
            String alias = aliases[i];
            ModelBone candidate = (ModelBone)bones.get(alias);
            if(candidate != null && candidate.definition.type.isHeadAttached()) {
               this.parentBone = candidate;
            }
         }

         if(this.parentBone == null) {
            this.parentBone = this;
         }
      }

   }

   public void setLocalPosition(double x, double y, double z) {
      this.clientEntity.applyRotation((float)x, (float)y, (float)z);
   }

   /**
    * Non-HEAD slots add the same 0.3 x shift used at creation.
    */
   public void sendMove(Location mobLoc, ImmutableVec3F packet) {
      if(this.clientEntity.equipmentSlot != EquipmentSlot.HEAD) {
         this.clientEntity.moveByOffset(mobLoc.getX() + this.host.velocityZ + 0.30000001192092896D, mobLoc.getY() + this.host.velocityY, mobLoc.getZ() + this.host.velocityX, packet);
      } else {
         this.clientEntity.moveByOffset(mobLoc.getX() + this.host.velocityZ, mobLoc.getY() + this.host.velocityY, mobLoc.getZ() + this.host.velocityX, packet);
      }

   }

   public void applyOffset(double[] offset) {
      this.clientEntity.moveTo(offset[0], offset[1], offset[2]);
   }

   /**
    * Locator pivots are never sent, but the timestamp is still refreshed for the spawn delay in
    * updateFrame.
    */
   public void showToViewers() {
      if(this.definition.type != BoneType.LOCATOR_PIVOT) {
         this.clientEntity.sendUpdate(this.host.getViewers());
      }

      this.lastUpdateMs = System.currentTimeMillis();
   }

   public void updateViewer(PlayerViewer viewer) {
      if(this.definition.type != BoneType.LOCATOR_PIVOT) {
         this.clientEntity.addViewer(viewer);
      }

      this.lastUpdateMs = System.currentTimeMillis();
   }

   void hideFrom(PlayerViewer viewer) {
      if(this.definition.type != BoneType.LOCATOR_PIVOT) {
         this.clientEntity.removeViewer(viewer);
      }

   }

   /**
    * The pose is sent in player mode only for a player host that is neither ignoring rotation nor
    * suppressed.
    */
   public void updateVisibility() {
      if(this.definition.type != BoneType.LOCATOR_PIVOT) {
         this.clientEntity.sendPose(!this.host.isIgnoreRotation() && this.host.isPlayer && !this.host.isSuppressed(), this.host.getNullableEntity(), this.host.getViewers());
      }
   }

   /**
    * Mount and locator pivots never teleport, and neither does a bone whose last setItem held no
    * item.
    */
   public void showEquipment() {
      if(this.definition.type != BoneType.MOUNT_PIVOT && this.definition.type != BoneType.LOCATOR_PIVOT && (this.hasItem == null || this.hasItem.booleanValue())) {
         this.clientEntity.sendTeleport(this.host.getViewers());
      }
   }

   public void sendItems(PlayerViewer viewer) {
      if(this.definition.hasModel) {
         this.clientEntity.sendDestroyTo(viewer, this.slotIndex);
      }
   }

   public void sendItemsList(List viewers) {
      if(this.definition.hasModel) {
         this.clientEntity.spawnFor(viewers, this.slotIndex);
      }
   }

   public void updateItemsList(List viewers) {
      if(this.definition.hasModel) {
         this.clientEntity.destroyFor(viewers, this.slotIndex);
      }
   }

   /**
    * Sends the current slot, including -1, to all viewers.
    */
   public void refreshSlot() {
      if(this.definition.hasModel) {
         this.clientEntity.sendDestroyPackets(this.host.getViewers(), this.slotIndex);
      }
   }

   public Location getBoneLocation() {
      return this.clientEntity.getLocation();
   }

   @Nullable
   public MountController getMountSeat() {
      return this.mountSeat;
   }

   /**
    * Showing goes through showToViewers. Hiding removes each of the host's current viewers.
    */
   public void setViewers(List viewers, boolean visible) {
      if(visible) {
         this.showAll();
      } else {
         this.hideAll();
      }

   }

   public void hideAll() {
      List viewers = this.host.getViewers();
      int size = viewers.size();

      for(int i = 0; i < size; ++i) {
         PlayerViewer viewer = (PlayerViewer)viewers.get(i);

         this.clientEntity.removeViewer(viewer);
      }

   }

   public void showAll() {
      this.showToViewers();
   }

   public void setEnchanted(boolean enchanted) {
      this.clientEntity.setEnchanted(enchanted);
   }

   public void setColor(int color) {
      this.clientEntity.setColor(color);
   }
}
