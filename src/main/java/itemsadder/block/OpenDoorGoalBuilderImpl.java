package itemsadder.block;

import lombok.Generated;

@Generated
final class OpenDoorGoalBuilderImpl extends OpenDoorGoalBuilder {
	@Generated
	OpenDoorGoalBuilderImpl() {
	}

	@Generated
	protected OpenDoorGoalBuilderImpl self2() {
		return this;
	}

	@Override
	@Generated
	public OpenDoorGoal2 build2() {
		return new OpenDoorGoal2(this);
	}

	@Override
	@Generated
	protected OpenDoorGoalBuilder thisBuilder() {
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
