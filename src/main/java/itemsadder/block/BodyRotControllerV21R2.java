/*
 * Takes over a mob's head and body yaw in place of the server's BodyRotationControl. The
 * constructor seeds the body yaw from rotA and the head yaw from yBodyRotO, then passes itself,
 * with two fields found by type, to BodyRotFieldUpdater.replaceControl. Each clientTick eases the
 * tracked yaws toward dM() and yBodyRotO and writes them back to yBodyRotO, yHeadRot, rotA and
 * yBodyRot. rebind moves the controller onto another mob.
 */
package itemsadder.block;

import java.lang.reflect.Field;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.BodyRotationControl;

import org.bukkit.craftbukkit.v1_21_R2.entity.CraftMob;
import org.bukkit.entity.LivingEntity;

public class BodyRotControllerV21R2 extends BodyRotationControl implements BodyRotController {
	private final float maxYawDiff;

	private Mob mob;
	/**
	 * Field initializers run after super(null) returns and before the constructor body, so
	 * replaceControl sees both fields set.
	 */
	Field controlFieldOnMob = ReflectionUtil.findFieldByType(Mob.class, BodyRotationControl.class);
	Field mobFieldOnControl = ReflectionUtil.findFieldByType(BodyRotationControl.class, Mob.class);

	public float bodyRot;
	public float headRot;

	private float lastBodyRot;
	private float lastHeadRot;

	/**
	 * Consecutive still calls during which the head exceeds maxYawDiff from the body.
	 */
	private int turnCounter = 0;

	public BodyRotControllerV21R2(LivingEntity bukkitEntity, float maxYawDiff) {
		super(null);
		if (!(bukkitEntity instanceof CraftMob))
			throw new IllegalArgumentException("bukkitEntity must be an instance of CraftMob");

		mob = ((CraftMob) bukkitEntity).getHandle();
		lastBodyRot = mob.rotA;
		lastHeadRot = mob.yBodyRotO;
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
		// The new mob is given a fresh BodyRotationControl instead of this controller, and the
		// tracked yaws and turnCounter stay as they were.
		BodyRotFieldUpdater.replaceControl(bukkitEntity, mobFieldOnControl, controlFieldOnMob, new BodyRotationControl(mob), mob);

		return true;
	}

	@Tagged
	public void clientTick() {
		float yBodyRot = mob.dM();
		float yHeadRot = mob.yBodyRotO;
		if (isMoving()) {
			this.turnCounter = 0;
			this.lastBodyRot = BodyRotController.lerpAngle(this.lastBodyRot, yBodyRot, 0.2F);
			this.lastHeadRot = BodyRotController.lerpAngle(this.lastHeadRot, yHeadRot, 0.5F);
		} else {
			// When the mob is still, the body eases toward the head at a 0.1 rate only after the
			// limit has been passed on more than 10 calls in a row.
			if (Math.abs(BodyRotController.wrapDegrees(yHeadRot - lastBodyRot)) > maxYawDiff) {
				this.turnCounter++;
				if (this.turnCounter > 10)
					this.lastBodyRot = BodyRotController.lerpAngle(this.lastBodyRot, yHeadRot, 0.1F);
			} else {
				this.turnCounter = 0;
			}

			// bodyRot is the previous call's value. A wrapped difference of 60 with maxYawDiff 20
			// is clamped to 20, so the head target becomes bodyRot plus 20.
			float clampedYawDiff = Mth.clamp(BodyRotController.wrapDegrees(yHeadRot - bodyRot), -maxYawDiff, maxYawDiff);
			float targetHeadRot = bodyRot + clampedYawDiff;
			this.lastHeadRot = BodyRotController.lerpAngle(this.lastHeadRot, targetHeadRot, 0.3F);
		}

		this.bodyRot = lastBodyRot;
		this.headRot = lastHeadRot;

		// Head yaw goes to yBodyRotO and yHeadRot, and body yaw goes to rotA and yBodyRot, each
		// pair getting the same value.
		mob.yBodyRotO = headRot;
		mob.yHeadRot = headRot;
		mob.rotA = bodyRot;
		mob.yBodyRot = bodyRot;
	}

	@Override
	public boolean isMoving() {
		double deltaX = this.mob.dB() - this.mob.K;
		double deltaZ = this.mob.dH() - this.mob.yo;
		// Moving means the squared horizontal difference between dB(), dH() and K, yo exceeds a
		// small fixed threshold.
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
