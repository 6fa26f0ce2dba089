package itemsadder.block;

import lombok.Generated;

@Generated
final class RandomTeleportTimedBuilderImpl extends RandomTeleportTimedGoalBuilder {
	@Generated
	RandomTeleportTimedBuilderImpl() {
	}

	@Generated
	protected RandomTeleportTimedBuilderImpl self2() {
		return this;
	}

	@Override
	@Generated
	public RandomTeleportTimedGoal build2() {
		return new RandomTeleportTimedGoal(this);
	}

	@Override
	@Generated
	protected RandomTeleportTimedGoalBuilder thisBuilder() {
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
