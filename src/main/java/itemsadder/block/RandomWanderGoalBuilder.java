package itemsadder.block;

import lombok.Generated;

@Generated
public abstract class RandomWanderGoalBuilder extends AbstractGoalBuilder {
	@Generated
	double speedModifier;
	@Generated
	int interval;
	@Generated
	boolean checkNoActionTime;

	@Generated
	public RandomWanderGoalBuilder speedModifier(double speedModifier) {
		this.speedModifier = speedModifier;
		return thisBuilder();
	}

	@Generated
	public RandomWanderGoalBuilder interval(int interval) {
		this.interval = interval;
		return thisBuilder();
	}

	@Generated
	public RandomWanderGoalBuilder checkNoActionTime(boolean checkNoActionTime) {
		this.checkNoActionTime = checkNoActionTime;
		return thisBuilder();
	}

	@Generated
	protected abstract RandomWanderGoalBuilder thisBuilder();

	@Generated
	public abstract RandomWanderGoal build2();

	@Override
	@Generated
	public String toString() {
		return "RandomWanderAround.RandomWanderAroundBuilder(super=" + super.toString() + ", speedModifier=" + speedModifier
				+ ", interval=" + interval + ", checkNoActionTime=" + checkNoActionTime + ")";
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
