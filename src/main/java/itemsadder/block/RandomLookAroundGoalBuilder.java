package itemsadder.block;

import lombok.Generated;

@Generated
public abstract class RandomLookAroundGoalBuilder extends AbstractGoalBuilder {

	@Generated
	protected abstract RandomLookAroundGoalBuilder thisBuilder();

	@Generated
	public abstract RandomLookAroundGoal2 build2();

	@Override
	@Generated
	public String toString() {
		return "RandomLookAroundGoal.RandomLookAroundGoalBuilder(super=" + super.toString() + ")";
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
