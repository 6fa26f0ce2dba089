package itemsadder.block;

import lombok.Generated;

@Generated
final class RandomWanderAroundBuilderImpl extends RandomWanderGoalBuilder {
	@Generated
	RandomWanderAroundBuilderImpl() {
	}

	@Generated
	protected RandomWanderAroundBuilderImpl self2() {
		return this;
	}

	@Override
	@Generated
	public RandomWanderGoal build2() {
		return new RandomWanderGoal(this);
	}

	@Override
	@Generated
	protected RandomWanderGoalBuilder thisBuilder() {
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
