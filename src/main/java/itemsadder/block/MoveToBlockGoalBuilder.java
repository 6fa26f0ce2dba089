package itemsadder.block;

import java.util.function.Predicate;

import lombok.Generated;

@Generated
public abstract class MoveToBlockGoalBuilder extends AbstractGoalBuilder {
	@Generated
	Predicate predicate;
	@Generated
	double speedModifier;
	@Generated
	int searchRange;

	@Generated
	public MoveToBlockGoalBuilder predicate(Predicate predicate) {
		this.predicate = predicate;
		return thisBuilder();
	}

	@Generated
	public MoveToBlockGoalBuilder speedModifier(double speedModifier) {
		this.speedModifier = speedModifier;
		return thisBuilder();
	}

	@Generated
	public MoveToBlockGoalBuilder searchRange(int searchRange) {
		this.searchRange = searchRange;
		return thisBuilder();
	}

	@Generated
	protected abstract MoveToBlockGoalBuilder thisBuilder();

	@Generated
	public abstract MoveToBlockGoal2 build2();

	@Override
	@Generated
	public String toString() {
		return "MoveToBlockGoal.MoveToBlockGoalBuilder(super=" + super.toString() + ", bukkitPredicate=" + predicate
				+ ", speedModifier=" + speedModifier + ", searchRange=" + searchRange + ")";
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
