package itemsadder.block;

import lombok.Generated;

public class RandomTeleportTimedGoal extends AbstractGoal {
	public final int minDelay;
	public final int maxDelay;

	@Generated
	protected RandomTeleportTimedGoal(RandomTeleportTimedGoalBuilder builder) {
		super(builder);
		this.minDelay = builder.minDelay;
		this.maxDelay = builder.maxDelay;
	}

	@Generated
	public static RandomTeleportTimedGoalBuilder builder() {
		return new RandomTeleportTimedBuilderImpl();
	}
}
