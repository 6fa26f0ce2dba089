package itemsadder.block;

import lombok.Generated;

@Generated
final class MoveToBlockGoalBuilderImpl extends MoveToBlockGoalBuilder {
	@Generated
	MoveToBlockGoalBuilderImpl() {
	}

	@Generated
	protected MoveToBlockGoalBuilderImpl self2() {
		return this;
	}

	@Override
	@Generated
	public MoveToBlockGoal2 build2() {
		return new MoveToBlockGoal2(this);
	}

	@Override
	@Generated
	protected MoveToBlockGoalBuilder thisBuilder() {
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
