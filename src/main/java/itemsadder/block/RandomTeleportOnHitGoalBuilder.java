package itemsadder.block;

import lombok.Generated;

@Generated
public abstract class RandomTeleportOnHitGoalBuilder extends AbstractGoalBuilder {
	@Generated
	boolean checkVisibility;
	@Generated
	float chance;

	@Generated
	public RandomTeleportOnHitGoalBuilder checkVisibility(boolean checkVisibility) {
		this.checkVisibility = checkVisibility;
		return thisBuilder();
	}

	@Generated
	public RandomTeleportOnHitGoalBuilder chance(float chance) {
		this.chance = chance;
		return thisBuilder();
	}

	@Generated
	protected abstract RandomTeleportOnHitGoalBuilder thisBuilder();

	@Generated
	public abstract RandomTeleportOnHitGoal build2();

	@Override
	@Generated
	public String toString() {
		return "RandomTeleportOnHit.RandomTeleportOnHitBuilder(super=" + super.toString() + ", checkVisibility=" + checkVisibility
				+ ", chance=" + chance + ")";
	}

	@Override
	@Generated
	public AbstractGoal build() {
		return build2();
	}

	@Override
	@Generated
	protected AbstractGoalBuilder self() {
		return thisBuilder();
	}
}
