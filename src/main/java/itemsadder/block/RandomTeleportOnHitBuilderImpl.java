package itemsadder.block;

import lombok.Generated;

@Generated
final class RandomTeleportOnHitBuilderImpl extends RandomTeleportOnHitGoalBuilder {
	@Generated
	RandomTeleportOnHitBuilderImpl() {
	}

	@Generated
	protected RandomTeleportOnHitBuilderImpl self2() {
		return this;
	}

	@Override
	@Generated
	public RandomTeleportOnHitGoal build2() {
		return new RandomTeleportOnHitGoal(this);
	}

	@Override
	@Generated
	protected RandomTeleportOnHitGoalBuilder thisBuilder() {
		return self2();
	}

	@Override
	@Generated
	public AbstractGoal build() {
		return build2();
	}

	@Override
	@Generated
	protected AbstractGoalBuilder self() {
		return self2();
	}
}
