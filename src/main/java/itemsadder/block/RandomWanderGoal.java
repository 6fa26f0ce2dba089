package itemsadder.block;

import lombok.Generated;

public class RandomWanderGoal extends AbstractGoal {
	public final double speedModifier;
	public final int interval;
	public final boolean checkNoActionTime;

	@Generated
	protected RandomWanderGoal(RandomWanderGoalBuilder builder) {
		super(builder);
		this.speedModifier = builder.speedModifier;
		this.interval = builder.interval;
		this.checkNoActionTime = builder.checkNoActionTime;
	}

	@Generated
	public static RandomWanderGoalBuilder builder() {
		return new RandomWanderAroundBuilderImpl();
	}
}
