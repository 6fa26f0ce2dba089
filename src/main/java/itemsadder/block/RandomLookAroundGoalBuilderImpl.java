package itemsadder.block;

import lombok.Generated;

@Generated
final class RandomLookAroundGoalBuilderImpl extends RandomLookAroundGoalBuilder {
	@Generated
	RandomLookAroundGoalBuilderImpl() {
	}

	@Generated
	protected RandomLookAroundGoalBuilderImpl self2() {
		return this;
	}

	@Override
	@Generated
	public RandomLookAroundGoal2 build2() {
		return new RandomLookAroundGoal2(this);
	}

	@Override
	@Generated
	protected RandomLookAroundGoalBuilder thisBuilder() {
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
