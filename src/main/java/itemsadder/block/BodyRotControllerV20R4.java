/*
 * Drives a mob's head and body yaw itself instead of leaving them to the server's
 * BodyRotationControl. On construction it copies the mob's current yaws and passes itself, with
 * two fields found by type, to BodyRotFieldUpdater.replaceControl. Each clientTick moves the
 * tracked yaws toward the mob's visual body rotation and head yaw and writes them back to the mob.
 * rebind switches to another mob.
 */
package itemsadder.block;

import java.lang.reflect.Field;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.BodyRotationControl;

import org.bukkit.craftbukkit.v1_20_R4.entity.CraftMob;
import org.bukkit.entity.LivingEntity;

public class BodyRotControllerV20R4 extends BodyRotationControl implements BodyRotController {
	private final float maxYawDiff;

	private Mob mob;
	/**
	 * These initializers run after super(null) and before the constructor body, so replaceControl
	 * receives both fields already set.
	 */
	Field controlFieldOnMob = ReflectionUtil.findFieldByType(Mob.class, BodyRotationControl.class);
	Field mobFieldOnControl = ReflectionUtil.findFieldByType(BodyRotationControl.class, Mob.class);

	public float bodyRot;
	public float headRot;

	private float lastBodyRot;
	private float lastHeadRot;

	/**
	 * Number of consecutive still calls with the head beyond maxYawDiff from the body.
	 */
	private int turnCounter = 0;

	public BodyRotControllerV20R4(LivingEntity bukkitEntity, float maxYawDiff) {
		super(null);
		if (!(bukkitEntity instanceof CraftMob))
			throw new IllegalArgumentException("bukkitEntity must be an instance of CraftMob");

		mob = ((CraftMob) bukkitEntity).getHandle();
		lastBodyRot = mob.yBodyRot;
		lastHeadRot = mob.yHeadRot;
		bodyRot = lastBodyRot;
		headRot = lastHeadRot;

		this.maxYawDiff = maxYawDiff;

		BodyRotFieldUpdater.replaceControl(bukkitEntity, mobFieldOnControl, controlFieldOnMob, this, mob);
	}

	@Override
	public boolean rebind(LivingEntity bukkitEntity) {
		if (!(bukkitEntity instanceof CraftMob))
			return false;

		mob = ((CraftMob) bukkitEntity).getHandle();
		// The new mob receives a fresh BodyRotationControl, not this controller, and the tracked
		// yaws and turnCounter are kept.
		BodyRotFieldUpdater.replaceControl(bukkitEntity, mobFieldOnControl, controlFieldOnMob, new BodyRotationControl(mob), mob);

		return true;
	}

	@Tagged
	public void clientTick() {
		float yBodyRot = mob.getVisualRotationYInDegrees();
		float yHeadRot = mob.yHeadRot;

		if (isMoving()) {
			this.turnCounter = 0;
			this.lastBodyRot = BodyRotController.lerpAngle(this.lastBodyRot, yBodyRot, 0.2F);
			this.lastHeadRot = BodyRotController.lerpAngle(this.lastHeadRot, yHeadRot, 0.5F);
		} else {
			// While still, the body begins easing toward the head at a 0.1 rate only once the
			// limit has been exceeded on more than 10 calls in a row.
			if (Math.abs(BodyRotController.wrapDegrees(yHeadRot - lastBodyRot)) > maxYawDiff) {
				this.turnCounter++;
				if (this.turnCounter > 10)
					this.lastBodyRot = BodyRotController.lerpAngle(this.lastBodyRot, yHeadRot, 0.1F);
			} else {
				this.turnCounter = 0;
			}

			// Uses bodyRot from the previous call. With a wrapped difference of -80 and maxYawDiff
			// 30, the clamp gives -30, so the head target is bodyRot minus 30.
			float clampedYawDiff = Mth.clamp(BodyRotController.wrapDegrees(yHeadRot - bodyRot), -maxYawDiff, maxYawDiff);
			float targetHeadRot = bodyRot + clampedYawDiff;
			this.lastHeadRot = BodyRotController.lerpAngle(this.lastHeadRot, targetHeadRot, 0.3F);
		}

		this.bodyRot = lastBodyRot;
		this.headRot = lastHeadRot;

		// Writing the same value to the current and O fields leaves no gap between the previous
		// and current yaw.
		mob.yHeadRot = headRot;
		mob.yHeadRotO = headRot;
		mob.yBodyRot = bodyRot;
		mob.yBodyRotO = bodyRot;
	}

	@Override
	public boolean isMoving() {
		double deltaX = this.mob.getX() - this.mob.xo;
		double deltaZ = this.mob.getZ() - this.mob.zo;
		// The squared horizontal step from xo, zo must exceed a small fixed threshold for the mob
		// to count as moving; height changes do not count.
		return deltaX * deltaX + deltaZ * deltaZ > 2.500000277905201E-7;
	}

	@Override
	public float getHeadYaw() {
		return this.headRot;
	}

	@Override
	public float getBodyYaw() {
		return this.bodyRot;
	}
}
