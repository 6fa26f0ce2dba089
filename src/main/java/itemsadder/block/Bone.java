/*
 * Holds one bone of an entity model: its rest position and rotation, its Euler transform, its
 * custom model data and the resource path of its item model. The constructor scales the position
 * and copies the name-to-model-data map into an IntMap for frame lookups. It then picks either the
 * internal player path or a path under the model's namespace. setType derives the renderable,
 * model and hand flags, and setPose replaces the pose later.
 */
package itemsadder.block;

import java.util.HashMap;
import java.util.function.BiConsumer;

import org.apache.commons.math3.geometry.euclidean.threed.RotationConvention;
import org.apache.commons.math3.geometry.euclidean.threed.RotationOrder;
import org.jetbrains.annotations.Nullable;

public class Bone implements ItemResource {
    private final EntityModel model;
    private final String id;
    private ImmutableVec3F localPos, localRot;
    private EulerRotation transform;
    private final int customModelData;
    public final String[] aliases;
    public BoneType type;
    public boolean isHandBone;
    public boolean isRenderable, hasModel;
    private final String modelPath;
    final HashMap customModelDataMap;
    final IntMap dataMap;
    @Nullable
    public Bone baseHeadBone;
    public final boolean isPlayerBone;

    public Bone(EntityModel model, String name, String folder, ImmutableVec3F startPos, ImmutableVec3F startRot, int customModelData, BoneType type, String[] aliases, HashMap customModelDataMap) {
        this.model = model;
        this.id = name;
        // Positions are divided by 16, so a start of (8, 24, 0) becomes (0.5, 1.5, 0.0); the
        // rotation keeps its degrees.
        this.localPos = new ImmutableVec3F(startPos.x / 16f, startPos.y / 16f, startPos.z / 16f);
        this.localRot = startRot;
        this.customModelData = customModelData;
        this.aliases = aliases;
        this.customModelDataMap = customModelDataMap;
        // Player-part names only count when the model is in player mode.
        this.isPlayerBone = model.playerMode && isPlayerPartName(name);
        // The transform uses the same angles converted to radians, applied in Y, X, Z order as a
        // vector operator.
        this.transform = new EulerRotation(
                RotationOrder.YXZ,
                RotationConvention.VECTOR_OPERATOR,
                Math.toRadians(startRot.x),
                Math.toRadians(startRot.y),
                Math.toRadians(startRot.z)
        );
        dataMap = new IntMap();
        // Each entry is stored under the hashCode of its name key, and that is the id
        // mapCustomModelData looks up.
        customModelDataMap.forEach((BiConsumer<String, Integer>) (k, v) -> dataMap.put(k.hashCode(), v));
        // Player bones with no per-name model data use the internal player model path. Every other
        // bone gets namespace:entity/folder/name, e.g. "mobs:entity/wolf/head".
        if (isPlayerBone && customModelDataMap.size() == 0) {
            this.modelPath = internalModelPath(name);
        } else {
            this.modelPath = getNamespace() + ":entity/" + folder + "/" + name;
        }
        setType(type);
    }

    /**
     * True for the fixed player part names and for any name containing "dummy_".
     */
    public static boolean isPlayerPartName(String name) {
        switch (name) {
            case "parm_left_3":
            case "parm_right_4":
            case "pbody_2":
            case "phead_0":
            case "pleg_left_1":
            case "pleg_right_5":
            case "sus_6":
            case "hat_slot":
            case "left_arm_slot":
            case "right_arm_slot":
                return true;
        }
        if (name.contains("dummy_")) return true;

        return false;
    }

    public static String internalModelPath(String name) {
        return "_iainternal:entity/player/" + name;
    }

    public void setType(BoneType type) {
        this.type = type;
        // Only mount and locator pivots are marked not renderable. Hat pivots count as hand bones
        // along with the two hand pivots.
        this.isRenderable = type != BoneType.MOUNT_PIVOT && type != BoneType.LOCATOR_PIVOT;
        this.hasModel = type.isItemAttachable();
        this.isHandBone = (type == BoneType.LEFT_HAND_PIVOT || type == BoneType.RIGHT_HAND_PIVOT || type == BoneType.HAT_PIVOT);
    }

    public void setPose(ImmutableVec3F localPos, ImmutableVec3F localRot, EulerRotation transform) {
        this.localPos = localPos;
        this.localRot = localRot;
        this.transform = transform;
    }
    
    public void setBaseHeadBone(@Nullable Bone baseHeadPart) {
        this.baseHeadBone = baseHeadPart;
    }

    public ImmutableVec3F getLocalPos() {
        return localPos;
    }

    public ImmutableVec3F getLocalRot() {
        return localRot;
    }

    public EulerRotation getTransform() {
        return transform;
    }

    @Override
    public boolean isResource() {
        return true;
    }

    @Override
    public int getCustomModelData() {
        return customModelData;
    }

    public HashMap getCustomModelDataMap() {
        return customModelDataMap;
    }

    @Override
    public boolean hasCustomModel() {
        return false;
    }

    @Override
    public String getTexture() {
        return modelPath;
    }

    @Override
    @Deprecated
    public String getPath(boolean withExtension, boolean withNamespace) {
        if (this.isResource()) {
            // isResource always returns true, and every modelPath the constructor builds contains
            // a colon. So the flags have no effect here and modelPath is returned as is.
            if (modelPath.contains(":")) return modelPath;
            return (withNamespace ? this.getNamespace() + ":" : "") + modelPath;
        } else {
            return (withNamespace ? this.getNamespace() + ":" : "") + "item/ia_auto/" + this.getId() + (withExtension ? ".json" : "");
        }
    }

    @Override
    public String getNamespace() {
        return model.namespace;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getNamespacedID() {
        return getNamespace() + ":" + id;
    }

    /**
     * Falls back to the bone's own custom model data when the frame id has no entry, so an
     * unmapped frame keeps the default model.
     */
    public int mapCustomModelData(Integer frameId) {
        Integer newCustomModelData = (Integer) dataMap.get(frameId);
        if (newCustomModelData == null) {
            return customModelData;
        }
        return newCustomModelData;
    }

    @Override
    public String toString() {
        return "Bone{" +
                "entityModel=" + model.getNamespacedID() +
                ", id='" + id + '\'' +
                ", localPos=" + localPos +
                ", localRot=" + localRot +
                ", customModelData=" + customModelData +
                ", type=" + type +
                ", isRenderable=" + isRenderable +
                ", hasModel=" + hasModel +
                ", modelPath='" + modelPath + '\'' +
                ", baseHeadBone=" + (baseHeadBone != null ? baseHeadBone.getNamespacedID() : "none") +
                '}';
    }
    
    /**
     * A bone counts as hand-rendered when its own type, or that of its base head bone, is
     * head-attached.
     */
    public boolean isHandRendered() {
        return type.isHeadAttached() || (baseHeadBone != null && baseHeadBone.type.isHeadAttached());
    }
}
