// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.Rotations;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public static final EntityDataAccessor<Byte> DATA_CLIENT_FLAGS = EntityDataAccessor.next();
    public static final EntityDataAccessor<Rotations> DATA_HEAD_POSE = EntityDataAccessor.next();
    public static final EntityDataAccessor<Rotations> DATA_BODY_POSE = EntityDataAccessor.next();
    public static final EntityDataAccessor<Rotations> DATA_LEFT_ARM_POSE = EntityDataAccessor.next();
    public static final EntityDataAccessor<Rotations> DATA_RIGHT_ARM_POSE = EntityDataAccessor.next();
    public static final EntityDataAccessor<Rotations> DATA_LEFT_LEG_POSE = EntityDataAccessor.next();
    public static final EntityDataAccessor<Rotations> DATA_RIGHT_LEG_POSE = EntityDataAccessor.next();
    public static final EntityDataAccessor<Rotations> bA = DATA_RIGHT_ARM_POSE, bx = DATA_HEAD_POSE;
    public static final EntityDataAccessor<Rotations> bW = DATA_RIGHT_ARM_POSE, bT = DATA_HEAD_POSE;

    private boolean small, marker, noBasePlate;

    public ArmorStand(EntityType<?> type, Level level) {
        super(type, level);
        getEntityData().define(DATA_CLIENT_FLAGS, (byte) 0);
        getEntityData().define(DATA_HEAD_POSE, new Rotations(0, 0, 0));
        getEntityData().define(DATA_BODY_POSE, new Rotations(0, 0, 0));
        getEntityData().define(DATA_LEFT_ARM_POSE, new Rotations(-10, 0, -10));
        getEntityData().define(DATA_RIGHT_ARM_POSE, new Rotations(-15, 0, 10));
        getEntityData().define(DATA_LEFT_LEG_POSE, new Rotations(-1, 0, -1));
        getEntityData().define(DATA_RIGHT_LEG_POSE, new Rotations(1, 0, 1));
    }

    public ArmorStand(Level level, double x, double y, double z) {
        this(EntityType.ARMOR_STAND, level);
        setPos(x, y, z);
    }

    public void setSmall(boolean small) { this.small = small; }
    public void setMarker(boolean marker) { this.marker = marker; }
    public void setNoBasePlate(boolean noBasePlate) { this.noBasePlate = noBasePlate; }
    public void setHeadPose(Rotations pose) { getEntityData().set(DATA_HEAD_POSE, pose); }
    public void setRightArmPose(Rotations pose) { getEntityData().set(DATA_RIGHT_ARM_POSE, pose); }

    public void o(boolean invisible) { setInvisible(invisible); }
}
