/*
 * Keeps a mob's head and body yaw under its own control in place of the server's
 * BodyRotationControl. The constructor seeds the tracked yaws from the mob and hands itself to
 * BodyRotFieldUpdater.replaceControl with two fields looked up by type. Each clientTick eases the
 * tracked yaws toward the mob's yaws and writes them back to the mob. rebind points the controller
 * at a new mob.
 */
package itemsadder.block;

import java.lang.reflect.Field;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.BodyRotationControl;

import org.bukkit.craftbukkit.entity.CraftMob;
import org.bukkit.entity.LivingEntity;

public class BodyRotControllerPlain extends BodyRotationControl implements BodyRotController {
	private final float maxYawDiff;

	private Mob mob;
	/**
	 * Instance field initializers run after super(null) returns and before the rest of the
	 * constructor body, so both fields are set when replaceControl is called.
	 */
	Field controlFieldOnMob = ReflectionUtil.findFieldByType(Mob.class, BodyRotationControl.class);
	Field mobFieldOnControl = ReflectionUtil.findFieldByType(BodyRotationControl.class, Mob.class);

	public float bodyRot;
	public float headRot;

	private float lastBodyRot;
	private float lastHeadRot;

	/**
	 * Counts consecutive still calls in which the head is turned past maxYawDiff from the body.
	 */
	private int turnCounter = 0;

	public BodyRotControllerPlain(LivingEntity bukkitEntity, float maxYawDiff) {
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
		// The new mob gets a fresh BodyRotationControl rather than this controller, while the
		// tracked yaws and turnCounter carry over.
		BodyRotFieldUpdater.replaceControl(bukkitEntity, mobFieldOnControl, controlFieldOnMob, new BodyRotationControl(mob), mob);

		return true;
	}

	@Tagged
	public void clientTick() {
		float yBodyRot = mob.getYRot();
		float yHeadRot = mob.yHeadRot;
		if (isMoving()) {
			this.turnCounter = 0;
			this.lastBodyRot = BodyRotController.lerpAngle(this.lastBodyRot, yBodyRot, 0.2F);
			this.lastHeadRot = BodyRotController.lerpAngle(this.lastHeadRot, yHeadRot, 0.5F);
		} else {
			// While the mob is still, the body starts turning toward the head only on the eleventh
			// call in a row past the limit, at a 0.1 rate.
			if (Math.abs(BodyRotController.wrapDegrees(yHeadRot - lastBodyRot)) > maxYawDiff) {
				this.turnCounter++;
				if (this.turnCounter > 10)
					this.lastBodyRot = BodyRotController.lerpAngle(this.lastBodyRot, yHeadRot, 0.1F);
			} else {
				this.turnCounter = 0;
			}

			// bodyRot still holds the last call's value here. If the wrapped difference is 100 and
			// maxYawDiff is 45, the clamp gives 45, so the head eases toward bodyRot plus 45.
			float clampedYawDiff = Mth.clamp(BodyRotController.wrapDegrees(yHeadRot - bodyRot), -maxYawDiff, maxYawDiff);
			float targetHeadRot = bodyRot + clampedYawDiff;
			this.lastHeadRot = BodyRotController.lerpAngle(this.lastHeadRot, targetHeadRot, 0.3F);
		}

		this.bodyRot = lastBodyRot;
		this.headRot = lastHeadRot;

		// The current and O fields get the same value, so the mob's previous and current yaw are
		// equal after each call.
		mob.yHeadRot = headRot;
		mob.yHeadRotO = headRot;
		mob.yBodyRot = bodyRot;
		mob.yBodyRotO = bodyRot;
	}

	@Override
	public boolean isMoving() {
		double deltaX = this.mob.getX() - this.mob.xo;
		double deltaZ = this.mob.getZ() - this.mob.zo;
		// The mob counts as moving when its squared horizontal distance from xo, zo exceeds a
		// small fixed threshold. Vertical motion is ignored.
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
