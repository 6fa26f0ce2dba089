package itemsadder.block;

import lombok.Generated;

@Generated
public abstract class RandomTeleportTimedGoalBuilder extends AbstractGoalBuilder {
	@Generated
	int minDelay;
	@Generated
	int maxDelay;

	@Generated
	public RandomTeleportTimedGoalBuilder minDelay(int minDelay) {
		this.minDelay = minDelay;
		return thisBuilder();
	}

	@Generated
	public RandomTeleportTimedGoalBuilder maxDelay(int maxDelay) {
		this.maxDelay = maxDelay;
		return thisBuilder();
	}

	@Generated
	protected abstract RandomTeleportTimedGoalBuilder thisBuilder();

	@Generated
	public abstract RandomTeleportTimedGoal build2();

	@Override
	@Generated
	public String toString() {
		return "RandomTeleportTimed.RandomTeleportTimedBuilder(super=" + super.toString() + ", minDelay=" + minDelay
				+ ", maxDelay=" + maxDelay + ")";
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
