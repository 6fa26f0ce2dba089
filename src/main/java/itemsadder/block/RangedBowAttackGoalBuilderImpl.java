package itemsadder.block;

import lombok.Generated;

@Generated
final class RangedBowAttackGoalBuilderImpl extends RangedBowAttackGoalBuilder {
	@Generated
	RangedBowAttackGoalBuilderImpl() {
	}

	@Generated
	protected RangedBowAttackGoalBuilderImpl self2() {
		return this;
	}

	@Override
	@Generated
	public RangedBowAttackGoal2 build2() {
		return new RangedBowAttackGoal2(this);
	}

	@Override
	@Generated
	protected RangedBowAttackGoalBuilder thisBuilder() {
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
